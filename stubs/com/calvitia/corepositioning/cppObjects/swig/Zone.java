// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.Objects;

/** Property, building and floor ids. */
public class Zone implements IZone {
    private int propertyId;
    private int buildingId;
    private int floorId;

    public Zone() {
        this(-1, -1, -1);
    }

    public Zone(int propertyId, int buildingId, int floorId) {
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
    }

    /** A new zone with the ids of the given one. */
    public static Zone clone(IZone other) {
        return new Zone(other.getPropertyId(), other.getBuildingId(), other.getFloorId());
    }

    @Override
    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    @Override
    public int getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    @Override
    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Zone)) return false;
        Zone zone = (Zone) o;
        return propertyId == zone.propertyId && buildingId == zone.buildingId && floorId == zone.floorId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(propertyId, buildingId, floorId);
    }

    @Override
    public String toString() {
        return propertyId + ":" + buildingId + ":" + floorId;
    }
}
