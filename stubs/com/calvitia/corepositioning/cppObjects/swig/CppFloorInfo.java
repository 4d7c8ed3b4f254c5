// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.google.gson.JsonObject;

/** One floor of a building, from the property list. Floor ids are unique across the whole campus. */
public class CppFloorInfo {
    private final int floorId;
    private final int buildingId;
    private final int floorNumber;
    private final String shortName;
    private final String longName;
    private final MercatorVector outline;

    CppFloorInfo(JsonObject json, int buildingId, MercatorVector buildingOutline) {
        this.floorId = MapDataJson.getInt(json, "floorId", -1);
        this.buildingId = buildingId;
        this.floorNumber = MapDataJson.getInt(json, "floorNumber", 0);
        this.shortName = MapDataJson.getString(json, "shortName", String.valueOf(floorNumber));
        this.longName = MapDataJson.getString(json, "longName", shortName);
        MercatorVector own = MapDataJson.getPoints(json, "outline");
        this.outline = own.isEmpty() ? buildingOutline : own;
    }

    public int getFloorId() {
        return floorId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    /** 0 for the ground floor, negative below it. */
    public int getFloorNumber() {
        return floorNumber;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    /** The floor's own outline, or the building's when the data gives none. */
    public IMercatorPolygon getBoundary() {
        return new MercatorPolygon(outline);
    }
}
