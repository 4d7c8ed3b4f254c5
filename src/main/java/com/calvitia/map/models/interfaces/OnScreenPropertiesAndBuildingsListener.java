package com.calvitia.map.models.interfaces;

import java.util.HashSet;

/**
 * Told, after the map moved, which properties and buildings are on screen and which are closest
 * to the centre of the map.
 */
public interface OnScreenPropertiesAndBuildingsListener {

    /**
     * @param onScreenPropertyIds       properties whose bounds intersect the visible map
     * @param onScreenBuildingIds       buildings of those properties
     * @param closestToCenterPropertyId property closest to the map's focus, -1 when none
     * @param closestToCenterBuildingId building closest to the map's focus, -1 when none
     * @param zoom                      the map's zoom
     */
    void onScreenPropertiesAndBuildingUpdate(HashSet<Integer> onScreenPropertyIds, HashSet<Integer> onScreenBuildingIds,
                                             int closestToCenterPropertyId, int closestToCenterBuildingId, float zoom);
}
