// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.vectorelements;

import java.util.ArrayList;

/** An ordered list of vector elements. */
public class VectorElementVector {
    private final ArrayList<VectorElement> items = new ArrayList<>();

    public VectorElementVector() {
    }

    public void add(VectorElement element) {
        items.add(element);
    }

    public VectorElement get(int i) {
        return items.get(i);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
