package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppBuildingData;
import com.calvitia.corepositioning.cppObjects.swig.CppEntity;
import com.calvitia.corepositioning.cppObjects.swig.IMercatorPolygon;
import com.calvitia.positioning.BuildingSearchEntities;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The loaded map data of a building: its entities on all floors, with their metadata from the CMS.
 */
public class BuildingData {
    private final MetadataRepository metadataRepository;
    private final CppBuildingData cppBuildingData;
    private Map<Integer, Entity> entities;

    public BuildingData(MetadataRepository metadataRepository, CppBuildingData cppBuildingData) {
        this.metadataRepository = metadataRepository;
        this.cppBuildingData = cppBuildingData;
    }

    public BuildingInfo getBuildingInfo() {
        return cppBuildingData.getBuildingInfo() != null
                ? new BuildingInfo(metadataRepository, cppBuildingData.getBuildingInfo()) : null;
    }

    public int getPropertyId() {
        return cppBuildingData.getPropertyId();
    }

    public IMercatorPolygon getBuildingBoundary() {
        return cppBuildingData.getBuildingBoundary();
    }

    /**
     * The building's entities by entity id, in the order of the map data.
     */
    public synchronized Map<Integer, Entity> getBuildingEntities() {
        if (entities == null) {
            entities = new LinkedHashMap<>();
            for (CppEntity cppEntity : cppBuildingData.getEntities()) {
                entities.put(cppEntity.getEntityId(), new Entity(metadataRepository, cppEntity));
            }
        }
        return entities;
    }

    /**
     * Null when the building has no such entity.
     */
    public Entity getEntity(int entityId) {
        return getBuildingEntities().get(entityId);
    }

    /**
     * The polygon entities by entity id.
     */
    public Map<Integer, MapPolygon> getBuildingPolygons() {
        Map<Integer, MapPolygon> polygons = new LinkedHashMap<>();
        getBuildingEntities().forEach((id, entity) -> {
            MapPolygon polygon = entity.getPolygon();
            if (polygon != null) polygons.put(id, polygon);
        });
        return polygons;
    }

    /**
     * The polyline entities by entity id.
     */
    public Map<Integer, MapPolyline> getBuildingPolylines() {
        Map<Integer, MapPolyline> polylines = new LinkedHashMap<>();
        getBuildingEntities().forEach((id, entity) -> {
            MapPolyline polyline = entity.getPolyline();
            if (polyline != null) polylines.put(id, polyline);
        });
        return polylines;
    }

    /**
     * The point entities by entity id.
     */
    public Map<Integer, MapPoint> getBuildingPoints() {
        Map<Integer, MapPoint> points = new LinkedHashMap<>();
        getBuildingEntities().forEach((id, entity) -> {
            MapPoint point = entity.getPoint();
            if (point != null) points.put(id, point);
        });
        return points;
    }

    /**
     * The places inside the building by name key (each with its locations in this building only),
     * as far as the CMS data is loaded.
     */
    public BuildingSearchEntities getBuildingSearchEntities() {
        return metadataRepository != null
                ? metadataRepository.getBuildingSearchEntities(getPropertyId(), cppBuildingData.getBuildingId())
                : new BuildingSearchEntities(new LinkedHashMap<>());
    }
}
