// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

/** The look of an extruded polygon. */
public class Polygon3DStyle extends Style {

    Polygon3DStyle(Polygon3DStyleBuilder builder) {
        super(builder.color);
    }

    @Override
    public String toString() {
        return "Polygon3DStyle [color=" + getColor() + "]";
    }
}
