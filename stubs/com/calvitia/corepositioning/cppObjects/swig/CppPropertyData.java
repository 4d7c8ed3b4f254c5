// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A property's own map data (entities outside the buildings), read from its data item. */
public class CppPropertyData {
    /** Ground metres around a point within which a building counts as local to it. */
    static final double LOCAL_BUILDING_RADIUS_METERS = 500;

    private final CppPropertyInfo propertyInfo;
    private final int version;
    private final CppEntityVector entities = new CppEntityVector();

    CppPropertyData(CppPropertyInfo propertyInfo, int version, JsonObject json) {
        this.propertyInfo = propertyInfo;
        this.version = version;
        for (JsonElement e : MapDataJson.getArray(json, "entities")) {
            entities.add(CppEntity.fromJson(e.getAsJsonObject(), propertyInfo.getPropertyId(), -1, Common.MapDataType.PROPERTY));
        }
    }

    public int getPropertyId() {
        return propertyInfo.getPropertyId();
    }

    public CppPropertyInfo getPropertyInfo() {
        return propertyInfo;
    }

    /** The version of the stored data this was read from. */
    public int getVersion() {
        return version;
    }

    public CppEntityVector getEntities() {
        return entities;
    }

    /** Null when the property data has no such entity. */
    public CppEntity getEntity(int entityId) {
        for (CppEntity entity : entities) {
            if (entity.getEntityId() == entityId) {
                return entity;
            }
        }
        return null;
    }

    /** Buildings of the property whose outline lies within 500 m of the point. */
    public IntHashSet getLocalBuildingIds(IPoint point) {
        IntHashSet ids = new IntHashSet();
        for (CppBuildingInfo info : propertyInfo.getBuildingInfoMap().values()) {
            if (Geo.groundDistanceToPolygon(point, info.getBoundary().getBoundary()) <= LOCAL_BUILDING_RADIUS_METERS) {
                ids.add(info.getBuildingId());
            }
        }
        return ids;
    }
}
