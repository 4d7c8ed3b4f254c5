// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** Native-style iterator: starts before the first entry; next() moves onto the next one. */
public class PropertyInfoMapIterator {
    private final Iterator<Map.Entry<Integer, CppPropertyInfo>> iterator;
    private Map.Entry<Integer, CppPropertyInfo> current;

    PropertyInfoMapIterator(TreeMap<Integer, CppPropertyInfo> map) {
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

    public CppPropertyInfo getValue() {
        return current.getValue();
    }
}
