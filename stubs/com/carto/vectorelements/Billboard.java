// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.vectorelements;

import com.carto.core.MapPos;
import com.carto.geometry.Geometry;
import com.carto.geometry.PointGeometry;

/** An element standing at one position with a rotation in degrees (markers and texts). */
public abstract class Billboard extends VectorElement {
    private volatile MapPos pos;
    private volatile float rotation;

    Billboard(MapPos pos) {
        this.pos = pos;
    }

    public void setPos(MapPos pos) {
        this.pos = pos;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /** A point geometry at the current position. */
    @Override
    public Geometry getGeometry() {
        return new PointGeometry(pos);
    }
}
