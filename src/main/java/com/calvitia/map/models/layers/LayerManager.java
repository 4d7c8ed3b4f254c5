/*
 * Tracks layer groups per property, keyed by property id. A building-to-property index lets
 * building layers be found by building id alone. There is also a single shared vector layer named
 * "top-layer". addPropertyLayer creates a group at most once per id, records each of its buildings
 * in the index and raises the top layer above it. deletePropertyLayers removes those index entries
 * and the group. Style, perspective and text refresh are sent to every group. The two maps are
 * guarded by the propertyLayers monitor. topLayer is created lazily and stays null while the main
 * map fragment is unavailable.
 */
package com.calvitia.map.models.layers;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.carto.core.MapRange;
import com.carto.layers.VectorElementEventListener;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.events.ICalvitiaVectorTileClicked;
import com.calvitia.map.views.MainMapFragment;
import com.calvitia.map.views.MapViewAndBaseProjectionProvider;

import javax.annotation.Nonnull;

public class LayerManager {
    private final SparseArray<PropertyLayers> propertyLayers;
    /**
     * Maps each building id to the property id whose group holds it. Entries are added in
     * addPropertyLayer and removed in deletePropertyLayers.
     */
    private final SparseIntArray buildingToPropertyIds;
    /**
     * The layer kept above all property layers. It is null until first created or after onDestroy.
     */
    private VectorElementMapLayer topLayer;
    private final CalvitiaMapApi mapApi;

    public LayerManager(@Nonnull CalvitiaMapApi mapApi) {
        this.propertyLayers = new SparseArray<>();
        this.buildingToPropertyIds = new SparseIntArray();
        this.mapApi = mapApi;
    }

    /**
     * Returns null when there is no main map fragment. Its zoom range starts at 3, below the floor
     * layers' 14, so it stays visible further out.
     */
    private VectorElementMapLayer createTopLayer() {
        MainMapFragment mapFragment = mapApi.getCalvitiaMapManager().getMainMapFragment();

        if (mapFragment == null) {
            return null;
        }

        return new VectorElementMapLayer.Builder(mapApi.getCoreApi(), mapFragment)
                .setMapRange(new MapRange(3.0F, FloorLayer.DEFAULT_MAX_MAP_RANGE))
                .useSpatialIndex(false)
                .useGeometrySimplifier(false)
                .setLayerPlacement(2)
                .setLayerName("top-layer").build();
    }

    /**
     * Every group is destroyed before the map is cleared. The top layer is destroyed and nulled,
     * so a later getTopLayer call builds a new one.
     */
    public void onDestroy() {
        synchronized (propertyLayers) {
            for (int i = 0; i < propertyLayers.size(); i++) {
                PropertyLayers layers = propertyLayers.valueAt(i);
                layers.onDestroy();
            }
            propertyLayers.clear();

            if (topLayer != null) {
                topLayer.onDestroy();
                topLayer = null;
            }

            buildingToPropertyIds.clear();
        }
    }

    /**
     * Get the top layer, creating it if it is not initialized.
     *
     * @return top map layer, or null if the main map fragment is not available
     */
    public VectorElementMapLayer getTopLayer() {
        // Creation is retried on each call while topLayer is null, so a missing fragment only
        // delays creation.
        if (topLayer == null) {
            topLayer = createTopLayer();
        }
        return topLayer;
    }

    public BuildingLayers getBuildingLayers(int buildingId) {
        BuildingLayers buildingLayers;
        synchronized (propertyLayers) {
            // An unknown building id gives 0 from SparseIntArray.get. The result is null unless a
            // property group is stored under key 0.
            int propertyId = buildingToPropertyIds.get(buildingId);
            PropertyLayers propertyLayer = propertyLayers.get(propertyId);
            if (propertyLayer != null) {
                buildingLayers = propertyLayer.getBuildingLayers(buildingId);
            } else {
                buildingLayers = null;
            }
        }

        return buildingLayers;
    }

    public PropertyLayers getPropertyLayer(int propertyId) {
        synchronized (propertyLayers) {
            return propertyLayers.get(propertyId);
        }
    }

    /**
     * Does nothing if the property id already has a group, so repeated calls keep the first
     * listeners. The mapApi argument goes to the new group, not the field.
     */
    public void addPropertyLayer(int propertyId, VectorElementEventListener clickListener, ICalvitiaVectorTileClicked indoorClickListeners, MapViewAndBaseProjectionProvider mapMgr, CalvitiaMapApi mapApi) {
        synchronized (propertyLayers) {
            Integer integer = propertyId;
            PropertyLayers propertyLayer = propertyLayers.get(propertyId);
            if (propertyLayer == null) {
                propertyLayer = new PropertyLayers(propertyId, clickListener, indoorClickListeners, true, mapMgr, mapApi);
                propertyLayers.put(propertyId, propertyLayer);
                // Index entries are filled from the buildings the new group holds at construction.
                // Buildings added to it later are not indexed here.
                SparseArray<BuildingLayers> buildingLayers = propertyLayer.getBuildingLayersSparseArray();
                for (int i = 0; i < buildingLayers.size(); i++) {
                    int key = buildingLayers.keyAt(i);
                    buildingToPropertyIds.put(key, propertyId);
                }
                /* this ensures the correct drawing order for the property layers */
                if (topLayer == null) {
                    topLayer = createTopLayer();
                }
                if (topLayer != null) {
                    // Runs after each new group is added, so the top layer is raised above the
                    // group's layers.
                    topLayer.moveLayerToTop();
                }
            }
        }
    }

    public void deletePropertyLayers(int propertyId) {
        synchronized (propertyLayers) {
            PropertyLayers propertyLayer = propertyLayers.get(propertyId);
            if (propertyLayer != null) {
                SparseArray<BuildingLayers> buildingLayers = propertyLayer.getBuildingLayersSparseArray();
                for (int i = 0; i < buildingLayers.size(); i++) {
                    int buildingId = buildingLayers.keyAt(i);
                    BuildingLayers layer = buildingLayers.valueAt(i);
                    // Index entries are removed by position only when present, and each building's
                    // layers are taken off the map before the group's array and the group are
                    // cleared.
                    int idx = buildingToPropertyIds.indexOfKey(buildingId);
                    if (idx >= 0) {
                        buildingToPropertyIds.removeAt(idx);
                    }
                    layer.deleteFromMap();
                }
                buildingLayers.clear();
                propertyLayer.clear();
            }
            // Runs even when no group existed. Removing a missing key from a SparseArray leaves it
            // unchanged.
            propertyLayers.remove(propertyId);
        }
    }

    /**
     * Despite the name, this only tells each property group to refresh its text; styles are
     * reapplied through applyMapStyle.
     */
    public void refreshAllStyles() {
        synchronized (propertyLayers) {
            for (int i = 0; i < propertyLayers.size(); i++) {
                PropertyLayers layers = propertyLayers.valueAt(i);
                if (layers != null) {
                    layers.refreshAllText();
                }
            }
        }
    }

    public void applyMapStyle(int mapStyle) {
        synchronized (propertyLayers) {
            for (int i = 0; i < propertyLayers.size(); i++) {
                PropertyLayers layers = propertyLayers.valueAt(i);
                if (layers != null) {
                    layers.applyStyle(mapStyle);
                }
            }
        }
    }

    public void applyMapPerspective(int mapPerspective) {
        synchronized (propertyLayers) {
            for (int i = 0; i < propertyLayers.size(); i++) {
                PropertyLayers layers = propertyLayers.valueAt(i);
                if (layers != null) {
                    layers.applyMapPerspective(mapPerspective);
                }
            }
        }
    }
}
