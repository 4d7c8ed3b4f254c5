// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

import com.carto.graphics.Color;

/** The look shared by markers and texts: orientation, scaling and placement priority. */
public abstract class BillboardStyle extends Style {
    private final BillboardOrientation orientationMode;
    private final BillboardScaling scalingMode;
    private final int placementPriority;

    BillboardStyle(BillboardStyleBuilder builder) {
        super(builder.color);
        this.orientationMode = builder.orientationMode;
        this.scalingMode = builder.scalingMode;
        this.placementPriority = builder.placementPriority;
    }

    public BillboardOrientation getOrientationMode() {
        return orientationMode;
    }

    String billboardValues() {
        return "color=" + getColor() + ", orientationMode=" + orientationMode + ", scalingMode=" + scalingMode
                + ", placementPriority=" + placementPriority;
    }
}
