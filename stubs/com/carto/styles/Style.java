// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

import com.carto.graphics.Color;

/** The look of a vector element; made by a builder and not changed afterwards. */
public abstract class Style {
    private final Color color;

    Style(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
