// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

/** Builds point styles: colour (from StyleBuilder) and size, 20 until set. */
public class PointStyleBuilder extends StyleBuilder {
    float size = 20;

    public PointStyleBuilder() {
    }

    public void setSize(float size) {
        this.size = size;
    }

    public PointStyle buildStyle() {
        return new PointStyle(this);
    }
}
