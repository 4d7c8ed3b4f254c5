// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** Floors of a building, in the order of the data (lowest first). */
public class CppFloorInfoVector extends ArrayList<CppFloorInfo> {
    public CppFloorInfoVector() {
    }

    public CppFloorInfoVector(Collection<? extends CppFloorInfo> items) {
        super(items);
    }
}
