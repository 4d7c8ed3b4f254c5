// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.geometry;

/** A fixed set of features: a copy of the vector it was made from, so later changes to that vector do not reach it. */
public class FeatureCollection {
    private final FeatureVector features = new FeatureVector();

    public FeatureCollection(FeatureVector features) {
        for (int i = 0; i < features.size(); i++) {
            this.features.add(features.get(i));
        }
    }

    public int getFeatureCount() {
        return features.size();
    }

    public Feature getFeature(int i) {
        return features.get(i);
    }
}
