// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.ui;

import com.carto.core.MapPos;

/** A tap on the map: where (in the base projection) and of which kind. */
public class MapClickInfo {
    private final ClickType clickType;
    private final MapPos clickPos;

    public MapClickInfo(ClickType clickType, MapPos clickPos) {
        this.clickType = clickType;
        this.clickPos = clickPos;
    }

    public ClickType getClickType() {
        return clickType;
    }

    public MapPos getClickPos() {
        return clickPos;
    }
}
