// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

/** The look of a point: a dot of a colour and size. */
public class PointStyle extends Style {
    private final float size;

    PointStyle(PointStyleBuilder builder) {
        super(builder.color);
        this.size = builder.size;
    }

    @Override
    public String toString() {
        return "PointStyle [color=" + getColor() + ", size=" + size + "]";
    }
}
