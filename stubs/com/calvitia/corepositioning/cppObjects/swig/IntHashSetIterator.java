// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** Walks the ids of an IntHashSet as they were when it was made. */
public class IntHashSetIterator {
    private final Iterator<Integer> iterator;

    IntHashSetIterator(Collection<Integer> ids) {
        iterator = new ArrayList<>(ids).iterator();
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public int next() {
        return iterator.next();
    }
}
