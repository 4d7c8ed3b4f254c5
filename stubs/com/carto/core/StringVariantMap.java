// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A map from keys to Variants, keeping the keys in the order they were first set (get_key(i) walks them in
 * that order). Used for the metadata of vector elements and the fields of an object Variant.
 */
public class StringVariantMap {
    private final HashMap<String, Variant> values = new HashMap<>();
    private final ArrayList<String> keys = new ArrayList<>();

    public StringVariantMap() {
    }

    /** Sets the value of the key; a key set again keeps its place in the order. */
    public void set(String key, Variant value) {
        if (!values.containsKey(key)) {
            keys.add(key);
        }
        values.put(key, value);
    }

    /** The value of the key, or null when the key was never set. */
    public Variant get(String key) {
        return values.get(key);
    }

    public boolean has_key(String key) {
        return values.containsKey(key);
    }

    public int size() {
        return keys.size();
    }

    /** The i-th key in the order keys were first set. */
    public String get_key(int i) {
        return keys.get(i);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append('"').append(keys.get(i)).append("\": ").append(values.get(keys.get(i)));
        }
        return sb.append('}').toString();
    }
}
