package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppBuildingData;
import com.calvitia.corepositioning.cppObjects.swig.CppEntity;
import com.calvitia.corepositioning.cppObjects.swig.CppEntityVector;
import com.calvitia.corepositioning.cppObjects.swig.CppEntityZone;
import com.calvitia.corepositioning.cppObjects.swig.CppPropertyData;
import com.calvitia.corepositioning.cppObjects.swig.MapDataManager;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.positioning.MathCalc;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Where an entity is: its property, building, floor and entity ids (-1 for none). Two zones are
 * equal when the four ids are; subclasses may compare fewer.
 */
public class EntityZone {
    public CppEntityZone cppEntityZone;

    public EntityZone(int propertyId, int buildingId, int floorId, int entityId) {
        this(new CppEntityZone(propertyId, buildingId, floorId, entityId));
    }

    public EntityZone(CppEntityZone cppEntityZone) {
        this.cppEntityZone = cppEntityZone;
    }

    public int getPropertyId() {
        return cppEntityZone.getPropertyId();
    }

    public int getBuildingId() {
        return cppEntityZone.getBuildingId();
    }

    public int getFloorId() {
        return cppEntityZone.getFloorId();
    }

    public int getEntityId() {
        return cppEntityZone.getEntityId();
    }

    /**
     * The entity's location, from the zone itself or from map data already loaded; null when
     * neither has it. Never waits for map data, so it may be called on the main thread.
     */
    public MercatorZone getLocation() {
        MercatorZone location = cppEntityZone.getLocation();
        if (location != null) {
            return location;
        }
        CppEntity cppEntity = getCachedCppEntity();
        location = cppEntity != null ? cppEntity.getLocation() : null;
        if (location != null) {
            cppEntityZone.setLocation(location);
        }
        return location;
    }

    /**
     * The entity from map data already loaded (building data for a zone in a building, else
     * property data), with its metadata from the repository; null when it is not loaded.
     */
    public Entity getEntity(MetadataRepository metadataRepository) {
        CppEntity cppEntity = getCachedCppEntity();
        return cppEntity != null ? new Entity(metadataRepository, cppEntity) : null;
    }

    private CppEntity getCachedCppEntity() {
        MapDataManager mapDataManager = MapDataManager.getInstance();
        if (getBuildingId() > 0) {
            CppBuildingData data = mapDataManager.getCachedBuildingDataUi(getBuildingId());
            return data != null ? data.getEntity(getEntityId()) : null;
        }
        if (getPropertyId() > 0) {
            CppPropertyData data = mapDataManager.getCachedPropertyData(getPropertyId());
            return data != null ? data.getEntity(getEntityId()) : null;
        }
        return null;
    }

    /**
     * On a background thread: the name of the named, searchable entity nearest to this zone on
     * the same floor (of the same building, or outdoors in the same property) whose name is not
     * the given one, so that places of the same name can be told apart ("near the Cafe"). Loads
     * map data when needed. "" when there is none.
     */
    public Future<String> fetchNearbyLandmarkName(MetadataRepository metadataRepository, String excludedName) {
        return CompletableFuture.supplyAsync(() -> {
            MapDataManager mapDataManager = MapDataManager.getInstance();
            MercatorZone location = mapDataManager.getEntityZoneLocation(cppEntityZone);
            if (location == null) {
                return "";
            }
            CppEntityVector candidates;
            if (getBuildingId() > 0) {
                CppBuildingData data = mapDataManager.getOrDownloadBuildingDataUi(getBuildingId());
                candidates = data != null ? data.getEntities() : null;
            } else {
                CppPropertyData data = mapDataManager.getOrDownloadPropertyData(getPropertyId());
                candidates = data != null ? data.getEntities() : null;
            }
            if (candidates == null) {
                return "";
            }
            String nearestName = "";
            double nearestDistance = Double.MAX_VALUE;
            for (CppEntity candidate : candidates) {
                if (candidate.getEntityId() == getEntityId() || candidate.getFloorId() != getFloorId()
                        || !candidate.isSearchable()) {
                    continue;
                }
                String name = new Entity(metadataRepository, candidate).getName();
                MercatorZone candidateLocation = candidate.getLocation();
                if (name.isEmpty() || name.equalsIgnoreCase(excludedName) || candidateLocation == null) {
                    continue;
                }
                double distance = MathCalc.distance(location, candidateLocation);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearestName = name;
                }
            }
            return nearestName;
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntityZone)) return false;
        EntityZone that = (EntityZone) o;
        return getPropertyId() == that.getPropertyId() && getBuildingId() == that.getBuildingId()
                && getFloorId() == that.getFloorId() && getEntityId() == that.getEntityId();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getPropertyId(), getBuildingId(), getFloorId(), getEntityId());
    }

    @Override
    public String toString() {
        return "EntityZone{" + getPropertyId() + ":" + getBuildingId() + ":" + getFloorId() + ":" + getEntityId() + "}";
    }
}
