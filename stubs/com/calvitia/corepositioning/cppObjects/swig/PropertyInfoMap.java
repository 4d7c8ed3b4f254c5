// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.TreeMap;

/** Property id to property info. */
public class PropertyInfoMap extends TreeMap<Integer, CppPropertyInfo> {
    public PropertyInfoMap() {
    }

    /** Iterates over a copy in id order; call next() before reading each entry. */
    public PropertyInfoMapIterator getIterator() {
        return new PropertyInfoMapIterator(this);
    }
}
