// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** A list of mercator points (a path or an outline). */
public class MercatorVector extends ArrayList<Mercator> {
    public MercatorVector() {
    }

    public MercatorVector(Collection<? extends Mercator> items) {
        super(items);
    }
}
