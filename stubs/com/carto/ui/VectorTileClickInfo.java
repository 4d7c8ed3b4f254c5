// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.ui;

import com.carto.core.MapPos;
import com.carto.geometry.Feature;

/** A tap on a feature of a VectorTileLayer. */
public class VectorTileClickInfo {
    private final ClickType clickType;
    private final MapPos clickPos;
    private final Feature feature;

    public VectorTileClickInfo(ClickType clickType, MapPos clickPos, Feature feature) {
        this.clickType = clickType;
        this.clickPos = clickPos;
        this.feature = feature;
    }

    public ClickType getClickType() {
        return clickType;
    }

    public MapPos getClickPos() {
        return clickPos;
    }

    public Feature getFeature() {
        return feature;
    }
}
