/*
 * Holds a rectangle as two Mercator corners and derives its width, height, diagonal, area, centre
 * and overlap with another rectangle straight from the corner coordinates. Point containment is
 * instead handed to the Carto MapBounds type after converting the corners and the point through
 * PlotHelper.
 */
package com.calvitia.map.views;

import com.carto.core.MapBounds;
import com.carto.core.MapPos;
import com.calvitia.corepositioning.cppObjects.swig.IMercator;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.map.utils.PlotHelper;

public class CalvitiaMapBounds {

    private Mercator min;
    private Mercator max;
    /**
     * Stored for callers to read; no method in this class uses it.
     */
    private boolean avoidFarZoomOut = false;

    public CalvitiaMapBounds(Mercator min, Mercator max) {
        this.min = min;
        this.max = max;
    }

    public void setAvoidFarZoomOut(boolean avoidFarZoomOut) {
        this.avoidFarZoomOut = avoidFarZoomOut;
    }

    public boolean isAvoidFarZoomOut() {
        return avoidFarZoomOut;
    }

    /**
     * Rebuilds the Carto bounds from both corners on each call and tests the converted point
     * against them.
     */
    public boolean contains(IMercator pt) {
        MapPos localMin = PlotHelper.convert(min);
        MapPos localMax = PlotHelper.convert(max);
        MapBounds mapBounds = new MapBounds(localMin, localMax);
        return mapBounds.contains(PlotHelper.convert(pt));
    }

    public Mercator getMin() {
        return min;
    }

    public Mercator getMax() {
        return max;
    }

    public double getDeltaX() {
        return max.getX() - min.getX();
    }

    /**
     * Subtracts max from min, so the result is positive only when min's Y is the larger; e.g. min
     * (0, 100) and max (50, 20) give deltaX 50, deltaY 80, a diagonal of about 94.3 and an area of
     * 4000.
     */
    public double getDeltaY() {
        return min.getY() - max.getY();
    }

    public double getDeltaDiagonal() {
        double deltaX = getDeltaX();
        double deltaY = getDeltaY();
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    public double getArea() {
        return getDeltaX() * getDeltaY();
    }

    public Mercator getCentroid() {
        return new Mercator(0.5 * (min.getX() + max.getX()), 0.5 * (min.getY() + max.getY()));
    }

    public boolean intersects(CalvitiaMapBounds b) {
        double minX = min.getX();
        double maxX = max.getX();
        double minY = min.getY();
        double maxY = max.getY();
        double bMinX = b.min.getX();
        double bMaxX = b.max.getX();
        double bMinY = b.min.getY();
        double bMaxY = b.max.getY();

        // Separating-axis test: being disjoint on either axis means no overlap, and the strict
        // comparisons make shared edges count as intersecting.
        if (bMaxX < minX || maxX < bMinX) {
            return false;
        }
        if (minY > bMaxY || bMinY > maxY) {
            return false;
        }
        return true;
    }
}
