// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.geometry;

import com.carto.core.MapPos;
import com.carto.core.MapPosVector;

/** A shape in map coordinates: the geometry of a vector element or a feature. */
public abstract class Geometry {

    /** The centre of the shape (for lines and polygons: the middle of their bounding box). */
    public abstract MapPos getCenterPos();

    /** The middle of the bounding box of the positions; (0, 0, 0) for none. */
    static MapPos boxCenter(MapPosVector poses) {
        if (poses.isEmpty()) {
            return new MapPos(0, 0, 0);
        }
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < poses.size(); i++) {
            MapPos p = poses.get(i);
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
            maxZ = Math.max(maxZ, p.getZ());
        }
        return new MapPos((minX + maxX) * 0.5, (minY + maxY) * 0.5, (minZ + maxZ) * 0.5);
    }
}
