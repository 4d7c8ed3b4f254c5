package com.calvitia.map.models.layers;

import android.content.Context;
import android.util.SparseArray;

import com.carto.layers.VectorElementEventListener;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.events.ICalvitiaVectorTileClicked;
import com.calvitia.map.views.MapViewAndBaseProjectionProvider;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.FloorInfo;

/**
 * The layers of one building: a FloorLayer per floor, of which only the current floor is shown.
 * The current floor starts as the building's default floor.
 */
public class BuildingLayers {
    private final int buildingId;
    private final SparseArray<FloorLayer> floorLayers = new SparseArray<>();
    private Integer currentFloorId = null;

    /**
     * Builds the floor layers, lowest floor first. Each floor's CartoCSS layer gets its own style
     * package, since a layer deletes its package when destroyed.
     */
    BuildingLayers(BuildingInfo buildingInfo, VectorElementEventListener clickListener,
                   ICalvitiaVectorTileClicked indoorClickListener, boolean isVisible,
                   MapViewAndBaseProjectionProvider mapProvider, CalvitiaMapApi mapApi, Context context) {
        this.buildingId = buildingInfo.getBuildingId();

        FloorInfo defaultFloor = buildingInfo.getDefaultFloor();
        if (defaultFloor != null) {
            currentFloorId = defaultFloor.getFloorId();
        }

        synchronized (floorLayers) {
            for (FloorInfo floorInfo : buildingInfo.getOrderedFloorInfos()) {
                boolean isCurrent = currentFloorId != null && currentFloorId == floorInfo.getFloorId();
                FloorLayer floorLayer = new FloorLayer(buildingId, new FloorVars(floorInfo), clickListener,
                        indoorClickListener, isVisible && isCurrent, mapProvider, mapApi,
                        ZippedAssetPackageHelper.loadAssetPackageHolder(context));
                floorLayers.put(floorInfo.getFloorId(), floorLayer);
            }
        }
    }

    /**
     * Null when the building has no such floor.
     */
    public FloorLayer getFloorLayer(int floorId) {
        synchronized (floorLayers) {
            return floorLayers.get(floorId);
        }
    }

    /**
     * The layer of the floor shown now; null when the building has no current floor.
     */
    public FloorLayer getCurFloorLayer() {
        Integer floorId = currentFloorId;
        return floorId != null ? getFloorLayer(floorId) : null;
    }

    /**
     * Null when the building has no current floor.
     */
    public Integer getCurrentFloorId() {
        return currentFloorId;
    }

    public SparseArray<FloorLayer> getFloorLayers() {
        return floorLayers;
    }

    /**
     * Makes floorId the current floor and shows it; every other floor is hidden. An unknown floor
     * id changes nothing.
     */
    public void setVisible(int floorId) {
        synchronized (floorLayers) {
            FloorLayer shown = floorLayers.get(floorId);
            if (shown == null) {
                return;
            }
            currentFloorId = floorId;
            for (int i = 0; i < floorLayers.size(); i++) {
                FloorLayer floorLayer = floorLayers.valueAt(i);
                if (floorLayer != shown) {
                    floorLayer.setVisible(false);
                }
            }
            shown.setVisible(true);
            shown.setOpacity(1f);
        }
    }

    /**
     * Same as setVisible(floorId): the building shows floorId from now on.
     */
    public void switchFloor(int floorId) {
        setVisible(floorId);
    }

    /**
     * Shows or hides the building, that is its current floor; the other floors stay hidden.
     */
    void setShown(boolean isVisible) {
        FloorLayer current = getCurFloorLayer();
        if (current != null) {
            current.setVisible(isVisible);
        }
    }

    /**
     * Takes every floor's drawing off the map. The layers stay, so the building can be drawn again
     * into them.
     */
    public void deleteFromMap() {
        synchronized (floorLayers) {
            for (int i = 0; i < floorLayers.size(); i++) {
                floorLayers.valueAt(i).removeFromMap();
            }
        }
    }

    public void clearRoutingLayers() {
        synchronized (floorLayers) {
            for (int i = 0; i < floorLayers.size(); i++) {
                floorLayers.valueAt(i).clearRoutingLayer();
            }
        }
    }

    public void clearOverlayLayers() {
        synchronized (floorLayers) {
            for (int i = 0; i < floorLayers.size(); i++) {
                floorLayers.valueAt(i).clearOverlayLayer();
            }
        }
    }

    public void clearPinLayers() {
        synchronized (floorLayers) {
            for (int i = 0; i < floorLayers.size(); i++) {
                floorLayers.valueAt(i).clearPinLayer();
            }
        }
    }

    void applyStyle(int styleId) {
        synchronized (floorLayers) {
            for (int i = 0; i < floorLayers.size(); i++) {
                floorLayers.valueAt(i).applyStyle(styleId);
            }
        }
    }

    void applyMapPerspective(int perspective) {
        synchronized (floorLayers) {
            for (int i = 0; i < floorLayers.size(); i++) {
                floorLayers.valueAt(i).applyMapPerspective(perspective);
            }
        }
    }

    void refreshAllText() {
        synchronized (floorLayers) {
            for (int i = 0; i < floorLayers.size(); i++) {
                floorLayers.valueAt(i).refreshAllText();
            }
        }
    }

    /**
     * Every floor hears of it, so a selection on one floor clears the selection shown on the
     * others.
     */
    void handleEntitySelection(Entity entity, boolean selected) {
        synchronized (floorLayers) {
            for (int i = 0; i < floorLayers.size(); i++) {
                floorLayers.valueAt(i).handleEntitySelection(entity, selected);
            }
        }
    }

    void onDestroy() {
        synchronized (floorLayers) {
            for (int i = 0; i < floorLayers.size(); i++) {
                floorLayers.valueAt(i).onDestroy();
            }
            floorLayers.clear();
        }
        currentFloorId = null;
    }
}
