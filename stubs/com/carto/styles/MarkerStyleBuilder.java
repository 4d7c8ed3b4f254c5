// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

import com.carto.graphics.Bitmap;

/** Builds marker styles: a bitmap drawn at a size (20 until set), anchored at a point of it (0, 0 until set). */
public class MarkerStyleBuilder extends BillboardStyleBuilder {
    Bitmap bitmap;
    float size = 20;
    float anchorPointX = 0;
    float anchorPointY = 0;

    public MarkerStyleBuilder() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setAnchorPoint(float x, float y) {
        this.anchorPointX = x;
        this.anchorPointY = y;
    }

    public MarkerStyle buildStyle() {
        return new MarkerStyle(this);
    }
}
