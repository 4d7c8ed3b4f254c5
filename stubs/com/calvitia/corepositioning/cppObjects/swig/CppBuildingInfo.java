// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A building as the property list describes it: ids, names, outline and floors. */
public class CppBuildingInfo {
    private final int buildingId;
    private final int propertyId;
    private final int buildingDataMaxVersion;
    private final String shortName;
    private final String longName;
    private final String description;
    private final String fullAddress;
    private final String phoneNumber;
    private final String website;
    private final int defaultFloorId;
    private final MercatorVector outline;
    private final CppFloorInfoVector floorInfos = new CppFloorInfoVector();

    CppBuildingInfo(JsonObject json, int propertyId) {
        this.buildingId = MapDataJson.getInt(json, "buildingId", -1);
        this.propertyId = propertyId;
        this.buildingDataMaxVersion = MapDataJson.getInt(json, "buildingDataMaxVersion", 0);
        this.shortName = MapDataJson.getString(json, "shortName", "");
        this.longName = MapDataJson.getString(json, "longName", shortName);
        this.description = MapDataJson.getString(json, "description", "");
        this.fullAddress = MapDataJson.getString(json, "fullAddress", "");
        this.phoneNumber = MapDataJson.getString(json, "phoneNumber", "");
        this.website = MapDataJson.getString(json, "website", "");
        this.outline = MapDataJson.getPoints(json, "outline");
        for (JsonElement floor : MapDataJson.getArray(json, "floors")) {
            floorInfos.add(new CppFloorInfo(floor.getAsJsonObject(), buildingId, outline));
        }
        int defaultFloor = MapDataJson.getInt(json, "defaultFloorId", -1);
        if (getFloorInfo(defaultFloor) == null && !floorInfos.isEmpty()) {
            defaultFloor = floorInfos.get(0).getFloorId();
        }
        this.defaultFloorId = defaultFloor;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getPropertyId() {
        return propertyId;
    }

    /** The newest version of this building's data on the server. */
    public int getBuildingDataMaxVersion() {
        return buildingDataMaxVersion;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public String getDescription() {
        return description;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getWebsite() {
        return website;
    }

    /** The floor a user entering the building is on (the first floor when the data names none). */
    public int getDefaultFloorId() {
        return defaultFloorId;
    }

    public IMercatorPolygon getBoundary() {
        return new MercatorPolygon(outline);
    }

    /** Centroid of the outline; null when the building has none. */
    public Mercator getCentroid() {
        return Geo.centroid(outline);
    }

    public CppFloorInfoVector getFloorInfos() {
        return floorInfos;
    }

    /** Null when the floor is not in this building. */
    public CppFloorInfo getFloorInfo(int floorId) {
        for (CppFloorInfo floorInfo : floorInfos) {
            if (floorInfo.getFloorId() == floorId) {
                return floorInfo;
            }
        }
        return null;
    }
}
