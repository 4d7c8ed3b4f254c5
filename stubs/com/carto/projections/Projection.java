// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.projections;

/** The coordinate system of map positions; data sources and the map view are given one. */
public abstract class Projection {
}
