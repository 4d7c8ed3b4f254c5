// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.geometry;

/**
 * A line/polygon simplifier for a data source, dropping points closer than the tolerance to the simplified
 * line. Nothing is drawn here, so it only holds its tolerance.
 */
public class DouglasPeuckerGeometrySimplifier {
    private final float tolerance;

    public DouglasPeuckerGeometrySimplifier(float tolerance) {
        this.tolerance = tolerance;
    }
}
