// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

import com.carto.graphics.Color;

/** Holds the values for a style until buildStyle(); the colour starts opaque white. */
public abstract class StyleBuilder {
    Color color = new Color(0xFFFFFFFF);

    public void setColor(Color color) {
        this.color = color;
    }
}
