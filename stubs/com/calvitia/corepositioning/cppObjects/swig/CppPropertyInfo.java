// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A property (campus) as the property list describes it: ids, names, outline, buildings. Bounds
 * and centroid come from the outline, or from the building outlines when it has none.
 */
public class CppPropertyInfo {
    private final int propertyId;
    private final int propertyDataMaxVersion;
    private final String shortName;
    private final String longName;
    private final int defaultBuildingId;
    /** The oldest app version the property list serves; "" for any. */
    private final String minimumAppVersion;
    private final MercatorVector outline;
    /** The outline, or all building outline points when the property has none (for bounds). */
    private final MercatorVector extent = new MercatorVector();
    private final BuildingInfoMap buildingInfoMap = new BuildingInfoMap();

    CppPropertyInfo(JsonObject json) {
        this.propertyId = MapDataJson.getInt(json, "propertyId", -1);
        this.propertyDataMaxVersion = MapDataJson.getInt(json, "propertyDataMaxVersion", 0);
        this.shortName = MapDataJson.getString(json, "shortName", "");
        this.longName = MapDataJson.getString(json, "longName", shortName);
        this.minimumAppVersion = MapDataJson.getString(json, "minimumAppVersion", "");
        for (JsonElement building : MapDataJson.getArray(json, "buildings")) {
            CppBuildingInfo info = new CppBuildingInfo(building.getAsJsonObject(), propertyId);
            buildingInfoMap.put(info.getBuildingId(), info);
        }
        this.outline = MapDataJson.getPoints(json, "outline");
        extent.addAll(outline);
        if (extent.isEmpty()) {
            for (CppBuildingInfo info : buildingInfoMap.values()) {
                extent.addAll(info.getBoundary().getBoundary());
            }
        }
        int defaultBuilding = MapDataJson.getInt(json, "defaultBuildingId", -1);
        if (!buildingInfoMap.containsKey(defaultBuilding)) {
            defaultBuilding = buildingInfoMap.isEmpty() ? -1 : buildingInfoMap.firstKey();
        }
        this.defaultBuildingId = defaultBuilding;
    }

    public int getPropertyId() {
        return propertyId;
    }

    /** The newest version of this property's data on the server. */
    public int getPropertyDataMaxVersion() {
        return propertyDataMaxVersion;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    /** The oldest app version (dotted numbers) that may use this property; "" for any. */
    public String getMinimumAppVersion() {
        return minimumAppVersion;
    }

    /** The building to show first (the lowest id when the data names none; -1 without buildings). */
    public int getDefaultBuildingId() {
        return defaultBuildingId;
    }

    public BuildingInfoMap getBuildingInfoMap() {
        return buildingInfoMap;
    }

    /** Null when the building is not in this property. */
    public CppBuildingInfo getBuildingInfo(int buildingId) {
        return buildingInfoMap.get(buildingId);
    }

    /** The property outline (points in EPSG:3857 metres). */
    public IMercatorPolygon getBoundary() {
        return new MercatorPolygon(outline);
    }

    /** Centroid of the outline (of the building points without one); null without any geometry. */
    public Mercator getCentroid() {
        if (!outline.isEmpty()) {
            return Geo.centroid(outline);
        }
        double sx = 0, sy = 0;
        for (Mercator p : extent) {
            sx += p.getX();
            sy += p.getY();
        }
        return extent.isEmpty() ? null : new Mercator(sx / extent.size(), sy / extent.size());
    }

    public Mercator getSouthWestMostPoint() {
        double x = Double.MAX_VALUE, y = Double.MAX_VALUE;
        for (Mercator p : extent) {
            x = Math.min(x, p.getX());
            y = Math.min(y, p.getY());
        }
        return extent.isEmpty() ? null : new Mercator(x, y);
    }

    public Mercator getNorthEastMostPoint() {
        double x = -Double.MAX_VALUE, y = -Double.MAX_VALUE;
        for (Mercator p : extent) {
            x = Math.max(x, p.getX());
            y = Math.max(y, p.getY());
        }
        return extent.isEmpty() ? null : new Mercator(x, y);
    }

    /** Whether the point lies inside the property outline (or, without one, inside a building). */
    boolean contains(IPoint point) {
        if (Geo.isPointInPolygon(point, outline)) {
            return true;
        }
        for (CppBuildingInfo info : buildingInfoMap.values()) {
            if (info.getBoundary().isPointInPolygon(point)) {
                return true;
            }
        }
        return false;
    }

    /** Ground metres from the point to the property (0 inside it). */
    double groundDistance(IPoint point) {
        double best = Geo.groundDistanceToPolygon(point, outline);
        for (CppBuildingInfo info : buildingInfoMap.values()) {
            best = Math.min(best, Geo.groundDistanceToPolygon(point, info.getBoundary().getBoundary()));
        }
        return best;
    }
}
