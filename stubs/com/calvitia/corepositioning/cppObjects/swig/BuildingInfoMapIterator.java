// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** Native-style iterator: starts before the first entry; next() moves onto the next one. */
public class BuildingInfoMapIterator {
    private final Iterator<Map.Entry<Integer, CppBuildingInfo>> iterator;
    private Map.Entry<Integer, CppBuildingInfo> current;

    BuildingInfoMapIterator(TreeMap<Integer, CppBuildingInfo> map) {
        iterator = new ArrayList<>(map.entrySet()).iterator();
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public void next() {
        current = iterator.next();
    }

    public int getKey() {
        return current.getKey();
    }

    public CppBuildingInfo getValue() {
        return current.getValue();
    }
}
