package com.calvitia.locmarketing.model;

/**
 * A place on the map a campaign leads to (Gson, from the positive button of a creative).
 */
public class HomeEntity {
    private int propertyId = -1;
    private int buildingId = -1;
    private int floorId = -1;
    private int entityId = -1;

    public int getPropertyId() {
        return propertyId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getFloorId() {
        return floorId;
    }

    public int getEntityId() {
        return entityId;
    }
}
