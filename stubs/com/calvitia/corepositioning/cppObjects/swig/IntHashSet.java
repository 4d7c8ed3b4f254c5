// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.Collection;
import java.util.HashSet;

/** A set of ids. */
public class IntHashSet extends HashSet<Integer> {
    public IntHashSet() {
    }

    public IntHashSet(Collection<Integer> items) {
        super(items);
    }

    /** Iterates over a copy, so the set may change meanwhile. */
    public IntHashSetIterator getIterator() {
        return new IntHashSetIterator(this);
    }
}
