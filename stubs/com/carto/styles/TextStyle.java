// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

import com.carto.graphics.Color;

/** The look of a text label. */
public class TextStyle extends BillboardStyle {
    private final Color borderColor;
    private final Color strokeColor;

    TextStyle(TextStyleBuilder builder) {
        super(builder);
        this.borderColor = builder.borderColor;
        this.strokeColor = builder.strokeColor;
    }

    @Override
    public String toString() {
        return "TextStyle [" + billboardValues() + ", borderColor=" + borderColor + ", strokeColor=" + strokeColor + "]";
    }
}
