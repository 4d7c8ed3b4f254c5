// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.geometry;

import com.carto.core.MapPos;

/** A single position (the geometry of markers, texts and points). */
public class PointGeometry extends Geometry {
    private final MapPos pos;

    public PointGeometry(MapPos pos) {
        this.pos = pos;
    }

    public MapPos getPos() {
        return pos;
    }

    @Override
    public MapPos getCenterPos() {
        return pos;
    }

    @Override
    public String toString() {
        return "PointGeometry [pos=" + pos + "]";
    }
}
