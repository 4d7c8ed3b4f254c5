package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppEntity;
import com.calvitia.corepositioning.cppObjects.swig.CppPropertyData;
import com.calvitia.corepositioning.cppObjects.swig.IntHashSet;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.positioning.BuildingSearchEntities;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The loaded map data of a property: its own (outdoor) entities, with their metadata from the CMS.
 */
public class PropertyData {
    private final MetadataRepository metadataRepository;
    private final CppPropertyData cppPropertyData;
    private Map<Integer, Entity> entities;

    public PropertyData(MetadataRepository metadataRepository, CppPropertyData cppPropertyData) {
        this.metadataRepository = metadataRepository;
        this.cppPropertyData = cppPropertyData;
    }

    public PropertyInfo getPropertyInfo() {
        return new PropertyInfo(metadataRepository, cppPropertyData.getPropertyInfo());
    }

    /**
     * The property's entities by entity id, in the order of the map data.
     */
    public synchronized Map<Integer, Entity> getPropertyEntities() {
        if (entities == null) {
            entities = new LinkedHashMap<>();
            for (CppEntity cppEntity : cppPropertyData.getEntities()) {
                entities.put(cppEntity.getEntityId(), new Entity(metadataRepository, cppEntity));
            }
        }
        return entities;
    }

    /**
     * Null when the property has no such entity.
     */
    public Entity getEntity(int entityId) {
        return getPropertyEntities().get(entityId);
    }

    /**
     * Ids of the property's buildings near the point.
     */
    public IntHashSet getLocalBuildingIds(Mercator point) {
        return cppPropertyData.getLocalBuildingIds(point);
    }

    /**
     * The polygon entities by entity id.
     */
    public Map<Integer, MapPolygon> getPropertyPolygons() {
        Map<Integer, MapPolygon> polygons = new LinkedHashMap<>();
        getPropertyEntities().forEach((id, entity) -> {
            MapPolygon polygon = entity.getPolygon();
            if (polygon != null) polygons.put(id, polygon);
        });
        return polygons;
    }

    /**
     * The polyline entities by entity id.
     */
    public Map<Integer, MapPolyline> getPropertyPolyines() {
        Map<Integer, MapPolyline> polylines = new LinkedHashMap<>();
        getPropertyEntities().forEach((id, entity) -> {
            MapPolyline polyline = entity.getPolyline();
            if (polyline != null) polylines.put(id, polyline);
        });
        return polylines;
    }

    /**
     * The point entities by entity id.
     */
    public Map<Integer, MapPoint> getPropertyPoints() {
        Map<Integer, MapPoint> points = new LinkedHashMap<>();
        getPropertyEntities().forEach((id, entity) -> {
            MapPoint point = entity.getPoint();
            if (point != null) points.put(id, point);
        });
        return points;
    }

    /**
     * The property's places (outdoor places and buildings) by name key, as far as the CMS data is
     * loaded.
     */
    public BuildingSearchEntities getPropertySearchEntities() {
        return metadataRepository != null
                ? metadataRepository.getPropertySearchEntities(cppPropertyData.getPropertyId())
                : new BuildingSearchEntities(new LinkedHashMap<>());
    }
}
