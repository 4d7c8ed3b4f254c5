package com.calvitia.map;

import com.calvitia.positioning.coreObjects.Entity;

/**
 * Told when the property, building, floor or entity selected on the map changes.
 * Registered through {@link MapApi.DataSources#addMapSelectionChangeListener}.
 */
public interface MapSelectionChangeListener {

    /**
     * @param propertyId         the newly selected property, -1 when none
     * @param previousPropertyId the property selected before
     */
    void onPropertySelectionChange(int propertyId, int previousPropertyId);

    /**
     * @param propertyId         the property of the selected building
     * @param buildingId         the newly selected building, -1 when none
     * @param previousBuildingId the building selected before
     */
    void onBuildingSelectionChange(int propertyId, int buildingId, int previousBuildingId);

    /**
     * @param propertyId the property of the building
     * @param buildingId the building whose shown floor changed
     * @param floorId    the floor now shown
     */
    void onFloorSelectionChange(int propertyId, int buildingId, int floorId);

    /**
     * @param entity the newly selected entity, or null when the selection was cleared
     */
    void onEntitySelectionChange(Entity entity);
}
