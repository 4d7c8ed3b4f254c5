// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.vectorelements;

import com.carto.core.MapPos;
import com.carto.geometry.Geometry;
import com.carto.geometry.PointGeometry;
import com.carto.styles.PointStyle;

/** A dot at a position. */
public class Point extends VectorElement {
    private final MapPos pos;
    private final PointStyle style;

    public Point(MapPos pos, PointStyle style) {
        this.pos = pos;
        this.style = style;
    }

    @Override
    public Geometry getGeometry() {
        return new PointGeometry(pos);
    }
}
