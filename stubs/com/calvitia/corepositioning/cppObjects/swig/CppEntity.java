// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.google.gson.JsonObject;

/**
 * A map entity (room, shop, path, point of interest...) of a property or a building. Its geometry
 * is a polygon outline, a polyline or one point, in EPSG:3857 metres. Floor -1 means the entity
 * belongs to the property or building as a whole rather than to one floor.
 */
public class CppEntity {
    private final int entityId;
    private final int propertyId;
    private final int buildingId;
    private final int floorId;
    private final Common.MapDataType mapDataType;
    private final Common.GeometryType geometryType;
    private final String name;
    private final String nameKey;
    private final String entityType;
    private final boolean searchable;
    private final MercatorVector geometry;

    public CppEntity() {
        this(-1, -1, -1, -1, Common.MapDataType.PROPERTY, Common.GeometryType.POINT, "", "", "", false, new MercatorVector());
    }

    CppEntity(int entityId, int propertyId, int buildingId, int floorId, Common.MapDataType mapDataType,
              Common.GeometryType geometryType, String name, String nameKey, String entityType,
              boolean searchable, MercatorVector geometry) {
        this.entityId = entityId;
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.mapDataType = mapDataType;
        this.geometryType = geometryType;
        this.name = name;
        this.nameKey = nameKey;
        this.entityType = entityType;
        this.searchable = searchable;
        this.geometry = geometry;
    }

    static CppEntity fromJson(JsonObject json, int propertyId, int buildingId, Common.MapDataType mapDataType) {
        String name = MapDataJson.getString(json, "name", "");
        return new CppEntity(
                MapDataJson.getInt(json, "entityId", -1),
                propertyId,
                buildingId,
                MapDataJson.getInt(json, "floorId", -1),
                mapDataType,
                Common.GeometryType.valueOf(MapDataJson.getString(json, "geometryType", "POINT")),
                name,
                MapDataJson.getString(json, "nameKey", name),
                MapDataJson.getString(json, "type", ""),
                MapDataJson.getBoolean(json, "searchable", true),
                MapDataJson.getPoints(json, "coordinates"));
    }

    public int getEntityId() {
        return entityId;
    }

    public int getPropertyId() {
        return propertyId;
    }

    /** -1 for entities of the property's own data. */
    public int getBuildingId() {
        return buildingId;
    }

    public int getFloorId() {
        return floorId;
    }

    public Common.MapDataType getMapDataType() {
        return mapDataType;
    }

    public Common.GeometryType getGeometryType() {
        return geometryType;
    }

    public String getName() {
        return name;
    }

    /** The key the content system knows the entity's name by. */
    public String getNameKey() {
        return nameKey;
    }

    /** The kind of entity as the data names it ("room", "elevator", "stairs", "entrance", ...). */
    public String getEntityType() {
        return entityType;
    }

    public boolean isSearchable() {
        return searchable;
    }

    /** The outline (POLYGON), the line (POLYLINE) or the single point (POINT). */
    public MercatorVector getGeometry() {
        return geometry;
    }

    /**
     * Where the entity is: the area centroid of a polygon, the middle vertex of a polyline, the
     * point itself; null without geometry.
     */
    public MercatorZone getLocation() {
        Mercator point;
        if (geometry.isEmpty()) {
            return null;
        } else if (geometryType == Common.GeometryType.POLYGON) {
            point = Geo.centroid(geometry);
        } else {
            point = geometry.get(geometry.size() / 2);
        }
        return new MercatorZone(propertyId, buildingId, floorId, point.getX(), point.getY(), 0);
    }

    /** This entity as a zone with its location. */
    public CppEntityZone getEntityZone() {
        return new CppEntityZone(propertyId, buildingId, floorId, entityId, getLocation());
    }

    /** Polygons only: whether the point lies inside. */
    boolean contains(IPoint point) {
        return geometryType == Common.GeometryType.POLYGON && Geo.isPointInPolygon(point, geometry);
    }

    /** Ground metres from the point to the entity (0 inside a polygon). */
    double groundDistance(IPoint point) {
        if (geometryType == Common.GeometryType.POLYGON) {
            return Geo.groundDistanceToPolygon(point, geometry);
        }
        return Geo.groundDistanceToLine(point, geometry, false);
    }
}
