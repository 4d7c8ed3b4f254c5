// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.projections;

/** Spherical (web) Mercator, in metres: the projection of every MapPos in this app. */
public class EPSG3857 extends Projection {

    public EPSG3857() {
    }

    @Override
    public String toString() {
        return "EPSG3857";
    }
}
