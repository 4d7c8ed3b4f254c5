/*
 * Holds the display data for one location row: the searched entity name, the building and floor
 * names, an optional distance from the user, the entity zone, and a live nearby-landmark name that
 * the rows observe.
 */
package com.calvitia.ui.map.explore;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.calvitia.positioning.coreObjects.EntityZone;

public class MultiLocationModel {

    private String searchEntityName;
    private String buildingName;
    private String floorName;
    /**
     * Starts with no value, so an observer receives nothing until a name is set.
     */
    private final MutableLiveData<String> nearbyLandmarkName = new MutableLiveData<>();
    /**
     * Null means unknown. Sorting and getNearestItem both treat it as farther away than any real
     * distance.
     */
    private Float distanceFromUser = null;
    private EntityZone entityZone;

    //region accessors
    public String getSearchEntityName() {
        return searchEntityName;
    }
    public void setSearchEntityName(String searchEntityName) {
        this.searchEntityName = searchEntityName;
    }
    public String getBuildingName() {
        return buildingName;
    }
    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }
    public String getFloorName() {
        return floorName;
    }
    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }
    public MutableLiveData<String> getNearByLandmarkName() {
        return nearbyLandmarkName;
    }
    private void postNearbyLandmarkName(String name) {
        nearbyLandmarkName.postValue(name);
    }
    /**
     * Can be called from any thread. The value is handed to the main looper and then posted, so
     * observers see it on the main thread after a delay, and a getValue right after this call
     * still returns the old value.
     */
    public void setNearByLandmarkName(String nearByLandmarkName) {
        new Handler(Looper.getMainLooper()).post(() -> postNearbyLandmarkName(nearByLandmarkName));
    }
    public Float getDistanceFromUser() {
        return distanceFromUser;
    }
    public void setDistanceFromUser(float distanceFromUser) {
        this.distanceFromUser = distanceFromUser;
    }
    public void setEntityZone(EntityZone entityZone) {
        this.entityZone = entityZone;
    }
    public EntityZone getEntityZone() {
        return entityZone;
    }
    //endregion


    @Override
    public String toString() {
        // Reads the landmark name's current value, which is null before the first posted name
        // arrives.
        return "MultiLocationModel{" +
                "searchEntityName='" + searchEntityName + '\'' +
                ", buildingName='" + buildingName + '\'' +
                ", floorName='" + floorName + '\'' +
                ", nearByLandmarkName='" + nearbyLandmarkName.getValue() + '\'' +
                ", distanceFromUserFuture='" + distanceFromUser + '\'' +
                ", entityZone=" + entityZone +
                '}';
    }
}
