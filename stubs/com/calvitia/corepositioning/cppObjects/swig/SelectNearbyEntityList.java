// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** Entities of one building near the user, nearest first, for the user to say where they are. */
public class SelectNearbyEntityList {
    private final int buildingId;
    private final EntityZoneDistanceVector entityZoneDistances;

    public SelectNearbyEntityList(int buildingId, EntityZoneDistanceVector entityZoneDistances) {
        this.buildingId = buildingId;
        this.entityZoneDistances = entityZoneDistances;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public EntityZoneDistanceVector getEntityZoneDistances() {
        return entityZoneDistances;
    }
}
