// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

import com.carto.graphics.Bitmap;

/** The look of a line, or of a polygon's outline. */
public class LineStyle extends Style {
    private final float width;
    private final float stretchFactor;
    private final LineJoinType lineJoinType;
    private final Bitmap bitmap;

    LineStyle(LineStyleBuilder builder) {
        super(builder.color);
        this.width = builder.width;
        this.stretchFactor = builder.stretchFactor;
        this.lineJoinType = builder.lineJoinType;
        this.bitmap = builder.bitmap;
    }

    public float getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "LineStyle [color=" + getColor() + ", width=" + width + ", stretchFactor=" + stretchFactor
                + ", lineJoinType=" + lineJoinType + ", bitmap=" + bitmap + "]";
    }
}
