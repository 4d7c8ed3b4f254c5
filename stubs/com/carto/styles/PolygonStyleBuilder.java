// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

/** Builds polygon styles: the fill colour (from StyleBuilder) and an outline style (none until set). */
public class PolygonStyleBuilder extends StyleBuilder {
    LineStyle lineStyle;

    public PolygonStyleBuilder() {
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public PolygonStyle buildStyle() {
        return new PolygonStyle(this);
    }
}
