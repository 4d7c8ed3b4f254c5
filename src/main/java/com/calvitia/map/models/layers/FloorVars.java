package com.calvitia.map.models.layers;

import com.calvitia.positioning.coreObjects.FloorInfo;

/**
 * What a FloorLayer needs to know of its floor: the id, the short name shown beside routes and
 * the level (z) of the floor, its floor number: 0 for the ground floor, negative below it.
 */
public class FloorVars {
    private final int floorId;
    private final String shortName;
    private final float z;

    public FloorVars(FloorInfo floorInfo) {
        this.floorId = floorInfo.getFloorId();
        this.shortName = floorInfo.getShortName();
        this.z = floorInfo.getFloorNumber();
    }

    public int getFloorId() {
        return floorId;
    }

    public String getShortName() {
        return shortName;
    }

    public float getZ() {
        return z;
    }
}
