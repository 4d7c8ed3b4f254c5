// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.vectorelements;

import com.carto.core.MapPos;
import com.carto.styles.MarkerStyle;

/** A bitmap marker at a position. */
public class Marker extends Billboard {
    private volatile MarkerStyle style;

    public Marker(MapPos pos, MarkerStyle style) {
        super(pos);
        this.style = style;
    }

    public MarkerStyle getStyle() {
        return style;
    }

    public void setStyle(MarkerStyle style) {
        this.style = style;
    }
}
