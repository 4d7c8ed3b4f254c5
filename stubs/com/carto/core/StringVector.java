// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.core;

import java.util.ArrayList;

/** An ordered list of strings (the keys of an object Variant). */
public class StringVector {
    private final ArrayList<String> items = new ArrayList<>();

    public StringVector() {
    }

    public void add(String s) {
        items.add(s);
    }

    public String get(int i) {
        return items.get(i);
    }

    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
