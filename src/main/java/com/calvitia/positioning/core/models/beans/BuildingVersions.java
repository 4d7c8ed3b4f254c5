package com.calvitia.positioning.core.models.beans;

/**
 * Stored map data versions of one building.
 */
public class BuildingVersions extends MapDataVersions {
    private int buildingId;

    public int getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }
}
