// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.HashMap;

/** Data type (or property id, for packages) to bytes. */
public class ObjectDataMap extends HashMap<Integer, ByteArray> {
    public ObjectDataMap() {
    }

    public void set(int key, ByteArray value) {
        put(key, value);
    }
}
