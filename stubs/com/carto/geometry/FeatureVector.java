// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.geometry;

import java.util.ArrayList;

/** An ordered list of features. */
public class FeatureVector {
    private final ArrayList<Feature> items = new ArrayList<>();

    public FeatureVector() {
    }

    public void add(Feature feature) {
        items.add(feature);
    }

    public Feature get(int i) {
        return items.get(i);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
