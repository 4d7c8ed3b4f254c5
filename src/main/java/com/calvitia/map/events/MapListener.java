/*
 * Receives map engine camera and touch events and forwards most of them to one registered custom
 * listener. On each camera move it copies zoom, rotation, tilt and perspective into atomic fields,
 * and at most once per 200 ms it hands the status and focus position to a single-thread executor.
 * That background pass finds properties whose bounds intersect the visible bounds and the
 * buildings local to them, and picks a focus property and building nearest the focus point. It
 * then flips ground-oriented markers after a rotation change, may re-apply overlay settings after
 * a zoom step or visibility change, and notifies on-screen listeners. onDestroy stops the executor
 * and the overlay processor; a later move creates a new executor, but overlay settings are then
 * skipped because the processor is null.
 */
package com.calvitia.map.events;

import android.os.Handler;
import android.os.Looper;

import com.carto.styles.BillboardOrientation;
import com.carto.ui.MapClickInfo;
import com.carto.ui.MapEventListener;
import com.carto.ui.MapInteractionInfo;
import com.carto.vectorelements.Marker;
import com.carto.vectorelements.VectorElement;
import com.carto.vectorelements.VectorElementVector;
import com.google.common.util.concurrent.AtomicDouble;
import com.calvitia.corepositioning.cppObjects.swig.IMercatorPolygon;
import com.calvitia.corepositioning.cppObjects.swig.IntHashSet;
import com.calvitia.corepositioning.cppObjects.swig.IntHashSetIterator;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.map_overlay.DynamicMapOverlaySettingProcessor;
import com.calvitia.map.models.interfaces.OnScreenPropertiesAndBuildingsListener;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.FloorLayer;
import com.calvitia.map.models.layers.PropertyLayers;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.map.views.MainMapFragment;
import com.calvitia.map.views.MapParams;
import com.calvitia.map.views.CalvitiaMapBounds;
import com.calvitia.map.views.CalvitiaMapViewStatus;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.MathCalc;
import com.calvitia.positioning.core.utils.calcs.AngleCalc;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.PropertyData;
import com.calvitia.positioning.coreObjects.PropertyInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Map Listener: This class will handle map custom events.
 * */
public class MapListener extends MapEventListener {

    /**
     * Only one custom listener is held, so registering replaces the previous one; while null,
     * events are not forwarded.
     */
    private ICalvitiaMapEventListener mapEventListener;
    /**
     * Guarded by synchronizing on the set itself, because the background pass reads it while the
     * event thread adds and removes entries.
     */
    private final HashSet<OnScreenPropertiesAndBuildingsListener> onScreenListeners = new HashSet<>();
    /**
     * Created lazily in onMapMoved. A single thread keeps status passes from overlapping and runs
     * them in the order they were submitted.
     */
    private ExecutorService executor = null;
    /**
     * Wall-clock time of the last dispatched status pass; it drives the 200 ms throttle in
     * onMapMoved.
     */
    private long lastUpdateTime = 0;
    private DynamicMapOverlaySettingProcessor dynamicSettingProcessor = new DynamicMapOverlaySettingProcessor();
    /**
     * These camera values are written on the event thread and read by the background pass, hence
     * the atomic holders.
     */
    private final AtomicDouble zoom = new AtomicDouble(0);
    private final AtomicDouble rotation = new AtomicDouble(0);
    private final AtomicDouble tilt = new AtomicDouble(90);
    private final AtomicInteger perspective = new AtomicInteger(0);
    /**
     * Overlay visibility last applied to the layers, compared against the newly computed value to
     * decide whether settings must be re-run.
     */
    private final AtomicBoolean overlaysVisible = new AtomicBoolean(false);
    /**
     * Zoom at the last overlay update; lastRotation below holds the rotation at the last marker
     * flip pass.
     */
    private final AtomicDouble lastZoom = new AtomicDouble(0);
    private final AtomicDouble lastRotation = new AtomicDouble(0);
    private final CalvitiaMapApi mapApi;
    private final CoreApi coreApi;
    private final MainMapFragment mainMapFragment;

    /**
     * This method will initialize map api object and core api objects.
     *
     * @param mainMapFragment main map fragment object.
     * @param mainApi         main map api object.
     */
    public MapListener(MainMapFragment mainMapFragment, CalvitiaMapApi mainApi) {
        this.mapApi = mainApi;
        // The core API comes from the map API and may be null; onMapStatusChanged returns early in
        // that case.
        coreApi = mainApi.getCoreApi();
        this.mainMapFragment = mainMapFragment;
    }


    /**
     * This method is event listener for map idle callback.
     */
    @Override
    public void onMapIdle() {
        if (mapEventListener != null) mapEventListener.onMapIdle();
    }


    /**
     * This method is event listener when MapView camera is moved.
     */
    @Override
    public void onMapMoved() {
        // With no status, nothing is sampled or dispatched, but the move is still forwarded at the
        // end.
        CalvitiaMapViewStatus mapStatus = mapApi.getMapStatus();
        if (mapStatus != null) {
            zoom.set(mapStatus.getZoom());
            rotation.set(mapStatus.getMapRotation());
            tilt.set(mapStatus.getTilt());
            perspective.set(mapApi.mapView().config().getMapPerspective());

            // Throttle example: moves at 1000, 1150 and 1250 ms after a dispatch at 1000 give 150
            // (not above 200, skipped) and 250 (dispatched). Skipped moves still refresh the
            // atomic fields, so the next pass reads the latest zoom and rotation.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastUpdateTime > 200) {
                lastUpdateTime = currentTime;
                // The focus position is taken now, so the background pass measures distances from
                // where the camera was at dispatch time.
                final Mercator mercator = mapStatus.getFocusPosition();
                // Recreated when onDestroy has shut the executor down and cleared it.
                if (executor == null || executor.isShutdown()) {
                    executor = Executors.newSingleThreadExecutor();
                }
                executor.execute(() -> onMapStatusChanged(mapStatus, mercator));
            }

        }
        // Forwarding happens on every move, throttled or not.
        if (mapEventListener != null) mapEventListener.onMapMoved();
    }

    /**
     * This method is while map in stable or idle state after move.
     */
    @Override
    public void onMapStable() {
        if (mapEventListener != null) mapEventListener.onMapStable();
    }


    /**
     * This method is event listener for map clicked event.
     * Forwards the click to the registered custom event listener.
     *
     * @param mapClickInfo Click information object.
     */
    @Override
    public void onMapClicked(MapClickInfo mapClickInfo) {
        if (mapEventListener != null) mapEventListener.onMapClicked(mapClickInfo);
    }


    @Override
    public void onMapInteraction(MapInteractionInfo mapInteractionInfo) {
        // Any user interaction with the map turns off camera follow mode if it is on.
        if (mapApi.mapView().camera().isCameraFollowUser()) {
            mapApi.mapView().camera().setCameraFollowUser(false);
        }
    }

    /**
     * This method registers the listener for custom map events.
     *
     * @param calvitiaMapEventListener Map custom event listener.
     */
    public void registerCalvitiaMapEventListener(ICalvitiaMapEventListener calvitiaMapEventListener) {
        this.mapEventListener = calvitiaMapEventListener;
    }

    public void unregisterListeners() {
        // Clears only the custom listener; on-screen listeners and the executor stay in place.
        mapEventListener = null;
    }

    public void onDestroy() {
        mapEventListener = null;
        // shutdownNow interrupts a running pass and drops queued ones; clearing the field lets a
        // later move start a fresh executor.
        if (executor != null && !executor.isShutdown()) executor.shutdownNow();
        executor = null;
        if (dynamicSettingProcessor != null) {
            dynamicSettingProcessor.onDestroy();
            dynamicSettingProcessor = null;
        }
        synchronized (onScreenListeners) {
            // Uses the same lock as registration and the background snapshot.
            onScreenListeners.clear();
        }
    }

    public void registerOnScreenPropertiesAndBuildingsListener(final OnScreenPropertiesAndBuildingsListener onScreenListeners) {
        // Set semantics: registering the same listener twice keeps a single entry.
        synchronized (this.onScreenListeners) {
            this.onScreenListeners.add(onScreenListeners);
        }
    }

    public void unRegisterOnScreenPropertiesAndBuildingsListener(final OnScreenPropertiesAndBuildingsListener onScreenListeners) {
        synchronized (this.onScreenListeners) {
            this.onScreenListeners.remove(onScreenListeners);
        }
    }

    /**
     * Runs on the executor thread. It walks every known property id, keeps those whose cached data
     * has bounds intersecting the map bounds, and takes the nearest centroid as focus property.
     * Among each kept property's local buildings it takes a building containing the focus point,
     * or else the nearest one, as focus building.
     */
    private void onMapStatusChanged(CalvitiaMapViewStatus mapStatus, Mercator mercator) {
        if (coreApi == null) return;

        // On Screen
        Iterator<Integer> propertyIterator = coreApi.propertyManager().getAllIds().iterator();
        // -1 marks no focus found; 1E10 acts as a starting distance larger than any real one, so
        // the first measured item wins.
        int onScreenFocusPropertyId = -1;
        double onScreenMinPropertyDist = 1E10;
        int onScreenFocusBldgId = -1;
        double onScreenMinBldgDist = 1E10;

        HashSet<Integer> onScreenBldgIds = new HashSet<>();
        HashSet<Integer> onScreenPropertyIds = new HashSet<>();
        Integer propertyId;
        PropertyData propertyData;
        PropertyInfo propertyInfo;
        IntHashSetIterator bldgIterator;
        int bldgId;
        double dist;

        while (propertyIterator.hasNext()) {
            propertyId = propertyIterator.next();
            // Only cached property data is used; ids missing from the cache are skipped.
            if (propertyId != null) propertyData = coreApi.propertyManager().getCached(propertyId);
            else propertyData = null;
            // Loop through available properties
            if (propertyData != null && propertyData.getPropertyInfo() != null && mapStatus.getMapBounds().intersects(new CalvitiaMapBounds(propertyData.getPropertyInfo().getSouthWestMostPoint(), propertyData.getPropertyInfo().getNorthEastMostPoint()))) {

                // Reached only when the property's south-west/north-east box overlaps the visible
                // bounds.
                onScreenPropertyIds.add(propertyId);

                // Find closest property to the focus position
                propertyInfo = propertyData.getPropertyInfo();

                if (propertyInfo != null) {
                    // The property with the smallest centroid distance to the focus point becomes
                    // the focus property.
                    dist = MathCalc.distance(mercator, propertyInfo.getCentroid());
                    if (dist < onScreenMinPropertyDist) {
                        onScreenFocusPropertyId = propertyId;
                        onScreenMinPropertyDist = dist;
                    }
                }

                // Loop through buildings in this property
                IntHashSet propBldgIds = propertyData.getLocalBuildingIds(mercator);
                // The property stays in the on-screen set even when it has no local buildings.
                if (propBldgIds == null) continue;
                bldgIterator = propBldgIds.getIterator();

                // A building is added to the on-screen set before its boundary is checked, so
                // buildings with no boundary count as on screen but cannot become the focus.
                while (bldgIterator.hasNext()) {
                    bldgId = bldgIterator.next();
                    onScreenBldgIds.add(bldgId);
                    BuildingData buildingData = coreApi.buildingManager().getCachedBuildingData(bldgId);
                    IMercatorPolygon polygon = (buildingData != null) ? buildingData.getBuildingBoundary() : null;
                    MercatorVector boundary = (polygon != null) ? polygon.getBoundary() : null;
                    if (boundary == null) continue;

                    // Check if focus position is within polygon
                    if (coreApi.utilities().isPointInPolygon(mercator, boundary)) {
                        // Containment sets the best distance to 0, so no outside building from a
                        // later property can replace it. The break also stops this property's
                        // remaining buildings from being added to the on-screen set.
                        onScreenFocusBldgId = bldgId;
                        onScreenMinBldgDist = 0;
                        break;
                    } else {
                        dist = coreApi.utilities().getDistFromPointToPolygon(mercator, boundary);
                        if (dist < onScreenMinBldgDist) {
                            onScreenFocusBldgId = bldgId;
                            onScreenMinBldgDist = dist;
                        }
                    }
                }

            }

        }

        // With exactly one on-screen item it becomes the focus regardless of distance. For
        // example, a single building with no boundary, which left the focus at -1, is still
        // chosen.
        onScreenFocusPropertyId = (onScreenPropertyIds.size() == 1) ? onScreenPropertyIds.iterator().next() : onScreenFocusPropertyId;
        onScreenFocusBldgId = (onScreenBldgIds.size() == 1) ? onScreenBldgIds.iterator().next() : onScreenFocusBldgId;
        float zoom = (float) this.zoom.get();
        float rotation = (float) this.rotation.get();

        // Threshold of one degree: with lastRotation 10, a rotation of 10.8 does nothing and 11.5
        // flips markers. lastRotation only moves when the threshold is crossed, so slow drift adds
        // up until it passes one degree.
        if (Math.abs(lastRotation.get() - rotation) > 1) {
            lastRotation.set(rotation);
            rotateMarkers(onScreenPropertyIds, onScreenBldgIds, zoom, rotation);
        }

        // Modify map overlays; overlays are hidden in perspective 30 when tilt is below 80
        boolean overlaysVisible = !(perspective.get() == 30 && tilt.get() < 80);
        float lastZoom = (float) this.lastZoom.get();
        // Example: last zoom 15.0 and zoom 15.2 give no update; 15.3 does. A visibility change
        // forces an update at any zoom.
        boolean updateOverlay = Math.abs(lastZoom - zoom) >= 0.25f || this.overlaysVisible.get() != overlaysVisible;

        if (MapParams.enableMapOverlayFeature.get() && updateOverlay) {
            this.lastZoom.set(zoom);
            this.overlaysVisible.set(overlaysVisible);

            if (MapParams.enableMapOverlayFeature.get()) {
                // The old zoom in the local lastZoom and the new zoom give the processor the start
                // and end of the change. Property overlays and the current floor overlay of each
                // on-screen building are processed.
                onScreenPropertyIds.stream().map(this::getPropertyOverlayLayer).forEach(overlayLayer -> applyDynamicSettings(lastZoom, zoom, overlaysVisible, overlayLayer));
                onScreenBldgIds.stream().map(this::getFloorOverlayLayer).forEach(overlayLayer -> applyDynamicSettings(lastZoom, zoom, overlaysVisible, overlayLayer));
            } 
        }

        HashSet<OnScreenPropertiesAndBuildingsListener> listeners;
        synchronized (onScreenListeners) {
            // Listeners are called on a copy, outside the lock, so callbacks may register or
            // unregister without a concurrent modification error.
            listeners = new HashSet<>(onScreenListeners);
        }
        for (OnScreenPropertiesAndBuildingsListener onScreenListener : listeners) {
            if (onScreenListener != null)
                onScreenListener.onScreenPropertiesAndBuildingUpdate(onScreenPropertyIds, onScreenBldgIds, onScreenFocusPropertyId, onScreenFocusBldgId, zoom);
        }
    }

    private VectorElementMapLayer getPropertyOverlayLayer(Integer propId) {
        // Returns null when the id is null, the property has no layers, or no overlay layer
        // exists; applyDynamicSettings ignores null.
        PropertyLayers propertyLayers = (propId != null) ? mapApi.mapView().layers().getPropertyLayer(propId) : null;
        return (propertyLayers != null) ? propertyLayers.getOverlayLayer() : null;
    }

    private void applyDynamicSettings(float startZoom, float endZoom, boolean overlaysVisible, VectorElementMapLayer overlayLayer) {
        // Read once into a local so that onDestroy clearing the field between the check and the
        // call cannot cause a null dereference.
        DynamicMapOverlaySettingProcessor processor = dynamicSettingProcessor;
        if (overlayLayer != null && processor != null) {
            processor.processDynamicSettingForElements(overlayLayer, startZoom, endZoom, overlaysVisible);
        }
    }

    private VectorElementMapLayer getFloorOverlayLayer(Integer bldgId) {
        // Only the building's current floor supplies an overlay layer; other floors are left
        // unchanged.
        BuildingLayers buildingLayers = (bldgId != null) ? mapApi.mapView().layers().getBuildingLayers(bldgId) : null;
        FloorLayer curFloorLayer = (buildingLayers != null) ? buildingLayers.getCurFloorLayer() : null;
        int floorRefId = (curFloorLayer != null) ? curFloorLayer.getFloorId() : -1;
        return (curFloorLayer != null) ? curFloorLayer.getOverlayLayer() : null;
    }

    /**
     * Flips markers in three places: each on-screen property's base icon layer, each on-screen
     * building's icon layer held by its owning property, and the icon layers of every floor of
     * that building, not just the current one.
     */
    private void rotateMarkers(HashSet<Integer> propertyIds, HashSet<Integer> buildingIds, float zoom, float rotation) {
        // Rotate icons on properties
        Integer propertyId;
        PropertyLayers propertyLayers;
        BuildingInfo buildingInfo;
        int buildingId;
        int propId;
        VectorElementMapLayer iconLayer;
        // Map rotation arrives in degrees; icons are compared in radians.
        float rotationRads = rotation * AngleCalc.DEG_TO_RAD;
        Iterator<Integer> propIterator = propertyIds.iterator();
        while (propIterator.hasNext()) {
            propertyId = propIterator.next();
            propertyLayers = mapApi.mapView().layers().getPropertyLayer(propertyId);
            if (propertyLayers != null)
                rotateIcons(propertyLayers.getBaseIconLayer().getAll(), rotationRads);
        }

        // Rotate icons on buildings
        Iterator<Integer> bldgIterator = buildingIds.iterator();
        while (bldgIterator.hasNext()) {
            buildingId = bldgIterator.next();
            // Buildings without info are skipped entirely, including their floor icons.
            buildingInfo = coreApi.buildingManager().getBuildingInfo(buildingId);
            if (buildingInfo != null) {
                propId = buildingInfo.getPropertyId();
                propertyLayers = mapApi.mapView().layers().getPropertyLayer(propId);
                iconLayer = (propertyLayers != null) ? propertyLayers.getIconLayer(buildingId) : null;
                if (iconLayer != null) {
                    rotateIcons(iconLayer.getAll(), rotationRads);
                }

                // Rotate icons on floors
                BuildingLayers buildingLayers = mapApi.mapView().layers().getBuildingLayers(buildingId);
                if (buildingLayers != null) {
                    for (int fi = 0; fi < buildingLayers.getFloorLayers().size(); fi++) {
                        FloorLayer floorLayer = buildingLayers.getFloorLayers().valueAt(fi);
                        VectorElementMapLayer floorIconLayer = (floorLayer != null) ? floorLayer.getIconLayer() : null;
                        if (floorIconLayer != null) {
                            rotateIcons(floorIconLayer.getAll(), rotationRads);
                        }
                    }
                }
            }
        }
    }


    /**
     * Only markers whose style lays them flat on the ground are considered. One whose heading, per
     * AngleCalc.angleDiff, is more than a quarter turn from the map rotation is turned by 180
     * degrees, keeping ground icons facing roughly the same way as the map.
     */
    private static void rotateIcons(VectorElementVector elements, float rotationRads) {
        if (elements == null) return;
        VectorElement vectorElement;
        double markerRotationRads;

        for (int i = 0; i < elements.size(); i++) {
            vectorElement = elements.get(i);
            if (vectorElement instanceof Marker) {
                Marker marker = (Marker) vectorElement;
                if (marker.getStyle().getOrientationMode() == BillboardOrientation.BILLBOARD_ORIENTATION_GROUND) {
                    markerRotationRads = marker.getRotation() * AngleCalc.DEG_TO_RAD;
                    if (AngleCalc.angleDiff(markerRotationRads, rotationRads) > Math.PI / 2) {
                        // The flip is posted to the main looper because this loop runs on the
                        // executor thread.
                        new Handler(Looper.getMainLooper()).post(() -> flipMarker(marker));
                    }
                }
            }
        }
    }

    private static void flipMarker(Marker marker) {
        // Adds 180 degrees without wrapping, so repeated flips give 180, 360, 540 and so on; the
        // radian comparison above treats these as angles.
        marker.setRotation(marker.getRotation() + 180);
    }


}
