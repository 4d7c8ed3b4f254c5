// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** A list of floats (sensor values). */
public class FloatVector extends ArrayList<Float> {
    public FloatVector() {
    }

    public FloatVector(Collection<? extends Float> items) {
        super(items);
    }
}
