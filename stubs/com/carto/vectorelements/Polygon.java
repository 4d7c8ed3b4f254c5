// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.vectorelements;

import com.carto.core.MapPosVector;
import com.carto.core.MapPosVectorVector;
import com.carto.geometry.Geometry;
import com.carto.geometry.PolygonGeometry;
import com.carto.styles.PolygonStyle;

/** A flat polygon: an outer ring of positions and any number of holes. */
public class Polygon extends VectorElement {
    private volatile MapPosVector poses;
    private volatile MapPosVectorVector holes;
    private volatile PolygonStyle style;

    /** A polygon without holes. */
    public Polygon(MapPosVector poses, PolygonStyle style) {
        this(poses, new MapPosVectorVector(), style);
    }

    public Polygon(MapPosVector poses, MapPosVectorVector holes, PolygonStyle style) {
        this.poses = poses;
        this.holes = holes;
        this.style = style;
    }

    /** The ring and holes of the geometry. */
    public Polygon(PolygonGeometry geometry, PolygonStyle style) {
        this(geometry.getPoses(), geometry.getHoles(), style);
    }

    public PolygonStyle getStyle() {
        return style;
    }

    public void setStyle(PolygonStyle style) {
        this.style = style;
    }

    public MapPosVector getPoses() {
        return poses;
    }

    /** Replaces the outer ring; the holes stay. */
    public void setPoses(MapPosVector poses) {
        this.poses = poses;
    }

    public MapPosVectorVector getHoles() {
        return holes;
    }

    @Override
    public Geometry getGeometry() {
        return new PolygonGeometry(poses, holes);
    }
}
