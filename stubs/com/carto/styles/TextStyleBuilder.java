// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

import com.carto.graphics.Color;

/** Builds text styles: the text colour (from StyleBuilder), the colour of its border and of its stroke. */
public class TextStyleBuilder extends BillboardStyleBuilder {
    Color borderColor = new Color(0xFF000000);
    Color strokeColor = new Color(0xFF000000);

    public TextStyleBuilder() {
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public void setStrokeColor(Color strokeColor) {
        this.strokeColor = strokeColor;
    }

    public TextStyle buildStyle() {
        return new TextStyle(this);
    }
}
