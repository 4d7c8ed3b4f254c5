// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/**
 * An entity named by its ids, with its location when known. Entity id -1 names a plain place (a
 * point chosen on the map) whose location must then be given.
 */
public class CppEntityZone implements IZone {
    private final int propertyId;
    private final int buildingId;
    private final int floorId;
    private final int entityId;
    private MercatorZone location;

    public CppEntityZone(int propertyId, int buildingId, int floorId, int entityId) {
        this(propertyId, buildingId, floorId, entityId, null);
    }

    public CppEntityZone(int propertyId, int buildingId, int floorId, int entityId, MercatorZone location) {
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.entityId = entityId;
        this.location = location;
    }

    @Override
    public int getPropertyId() {
        return propertyId;
    }

    @Override
    public int getBuildingId() {
        return buildingId;
    }

    @Override
    public int getFloorId() {
        return floorId;
    }

    public int getEntityId() {
        return entityId;
    }

    /**
     * The location given or found so far; null until known. MapDataManager.getEntityZoneLocation
     * looks it up in the map data.
     */
    public MercatorZone getLocation() {
        return location;
    }

    public void setLocation(MercatorZone location) {
        this.location = location;
    }
}
