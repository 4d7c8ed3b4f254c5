// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.geometry;

import com.carto.core.Variant;

/** A geometry with its properties (an object Variant), as put into a feature collection and handed back on tile clicks. */
public class Feature {
    private final Geometry geometry;
    private final Variant properties;

    public Feature(Geometry geometry, Variant properties) {
        this.geometry = geometry;
        this.properties = properties;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Variant getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "Feature [geometry=" + geometry + ", properties=" + properties + "]";
    }
}
