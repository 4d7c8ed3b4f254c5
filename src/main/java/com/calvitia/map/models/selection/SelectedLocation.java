package com.calvitia.map.models.selection;

import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.PropertyData;
import com.calvitia.positioning.coreObjects.PropertyInfo;

/**
 * The property and building selected on the map. Ids are -1 while nothing is selected. The data
 * getters look the selection up in the core's caches on each call, so they return null until
 * that data is cached.
 */
public class SelectedLocation {

    private final CoreApi coreApi;
    // Written by the selection manager's thread, read from any thread.
    private volatile int propertyId = -1;
    private volatile int buildingId = -1;

    public SelectedLocation(CoreApi coreApi) {
        this.coreApi = coreApi;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public void setSelectedPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public void setSelectedBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    public boolean isPropertySelected() {
        return propertyId > 0;
    }

    public boolean isBuildingSelected() {
        return buildingId > 0;
    }

    /**
     * @return the cached data of the selected property, or null
     */
    public PropertyData getPropertyData() {
        return isPropertySelected() ? coreApi.propertyManager().getCached(propertyId) : null;
    }

    /**
     * @return the info of the selected property, or null
     */
    public PropertyInfo getPropertyInfo() {
        return isPropertySelected() ? coreApi.propertyManager().getInfo(propertyId) : null;
    }

    /**
     * @return the cached data of the selected building, or null
     */
    public BuildingData getBuildingData() {
        return isBuildingSelected() ? coreApi.buildingManager().getCachedBuildingData(buildingId) : null;
    }
}
