// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

/** The look of a flat polygon: its fill colour and its outline (null for none). */
public class PolygonStyle extends Style {
    private final LineStyle lineStyle;

    PolygonStyle(PolygonStyleBuilder builder) {
        super(builder.color);
        this.lineStyle = builder.lineStyle;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    @Override
    public String toString() {
        return "PolygonStyle [color=" + getColor() + ", lineStyle=" + lineStyle + "]";
    }
}
