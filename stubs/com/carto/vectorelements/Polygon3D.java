// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.vectorelements;

import com.carto.core.MapPosVector;
import com.carto.geometry.Geometry;
import com.carto.geometry.PolygonGeometry;
import com.carto.styles.Polygon3DStyle;

/** A polygon raised to a height (in metres) above the ground. */
public class Polygon3D extends VectorElement {
    private final MapPosVector poses;
    private final float height;
    private volatile Polygon3DStyle style;

    public Polygon3D(MapPosVector poses, Polygon3DStyle style, float height) {
        this.poses = poses;
        this.style = style;
        this.height = height;
    }

    public void setStyle(Polygon3DStyle style) {
        this.style = style;
    }

    /** The ground outline. */
    @Override
    public Geometry getGeometry() {
        return new PolygonGeometry(poses);
    }
}
