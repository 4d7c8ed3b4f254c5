// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.geometry;

import com.carto.core.MapPos;
import com.carto.core.MapPosVector;

/** A line through the given positions. */
public class LineGeometry extends Geometry {
    private final MapPosVector poses;

    public LineGeometry(MapPosVector poses) {
        this.poses = poses;
    }

    public MapPosVector getPoses() {
        return poses;
    }

    @Override
    public MapPos getCenterPos() {
        return boxCenter(poses);
    }

    @Override
    public String toString() {
        return "LineGeometry [poses=" + poses + "]";
    }
}
