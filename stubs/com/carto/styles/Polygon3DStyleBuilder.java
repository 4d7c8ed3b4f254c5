// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

/** Builds styles for extruded polygons: their colour (from StyleBuilder). */
public class Polygon3DStyleBuilder extends StyleBuilder {

    public Polygon3DStyleBuilder() {
    }

    public Polygon3DStyle buildStyle() {
        return new Polygon3DStyle(this);
    }
}
