// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

import com.carto.graphics.Bitmap;

/** Builds line styles; a line starts 1 wide, unstretched, mitred, without a texture bitmap. */
public class LineStyleBuilder extends StyleBuilder {
    float width = 1;
    float stretchFactor = 1;
    LineJoinType lineJoinType = LineJoinType.LINE_JOIN_TYPE_MITER;
    Bitmap bitmap;

    public LineStyleBuilder() {
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /** How far the texture bitmap is stretched along the line. */
    public void setStretchFactor(float stretchFactor) {
        this.stretchFactor = stretchFactor;
    }

    public void setLineJoinType(LineJoinType lineJoinType) {
        this.lineJoinType = lineJoinType;
    }

    /** A bitmap drawn along the line instead of a flat colour. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public LineStyle buildStyle() {
        return new LineStyle(this);
    }
}
