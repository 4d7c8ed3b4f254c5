// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.TreeMap;

/** Building id to building info. */
public class BuildingInfoMap extends TreeMap<Integer, CppBuildingInfo> {
    public BuildingInfoMap() {
    }

    /** Iterates over a copy in id order; call next() before reading each entry. */
    public BuildingInfoMapIterator getIterator() {
        return new BuildingInfoMapIterator(this);
    }
}
