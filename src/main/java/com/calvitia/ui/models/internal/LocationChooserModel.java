/*
 * Copies the property, building, floor and entity ids out of an EntityZone into final fields at
 * construction, so they cannot change later. The entity name is given at construction, while the
 * category name is set afterwards.
 */
package com.calvitia.ui.models.internal;

import com.calvitia.positioning.coreObjects.EntityZone;

public class LocationChooserModel {
    private final int entityId;
    private final int propertyId;
    private final int buildingId;
    private final int floorId;
    public  String categoryName;
    public  String entityName;

    public LocationChooserModel(String entityName, EntityZone entityZone) {
      this.entityName = entityName;
      propertyId = entityZone.getPropertyId();
      buildingId = entityZone.getBuildingId();
      floorId = entityZone.getFloorId();
      entityId = entityZone.getEntityId();
    }

    public String getEntityName() {
        return entityName;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getFloorId() {
        return floorId;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public int getEntityId() {
        return entityId;
    }

    /**
     * categoryName is not set by the constructor, so getCategoryName returns null until this is
     * called.
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
