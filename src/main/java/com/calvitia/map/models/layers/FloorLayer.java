/*
 * Builds and owns the map layers for one floor of one building. These are a CartoCSS entity layer
 * and five vector-element layers (overlay, icons, routing, pins, plotting), created in a fixed
 * order by the constructor and kept in mLayers. Bulk operations such as style, perspective,
 * visibility, click listeners, selection, highlights and text refresh loop over mLayers while
 * holding its monitor. Per-layer helpers use the typed fields and do nothing when a field is null.
 * onDestroy destroys and drops every layer and nulls those fields, after which the helpers are
 * no-ops.
 */
package com.calvitia.map.models.layers;

import com.carto.core.MapRange;
import com.carto.layers.VectorElementEventListener;
import com.carto.vectorelements.VectorElement;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.MapDataManager;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.events.ICalvitiaVectorTileClicked;
import com.calvitia.map.views.MapViewAndBaseProjectionProvider;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.Entity;

import java.util.ArrayList;
import java.util.List;

public class FloorLayer {
    /**
     * Zoom bounds shared by every layer built here, from 14 to 25. LayerManager's top layer reuses
     * the maximum.
     */
    public static final short DEFAULT_MAX_MAP_RANGE = 25;
    public static final short DEFAULT_MIN_MAP_RANGE = 14;
    /**
     * Both ids stay -1 only until the constructor runs, which sets them before any layer is built.
     */
    private int mPropertyId = -1;
    private int mBuildingId = -1;
    private final FloorVars mFloorVars;
    private final List<MapLayer> mLayers = new ArrayList<>();
    /**
     * Set only by finishDrawing and never reset in this class, including by clearAllLayers or
     * onDestroy.
     */
    private boolean mIsDrawn = false;
    /**
     * The following are default layers available in indoor
     */
    private CartoCssMapLayer mEntityLayer;
    private VectorElementMapLayer mOverlayLayer;
    private VectorElementMapLayer mIconLayer;
    private VectorElementMapLayer mRoutingLayer;
    private VectorElementMapLayer mPlottingLayer;
    private VectorElementMapLayer mPinLayer;
    private final CalvitiaMapApi mapApi;
    private final CoreApi coreApi;

    /**
     * Indoor constructor
     *
     * @param bid                   building id
     * @param fv                    floor vars to draw
     * @param clickListener         what listens for clicks (normal clicks)
     * @param indoorClickListeners  what listens for clicks (entity clicks)
     * @param isVisible             given visibility state
     */
    FloorLayer(int bid, FloorVars fv, VectorElementEventListener clickListener,
               ICalvitiaVectorTileClicked indoorClickListeners, boolean isVisible,
               MapViewAndBaseProjectionProvider mapMgr, CalvitiaMapApi mapApi, ZippedAssetPackageHelper.AssetPackageHolder packageConfig) {
        // The property id is resolved from the building id through the MapDataManager singleton,
        // and it is passed to every layer builder.
        mPropertyId = MapDataManager.getInstance().getPropertyIdByBuildingId(bid);
        mBuildingId = bid;
        mFloorVars = fv;
        fv.getFloorId();
        this.mapApi = mapApi;
        this.coreApi = mapApi.getCoreApi();
        // Layers must be built before listeners are attached: setIndoorClickListeners walks
        // mLayers, so reversing these two calls would attach listeners to an empty list.
        setLayers(mapMgr, isVisible, packageConfig);
        setIndoorClickListeners(clickListener, indoorClickListeners);
    }

    void applyStyle(int styleId) {
        synchronized (mLayers) {
            for (MapLayer layer : mLayers) {
                layer.applyStyle(styleId);
            }
        }
    }

    void applyMapPerspective(int perspective) {
        synchronized (mLayers) {
            for (MapLayer layer : mLayers) {
                layer.applyMapPerspective(perspective);
            }
        }
    }

    // the indoor map layers need to be setup in order
    private void setLayers(MapViewAndBaseProjectionProvider mapMgr, boolean isVisible, ZippedAssetPackageHelper.AssetPackageHolder packageConfig) {
        synchronized (mLayers) {
            // Clearing first lets a repeated call rebuild the list instead of appending a second
            // set of layers.
            mLayers.clear();
            MapRange range = new MapRange(DEFAULT_MIN_MAP_RANGE, DEFAULT_MAX_MAP_RANGE);

            // ENTITIES
            String entityName = "b:" + mBuildingId + "_f:" + getFloorId() + "_entities";
            // The entity layer is added first, so it is index 0 for getLayer. The final order is
            // entity 0, overlay 1, icons 2, routing 3, pins 4, plotting 5.
            mEntityLayer = new CartoCssMapLayer.Builder(coreApi, mapMgr, packageConfig, range)
                    .setPropertyId(mPropertyId)
                    .setBuildingId(mBuildingId)
                    .setFloorId(mFloorVars.getFloorId())
                    .setLayerName(entityName)
                    .build(isVisible);
            mLayers.add(mEntityLayer);

            // vector element layers
            VectorElementMapLayer.Builder spatialIndexBuilder = new VectorElementMapLayer.Builder(coreApi, mapMgr)
                    .setPropertyId(mPropertyId)
                    .setBuildingId(mBuildingId)
                    .setFloorId(mFloorVars.getFloorId())
                    .setMapRange(range)
                    .useSpatialIndex(true)
                    .setVisible(isVisible);
            // A second builder without a spatial index is shared by the routing, pin and plotting
            // layers, which differ only by name.
            VectorElementMapLayer.Builder nonspatialIndexBuilder = new VectorElementMapLayer.Builder(coreApi, mapMgr)
                    .setPropertyId(mPropertyId)
                    .setBuildingId(mBuildingId)
                    .setFloorId(mFloorVars.getFloorId())
                    .setMapRange(range)
                    .setVisible(isVisible);

            // OVERLAY
            String overlayName = "b:" + mBuildingId + "_f:" + getFloorId() + "_overlay";
            // Geometry simplification is on only for the overlay layer.
            spatialIndexBuilder.useGeometrySimplifier(true);
            mOverlayLayer = spatialIndexBuilder.setLayerName(overlayName).build();
            mLayers.add(mOverlayLayer);

            // ICONS
            String iconName = "b:" + mBuildingId + "_f:" + getFloorId() + "_icons";
            // Simplification must be switched back off here, because the shared builder still has
            // it enabled from the overlay build.
            spatialIndexBuilder.useGeometrySimplifier(false);
            mIconLayer = spatialIndexBuilder.setLayerName(iconName).build();
            mLayers.add(mIconLayer);

            // ROUTING
            String routingName = "b:" + mBuildingId + "_f:" + getFloorId() + "_routing";
            mRoutingLayer = nonspatialIndexBuilder.setLayerName(routingName).build();
            mLayers.add(mRoutingLayer);

            // PINS
            String pinName = "b:" + mBuildingId + "_f:" + getFloorId() + "_pins";
            mPinLayer = nonspatialIndexBuilder.setLayerName(pinName).build();
            mLayers.add(mPinLayer);

            // PLOTTING
            String plottingName = "b:" + mBuildingId + "_f:" + getFloorId() + "_plotting";
            mPlottingLayer = nonspatialIndexBuilder.setLayerName(plottingName).build();
            mLayers.add(mPlottingLayer);
        }
    }

    /**
     * Add indoor click listeners
     *
     * @param clickListener        base level
     * @param indoorClickListener  helper level
     */
    private void setIndoorClickListeners(VectorElementEventListener clickListener, ICalvitiaVectorTileClicked indoorClickListener) {
        synchronized (mLayers) {
            for (MapLayer layer : mLayers) {
                layer.setClickEventListener(clickListener, indoorClickListener);
            }
        }
    }

    /**
     * Reports true as soon as any layer reports null. An empty list, as after onDestroy, gives
     * false.
     */
    public boolean isNull() {
        synchronized (mLayers) {
            for (MapLayer layer : mLayers) {
                if (layer.isNull()) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setVisible(boolean isVisible) {
        synchronized (mLayers) {
            for (MapLayer layer : mLayers) {
                // Layers reporting null are skipped, so one broken layer does not stop the rest
                // from changing visibility.
                if (!layer.isNull()) {
                    layer.setVisible(isVisible);
                }
            }
        }
    }

    /**
     * Unlike setVisible, opacity is passed to every layer without checking isNull.
     */
    public void setOpacity(float opacity) {
        synchronized (mLayers) {
            for (int i = 0; i < mLayers.size(); i++) {
                mLayers.get(i).setOpacity(opacity);
            }
        }
    }

    public FloorVars getFloorVars() {
        if (mFloorVars == null) {
            Logger.wtf("getFloorVars: Getting floor vars, but it is null. Not possible.");
            return null;
        }

        return mFloorVars;
    }

    /**
     * Returns -1 when no floor vars are held. This method also supplies the floor part of every
     * layer name built in setLayers.
     */
    public int getFloorId() {
        if (mFloorVars != null) {
            return mFloorVars.getFloorId();
        }
        return -1;
    }

    // layer management
    public List<MapLayer> getLayers() {
        // Returns the internal list itself, not a copy. This class's own methods hold its monitor
        // while walking it.
        return mLayers;
    }

    public MapLayer getLayer(int idx) {
        // An index outside 0 to size-1 returns null instead of throwing. After onDestroy every
        // index gives null.
        if (idx >= 0 && idx < mLayers.size()) {
            return mLayers.get(idx);
        }
        return null;
    }

    public void removeFromMap() {
        for (MapLayer layer : mLayers) {
            layer.removeFromMap();
        }
    }

    public void clearAllLayers() {
        for (MapLayer layer : mLayers) {
            layer.clear();
        }
    }

    public void clearOverlayLayer() {
        if (mOverlayLayer != null) {
            mOverlayLayer.clear();
        }
    }

    public void finishDrawing() {
        mIsDrawn = true;
    }

    public boolean isDrawn() {
        return mIsDrawn;
    }

    // entity layer
    public boolean clearEntityLayer() {
        // Returns true only when an entity layer existed and was cleared, and false after
        // onDestroy.
        if (mEntityLayer != null) {
            mEntityLayer.clear();
            return true;
        }

        return false;
    }

    public boolean setEntityLayerVisibility(boolean visible) {
        if (mEntityLayer != null) {
            // The returned value is true whether or not an entity layer exists.
            mEntityLayer.setVisible(visible);
        }
        return true;
    }

    public CartoCssMapLayer getEntityLayer() {
        return mEntityLayer;
    }

    // icon layer
    public boolean clearIconLayer() {
        // Returns false when the icon layer existed and was cleared, and true when there was no
        // icon layer.
        if (mIconLayer != null) {
            mIconLayer.clear();
        } else {
            return true;
        }
        return false;
    }

    public void setIconLayerVisibility(boolean visible) {
        if (mIconLayer != null) {
            mIconLayer.setVisible(visible);
        }
    }

    public VectorElementMapLayer getIconLayer() {
        return mIconLayer;
    }

    // routing layer
    public void clearRoutingLayer() {
        if (mRoutingLayer != null) {
            mRoutingLayer.clear();
        }
    }

    public void setRoutingLayerVisibility(boolean visible) {
        if (mRoutingLayer != null) {
            mRoutingLayer.setVisible(visible);
        }
    }

    public VectorElementMapLayer getRoutingLayer() {
        return mRoutingLayer;
    }

    // plotting layer
    public boolean removeFromPlottingLayer(VectorElement ve) {
        if (mPlottingLayer != null) {
            // Passes on the plotting layer's own removal result. It is false when that layer is
            // absent.
            return mPlottingLayer.remove(ve);
        }
        return false;
    }

    public void addToPlottingLayer(VectorElement ve) {
        if (mPlottingLayer != null) {
            mPlottingLayer.add(ve);
        }
    }

    public VectorElementMapLayer getPlottingLayer() {
        return mPlottingLayer;
    }

    public void clearPlottingLayer() {
        if (mPlottingLayer != null) {
            mPlottingLayer.clear();
        }
    }

    public void setPlottingLayerVisibility(boolean visibility) {
        if (mPlottingLayer != null) {
            mPlottingLayer.setVisible(visibility);
        }
    }

    // pin layer
    public VectorElementMapLayer getPinLayer() {
        return mPinLayer;
    }

    public boolean addToPinLayer(VectorElement ve) {
        if (mPinLayer != null) {
            // Passes on the pin layer's add result, or false when no pin layer exists.
            return mPinLayer.add(ve);
        }
        return false;
    }

    public void clearPinLayer() {
        if (mPinLayer != null) {
            mPinLayer.clear();
        }
    }

    // overlay layer
    public VectorElementMapLayer getOverlayLayer() {
        return mOverlayLayer;
    }

    public float getZ() {
        if (mFloorVars != null) {
            // Floor height comes from the floor vars. It is 0 when none are held.
            return mFloorVars.getZ();
        }
        return 0f;
    }

    public void handleEntitySelection(Entity object, boolean selected) {
        // Only entities whose map data type is BUILDING are passed to the layers. Any other type
        // returns without touching them.
        if (object.getMapDataType() != Common.MapDataType.BUILDING) {
            return;
        }
        synchronized (mLayers) {
            for (MapLayer layer : mLayers) {
                layer.handleEntitySelection(object, selected);
            }
        }
    }

    public void highlightEntity(Entity entity, String color) {
        if (entity.getMapDataType() != Common.MapDataType.BUILDING) {
            return;
        }
        synchronized (mLayers) {
            for (MapLayer layer : mLayers) {
                // Highlights go only to CartoCSS layers. Among the layers built in setLayers, only
                // the entity layer is of that type.
                if (layer instanceof CartoCssMapLayer) {
                    ((CartoCssMapLayer) layer).highlightEntity(entity, color);
                }
            }
        }
    }

    public void removeAllEntityHighlights() {
        synchronized (mLayers) {
            for (MapLayer layer : mLayers) {
                if (layer instanceof CartoCssMapLayer) {
                    ((CartoCssMapLayer) layer).removeAllEntityHighlights();
                }
            }
        }
    }

    public void removeEntityHighlightsByColor(String color) {
        synchronized (mLayers) {
            for (MapLayer layer : mLayers) {
                if (layer instanceof CartoCssMapLayer) {
                    ((CartoCssMapLayer) layer).removeEntityHighlightsByColor(color);
                }
            }
        }
    }

    public void removeEntitiesHighlight(List<Entity> entities) {
        // If any entity in the list is not BUILDING, the whole call is dropped and none are
        // un-highlighted. An empty list passes the check and is forwarded.
        if (entities.stream().anyMatch(entity -> entity.getMapDataType() != Common.MapDataType.BUILDING)) {
            return;
        }
        synchronized (mLayers) {
            for (MapLayer layer : mLayers) {
                if (layer instanceof CartoCssMapLayer) {
                    ((CartoCssMapLayer) layer).removeEntitiesHighlight(entities);
                }
            }
        }
    }

    public void removeEntityHighlight(Entity entity) {
        if (entity.getMapDataType() != Common.MapDataType.BUILDING) {
            return;
        }
        synchronized (mLayers) {
            for (MapLayer layer : mLayers) {
                if (layer instanceof CartoCssMapLayer) {
                    ((CartoCssMapLayer) layer).removeEntityHighlight(entity);
                }
            }
        }
    }

    // refresh
    void refreshAllText() {
        synchronized (mLayers) {
            for (MapLayer layer : mLayers) {
                layer.refreshAllText();
            }
        }
    }

    public void onDestroy() {
        synchronized (mLayers) {
            // Each layer is destroyed before the list is cleared. The typed fields are nulled
            // afterwards, so later per-layer calls become no-ops instead of reaching destroyed
            // layers.
            mLayers.forEach(MapLayer::onDestroy);
            mLayers.clear();
        }
        mEntityLayer = null;
        mOverlayLayer = null;
        mIconLayer = null;
        mRoutingLayer = null;
        mPlottingLayer = null;
        mPinLayer = null;
    }

}
