// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.geometry;

import com.carto.core.MapPos;
import com.carto.core.MapPosVector;
import com.carto.core.MapPosVectorVector;

/** A polygon: an outer ring and any number of holes. */
public class PolygonGeometry extends Geometry {
    private final MapPosVector poses;
    private final MapPosVectorVector holes;

    /** A polygon without holes. */
    public PolygonGeometry(MapPosVector poses) {
        this(poses, new MapPosVectorVector());
    }

    public PolygonGeometry(MapPosVector poses, MapPosVectorVector holes) {
        this.poses = poses;
        this.holes = holes;
    }

    /** The outer ring. */
    public MapPosVector getPoses() {
        return poses;
    }

    public MapPosVectorVector getHoles() {
        return holes;
    }

    /** The middle of the outer ring's bounding box. */
    @Override
    public MapPos getCenterPos() {
        return boxCenter(poses);
    }

    @Override
    public String toString() {
        return "PolygonGeometry [poses=" + poses + ", holes=" + holes + "]";
    }
}
