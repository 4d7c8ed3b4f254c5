package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.CppEntity;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;
import com.calvitia.positioning.core.network.property_metadata.response.Cms;

/**
 * A map entity: ids, floor, type and geometry from the engine; name and icon from the CMS
 * (the engine's name when the CMS has none yet).
 */
public class Entity {
    private final MetadataRepository metadataRepository;
    private final CppEntity cppEntity;

    public Entity(MetadataRepository metadataRepository, CppEntity cppEntity) {
        this.metadataRepository = metadataRepository;
        this.cppEntity = cppEntity;
    }

    public int getEntityId() {
        return cppEntity.getEntityId();
    }

    public int getPropertyId() {
        return cppEntity.getPropertyId();
    }

    /**
     * -1 for an entity of the property's own (outdoor) data.
     */
    public int getBuildingId() {
        return cppEntity.getBuildingId();
    }

    /**
     * -1 for an entity of a property or building as a whole.
     */
    public int getFloorId() {
        return cppEntity.getFloorId();
    }

    public Common.MapDataType getMapDataType() {
        return cppEntity.getMapDataType();
    }

    public Common.GeometryType getGeometryType() {
        return cppEntity.getGeometryType();
    }

    /**
     * The geometry type's name, e.g. "POLYGON".
     */
    public String getGeometryTypeLabel() {
        return getGeometryType() != null ? getGeometryType().name() : "";
    }

    /**
     * The kind of entity as the map data names it ("room", "elevator", ...).
     */
    public String getEntityTypeLabel() {
        return cppEntity.getEntityType();
    }

    public String getName() {
        Cms.Entity cmsEntity = getCmsEntity();
        String name = cmsEntity != null ? Cms.text(cmsEntity.longName) : "";
        return !name.isEmpty() ? name : cppEntity.getName();
    }

    /**
     * The key the entity's name is known by; "" for an unnamed entity.
     */
    public String getEntityNameKey() {
        Cms.Entity cmsEntity = getCmsEntity();
        if (cmsEntity != null && cmsEntity.nameKey != null && !cmsEntity.nameKey.isEmpty()) {
            return cmsEntity.nameKey;
        }
        return cppEntity.getNameKey();
    }

    /**
     * Full URL of the entity's icon; "" when it has none.
     */
    String getIconUrl() {
        Cms.Entity cmsEntity = getCmsEntity();
        return cmsEntity != null ? Cms.imageUrl(cmsEntity.iconImage) : "";
    }

    public boolean isSearchable() {
        return cppEntity.isSearchable();
    }

    /**
     * The searchable place this entity is a location of (all places of its name in the property),
     * or, when the CMS has none, a place of this entity alone.
     */
    public SearchEntity getSearchEntity() {
        SearchEntity place = getCmsPlace();
        return place != null ? place : SearchEntity.from(this);
    }

    /**
     * The CMS place this entity is a location of; null when there is none (yet).
     */
    SearchEntity getCmsPlace() {
        return metadataRepository != null
                ? metadataRepository.getSearchEntity(getPropertyId(), getBuildingId(), getFloorId(), getEntityId())
                : null;
    }

    /**
     * Null unless the entity is a polygon.
     */
    public MapPolygon getPolygon() {
        return getGeometryType() == Common.GeometryType.POLYGON ? new MapPolygon(this) : null;
    }

    /**
     * Null unless the entity is a polyline.
     */
    public MapPolyline getPolyline() {
        return getGeometryType() == Common.GeometryType.POLYLINE ? new MapPolyline(this) : null;
    }

    /**
     * Null unless the entity is a point.
     */
    public MapPoint getPoint() {
        return getGeometryType() == Common.GeometryType.POINT ? new MapPoint(this) : null;
    }

    MercatorVector getGeometry() {
        return cppEntity.getGeometry();
    }

    CppEntity getCppEntity() {
        return cppEntity;
    }

    /**
     * What the CMS holds on this entity (names, texts, images); null when it has none (yet).
     */
    public Cms.Entity getCmsEntity() {
        if (metadataRepository == null) {
            return null;
        }
        return metadataRepository.getEntity(getMapDataType(), getPropertyId(), getBuildingId(), getEntityId(), null);
    }
}
