package com.calvitia.ui.search;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;
import com.calvitia.positioning.core.network.property_metadata.response.Cms;
import com.calvitia.positioning.coreObjects.EntityZone;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Poi groups the entities that share the same name; entityNameId holds that name.
 */

public class Poi {
  public static String imageBaseUrl = "https://filer.example/api/v1/storage?key=PUBLIC_ICONS_READ_KEY&id=";

  /**
   * Replaced by the list passed to the constructor, which is kept by reference, not copied.
   */
  public List<Cms.Entity> entities = new ArrayList<>();
  public String entityNameId;

  public Poi(String entityNameId, List<Cms.Entity> entities){
    this.entityNameId = entityNameId;
    this.entities = entities;
  }

  /**
   * One zone per distinct property, building and floor, in first-seen order. Example: three
   * entities, two on the same floor, give two zones.
   */
  public List<EntityZone> getZones() {
    Set<EntityZone> zones = entities.stream()
      .map(this::createZone)
      .collect(LinkedHashSet::new, Set::add, Set::addAll);

    return new ArrayList<EntityZone>(zones);
  }

  /**
   * The zone's equality ignores entityId, so a set keeps only the first entity seen on each floor.
   */
  private EntityZone createZone(Cms.Entity srcEntity) {
    return new EntityZone(srcEntity.propertyId,
      srcEntity.buildingId,
      srcEntity.floorId,
      srcEntity.entityId) {
      /**
       * Compare property, building and floor ids only, so zones on the same floor are treated as equal
       * @param o The object to compare this zone against
       * @return whether or not both objects are equals
       */
      @Override public final boolean equals(Object o) {
        if (!(o instanceof EntityZone)) return false;
        if (this == o) return true;
        EntityZone that = (EntityZone) o;
        return getPropertyId() == that.getPropertyId() &&
          getBuildingId() == that.getBuildingId() &&
          getFloorId() == that.getFloorId();
      }

      /**
       * @return the hashCode value for this object
       * @see java.lang.Object#hashCode
       */
      @Override public final int hashCode() {
        return Objects.hash(getPropertyId(), getBuildingId(), getFloorId());
      }
    };
  }

  /**
   * Groups entities by English long name in the order each name first appears; every list has at
   * least one entry, so get(0) below is always valid.
   */
  public static List<Poi> createPoiList(MetadataRepository.SearchResult searchResult) {
    LinkedHashMap<String,List<Cms.Entity>> poiMap = new LinkedHashMap<>();
    for (Cms.Entity curEntity : searchResult.entities) {
      // TODO: HACK! Need valid locale here
      String name = curEntity.longName.get("en");
      List<Cms.Entity> entities = poiMap.get(name);
      if (entities == null){
        entities = new ArrayList<>();
      }
      entities.add(curEntity);
      poiMap.put(name,entities);
    }
    List<Poi> res = new ArrayList<>();
    for (Map.Entry<String, List<Cms.Entity>> entitiesEntry : poiMap.entrySet()) {
      List<Cms.Entity> value = entitiesEntry.getValue();
      // TODO: HACK! Need valid locale here
      String name = value.get(0).longName.get("en");
      res.add(new Poi(name,value));
    }
    return res;
  }

  /**
   * coreApi must be a CalvitiaCoreApi or the cast throws. Each entity is looked up again in its
   * building data and grouped by that entity's English name.
   */
  public static List<Poi> createPoiList(Set<Cms.Entity> entities, CoreApi coreApi) {

    LinkedHashMap<String,List<Cms.Entity>> poiMap = new LinkedHashMap<>();

    for (Cms.Entity entity : entities) {
      Cms.Entity buildingEntity = null;
      try {
        final MetadataRepository repository = ((CalvitiaCoreApi) coreApi).getMetadataRepository();
        final CompletableFuture<Void> buildingLoadedFuture =
            repository.loadBuilding(
                entity.propertyId,
                entity.buildingId
            );

        // Given the load future along with the ids; a null result falls back to the original
        // entity.
        buildingEntity = repository.getEntity(
            Common.MapDataType.BUILDING,
            entity.propertyId,
            entity.buildingId,
            entity.entityId,
            buildingLoadedFuture
        );

      } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException e) {
        // service not ready; the original entity is used below
      }

      if(buildingEntity != null) {
        // TODO: HACK! Need valid locale here
        String name = buildingEntity.longName.get("en");
        List<Cms.Entity> entitiesInner = poiMap.get(name);
        if (entitiesInner == null){
          entitiesInner = new ArrayList<>();
        }
        entitiesInner.add(buildingEntity);
        poiMap.put(name,entitiesInner);
      } else {
        // TODO: HACK! Need valid locale here
        String name = entity.longName.get("en");
        List<Cms.Entity> entitiesInner = poiMap.get(name);
        if (entitiesInner == null){
          entitiesInner = new ArrayList<>();
        }
        entitiesInner.add(entity);
        poiMap.put(name,entitiesInner);
      }
    }

    List<Poi> res = new ArrayList<>();
    // As above, the Poi name is the first entity's English name, which is also the group key.
    for (Map.Entry<String, List<Cms.Entity>> entitiesEntry : poiMap.entrySet()) {
      List<Cms.Entity> value = entitiesEntry.getValue();
      // TODO: HACK! Need valid locale here
      String name = value.get(0).longName.get("en");
      res.add(new Poi(name,value));
    }

    return res;
  }
}
