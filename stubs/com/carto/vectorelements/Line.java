// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.vectorelements;

import com.carto.core.MapPosVector;
import com.carto.geometry.Geometry;
import com.carto.geometry.LineGeometry;
import com.carto.styles.LineStyle;

/** A line through positions. */
public class Line extends VectorElement {
    private final MapPosVector poses;
    private volatile LineStyle style;

    public Line(MapPosVector poses, LineStyle style) {
        this.poses = poses;
        this.style = style;
    }

    public void setStyle(LineStyle style) {
        this.style = style;
    }

    @Override
    public Geometry getGeometry() {
        return new LineGeometry(poses);
    }
}
