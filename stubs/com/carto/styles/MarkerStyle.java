// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

import com.carto.graphics.Bitmap;

/** The look of a marker. */
public class MarkerStyle extends BillboardStyle {
    private final Bitmap bitmap;
    private final float size;
    private final float anchorPointX;
    private final float anchorPointY;

    MarkerStyle(MarkerStyleBuilder builder) {
        super(builder);
        this.bitmap = builder.bitmap;
        this.size = builder.size;
        this.anchorPointX = builder.anchorPointX;
        this.anchorPointY = builder.anchorPointY;
    }

    @Override
    public String toString() {
        return "MarkerStyle [" + billboardValues() + ", bitmap=" + bitmap + ", size=" + size
                + ", anchorPoint=" + anchorPointX + "," + anchorPointY + "]";
    }
}
