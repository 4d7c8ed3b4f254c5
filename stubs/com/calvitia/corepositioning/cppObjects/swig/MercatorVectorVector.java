// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** A list of point lists. */
public class MercatorVectorVector extends ArrayList<MercatorVector> {
    public MercatorVectorVector() {
    }

    public MercatorVectorVector(Collection<? extends MercatorVector> items) {
        super(items);
    }
}
