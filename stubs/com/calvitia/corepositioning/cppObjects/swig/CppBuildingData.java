// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A building's map data (its entities on each floor), read from its data item. */
public class CppBuildingData {
    private final CppBuildingInfo buildingInfo;
    private final int version;
    private final CppEntityVector entities = new CppEntityVector();

    CppBuildingData(CppBuildingInfo buildingInfo, int version, JsonObject json) {
        this.buildingInfo = buildingInfo;
        this.version = version;
        for (JsonElement e : MapDataJson.getArray(json, "entities")) {
            entities.add(CppEntity.fromJson(e.getAsJsonObject(), buildingInfo.getPropertyId(),
                    buildingInfo.getBuildingId(), Common.MapDataType.BUILDING));
        }
    }

    public int getBuildingId() {
        return buildingInfo.getBuildingId();
    }

    public int getPropertyId() {
        return buildingInfo.getPropertyId();
    }

    public CppBuildingInfo getBuildingInfo() {
        return buildingInfo;
    }

    /** The version of the stored data this was read from. */
    public int getVersion() {
        return version;
    }

    /** The building outline from its info. */
    public IMercatorPolygon getBuildingBoundary() {
        return buildingInfo.getBoundary();
    }

    public CppEntityVector getEntities() {
        return entities;
    }

    /** Null when the building data has no such entity. */
    public CppEntity getEntity(int entityId) {
        for (CppEntity entity : entities) {
            if (entity.getEntityId() == entityId) {
                return entity;
            }
        }
        return null;
    }

    /**
     * The polygon entity of the point's floor that contains it (the smallest one when several do);
     * null when none does.
     */
    public CppEntity getEntityFromMercator(MercatorZone point) {
        CppEntity best = null;
        double bestArea = Double.MAX_VALUE;
        for (CppEntity entity : entities) {
            if (entity.getFloorId() == point.getFloorId() && entity.contains(point)) {
                double area = Geo.area(entity.getGeometry());
                if (area < bestArea) {
                    best = entity;
                    bestArea = area;
                }
            }
        }
        return best;
    }
}
