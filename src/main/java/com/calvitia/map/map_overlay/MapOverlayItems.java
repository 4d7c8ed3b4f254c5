/*
 * Static helpers that turn overlay response items into map elements: from wraps one item, and
 * convert builds each item's polygon and label, appends them in that order to a single vector and
 * records the polygon centre as the item's position.
 */
package com.calvitia.map.map_overlay;

import android.util.Pair;

import com.carto.vectorelements.Text;
import com.carto.vectorelements.VectorElement;
import com.carto.vectorelements.VectorElementVector;
import com.calvitia.map.map_overlay.datasource.MapOverlayResponseItem;

import java.util.List;

public class MapOverlayItems {
    private MapOverlayItems() {
    }

    public static MapOverlayItem from(MapOverlayResponseItem responseItem) {
        return new MapOverlayItem(responseItem);
    }

    public static VectorElementVector convert(List<MapOverlayItem> drawableItems, float currentZoom) {

        VectorElementVector elements = new VectorElementVector();
        for (MapOverlayItem mapOverlay : drawableItems) {
            final Pair<VectorElement, Text> first = MapOverlayResponseConverter.createElements(mapOverlay.getMapOverlayResponseItem());
            // Items whose shape does not convert are skipped and keep no stored position.
            if (first != null) {

                if (first.first != null) {
                    elements.add(first.first);
                    mapOverlay.setPosition(first.first.getGeometry().getCenterPos());
                }

                if (first.second != null) {
                    elements.add(first.second);
                }
            }
        }

        return elements;
    }
}
