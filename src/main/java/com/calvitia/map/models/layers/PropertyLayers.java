package com.calvitia.map.models.layers;

import android.content.Context;
import android.util.SparseArray;

import com.carto.core.MapRange;
import com.carto.layers.VectorElementEventListener;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.events.ICalvitiaVectorTileClicked;
import com.calvitia.map.views.MapViewAndBaseProjectionProvider;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.RoutingResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The layers of one property, added to the map view in drawing order: the property's own
 * entities, their overlays and icons, then the layers of every building of the property, then the
 * buildings' outdoor icons, the routes and the pins on top.
 */
public class PropertyLayers {
    private final int propertyId;
    private final CoreApi coreApi;
    private final MapViewAndBaseProjectionProvider mapProvider;
    private final VectorElementEventListener clickListener;
    private final ICalvitiaVectorTileClicked tileClickedListener;
    private boolean visible;

    private final VectorElementMapLayer entityLayer;
    private final VectorElementMapLayer overlayLayer;
    private final VectorElementMapLayer baseIconLayer;
    private final SparseArray<VectorElementMapLayer> iconLayers = new SparseArray<>();
    private final VectorElementMapLayer routingLayer;
    private final VectorElementMapLayer pinLayer;
    private final SparseArray<BuildingLayers> buildingLayers = new SparseArray<>();

    /**
     * The property's info must be known (from the property list), as it names the buildings whose
     * layers are made here.
     */
    public PropertyLayers(int propertyId, VectorElementEventListener clickListener, ICalvitiaVectorTileClicked tileClickedListener,
                          boolean visible, MapViewAndBaseProjectionProvider mapProvider, CalvitiaMapApi mapApi) {
        this.propertyId = propertyId;
        this.coreApi = mapApi.getCoreApi();
        this.mapProvider = mapProvider;
        this.clickListener = clickListener;
        this.tileClickedListener = tileClickedListener;
        this.visible = visible;

        String prefix = "p:" + propertyId;

        entityLayer = newBuilder(true)
                .setLayerName(prefix + "_entities")
                .build();
        overlayLayer = newBuilder(true)
                .useGeometrySimplifier(true)
                .setLayerName(prefix + "_overlay")
                .build();
        baseIconLayer = newBuilder(true)
                .setLayerName(prefix + "_icons")
                .build();

        Context context = ((CalvitiaCoreApi) coreApi).getAppContext();
        PropertyInfo propertyInfo = coreApi.propertyManager().getInfo(propertyId);
        if (propertyInfo != null) {
            for (BuildingInfo buildingInfo : propertyInfo.getBuildingInfos().values()) {
                buildingLayers.put(buildingInfo.getBuildingId(), new BuildingLayers(buildingInfo, clickListener,
                        tileClickedListener, visible, mapProvider, mapApi, context));
            }
        }

        for (int i = 0; i < buildingLayers.size(); i++) {
            getIconLayer(buildingLayers.keyAt(i));
        }

        routingLayer = newBuilder(false)
                .setLayerName(prefix + "_routing")
                .build();
        pinLayer = newBuilder(false)
                .setLayerName(prefix + "_pins")
                .build();

        for (MapLayer layer : getOwnLayers()) {
            layer.setClickEventListener(clickListener, tileClickedListener);
        }
    }

    /**
     * The property's layers show from zoom 3, far below the floor layers' zoom 14.
     */
    private VectorElementMapLayer.Builder newBuilder(boolean spatialIndex) {
        return new VectorElementMapLayer.Builder(coreApi, mapProvider)
                .setPropertyId(propertyId)
                .setMapRange(new MapRange(3.0f, FloorLayer.DEFAULT_MAX_MAP_RANGE))
                .useSpatialIndex(spatialIndex)
                .setVisible(visible);
    }

    /**
     * The property-level layers, without the buildings' floor layers.
     */
    private List<MapLayer> getOwnLayers() {
        List<MapLayer> layers = new ArrayList<>();
        layers.add(entityLayer);
        layers.add(overlayLayer);
        layers.add(baseIconLayer);
        synchronized (iconLayers) {
            for (int i = 0; i < iconLayers.size(); i++) {
                layers.add(iconLayers.valueAt(i));
            }
        }
        layers.add(routingLayer);
        layers.add(pinLayer);
        return layers;
    }

    /**
     * Null when the property has no such building.
     */
    public BuildingLayers getBuildingLayers(int buildingId) {
        synchronized (buildingLayers) {
            return buildingLayers.get(buildingId);
        }
    }

    public SparseArray<BuildingLayers> getBuildingLayersSparseArray() {
        return buildingLayers;
    }

    public MapLayer getEntityLayer() {
        return entityLayer;
    }

    public VectorElementMapLayer getOverlayLayer() {
        return overlayLayer;
    }

    /**
     * The icons drawn outdoors for a building (on its footprint). A building id of 0 or less means
     * the property's own icons, the base icon layer. A building's icon layer is made on first use.
     */
    public VectorElementMapLayer getIconLayer(int buildingId) {
        if (buildingId <= 0) {
            return baseIconLayer;
        }
        synchronized (iconLayers) {
            VectorElementMapLayer iconLayer = iconLayers.get(buildingId);
            if (iconLayer == null) {
                iconLayer = newBuilder(true)
                        .setBuildingId(buildingId)
                        .setLayerName("p:" + propertyId + "_b:" + buildingId + "_icons")
                        .build();
                iconLayer.setClickEventListener(clickListener, tileClickedListener);
                iconLayers.put(buildingId, iconLayer);
            }
            return iconLayer;
        }
    }

    public VectorElementMapLayer getBaseIconLayer() {
        return baseIconLayer;
    }

    public VectorElementMapLayer getRoutingLayer() {
        return routingLayer;
    }

    public VectorElementMapLayer getPinLayer() {
        return pinLayer;
    }

    public void clearRoutingLayer() {
        routingLayer.clear();
    }

    public void clearPinLayer() {
        pinLayer.clear();
    }

    /**
     * Empties the property-level layers, so the property can be plotted again. The buildings'
     * layers are left as they are.
     */
    public void clear() {
        for (MapLayer layer : getOwnLayers()) {
            layer.clear();
        }
    }

    /**
     * A new route shows the property's routing layer; a null response (no route any more) empties
     * it.
     */
    public void onRoutingResponse(RoutingResponse response) {
        if (response == null) {
            routingLayer.clear();
        } else {
            routingLayer.setVisible(true);
        }
    }

    /**
     * Passes the selection to every layer of the property and its buildings, so that selecting an
     * entity anywhere clears the selection shown elsewhere.
     */
    public void handleEntitySelection(Entity entity, boolean selected) {
        for (MapLayer layer : getOwnLayers()) {
            layer.handleEntitySelection(entity, selected);
        }
        synchronized (buildingLayers) {
            for (int i = 0; i < buildingLayers.size(); i++) {
                buildingLayers.valueAt(i).handleEntitySelection(entity, selected);
            }
        }
    }

    /**
     * Shows the current floor of the buildings on screen. The floor layers have their own zoom
     * range, so the zoom needs no handling of its own here.
     */
    public void handleZoom(HashSet<Integer> onScreenBuildingIds, int closestBuildingId, float zoom, boolean isVisible) {
        synchronized (buildingLayers) {
            for (Integer buildingId : onScreenBuildingIds) {
                BuildingLayers layers = buildingId != null ? buildingLayers.get(buildingId) : null;
                if (layers != null) {
                    layers.setShown(isVisible);
                }
            }
        }
    }

    /**
     * A building of this property that shows no floor yet shows the user's floor.
     */
    public void onPositionChanged(Position position) {
        if (position == null || position.getPropertyId() != propertyId) {
            return;
        }
        BuildingLayers layers = getBuildingLayers(position.getBuildingId());
        if (layers != null && layers.getCurFloorLayer() == null) {
            layers.setVisible(position.getFloorId());
        }
    }

    public void setVisible(boolean isVisible) {
        visible = isVisible;
        for (MapLayer layer : getOwnLayers()) {
            layer.setVisible(isVisible);
        }
        synchronized (buildingLayers) {
            for (int i = 0; i < buildingLayers.size(); i++) {
                buildingLayers.valueAt(i).setShown(isVisible);
            }
        }
    }

    public void refreshAllText() {
        for (MapLayer layer : getOwnLayers()) {
            layer.refreshAllText();
        }
        synchronized (buildingLayers) {
            for (int i = 0; i < buildingLayers.size(); i++) {
                buildingLayers.valueAt(i).refreshAllText();
            }
        }
    }

    public void applyStyle(int styleId) {
        for (MapLayer layer : getOwnLayers()) {
            layer.applyStyle(styleId);
        }
        synchronized (buildingLayers) {
            for (int i = 0; i < buildingLayers.size(); i++) {
                buildingLayers.valueAt(i).applyStyle(styleId);
            }
        }
    }

    public void applyMapPerspective(int perspective) {
        for (MapLayer layer : getOwnLayers()) {
            layer.applyMapPerspective(perspective);
        }
        synchronized (buildingLayers) {
            for (int i = 0; i < buildingLayers.size(); i++) {
                buildingLayers.valueAt(i).applyMapPerspective(perspective);
            }
        }
    }

    public void onDestroy() {
        for (MapLayer layer : getOwnLayers()) {
            layer.onDestroy();
        }
        synchronized (iconLayers) {
            iconLayers.clear();
        }
        synchronized (buildingLayers) {
            for (int i = 0; i < buildingLayers.size(); i++) {
                buildingLayers.valueAt(i).onDestroy();
            }
            buildingLayers.clear();
        }
    }
}
