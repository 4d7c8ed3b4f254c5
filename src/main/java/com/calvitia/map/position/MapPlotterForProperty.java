/*
 * Plots a property's map data onto its property layers, using one background thread per property
 * and retrying a limited number of times until the cached data and layers are ready. plot, called
 * directly or through updateMapToNewPropertySet or onPositionChanged, stores a MapPlotterTask in
 * pendingTasks and posts its runnable to a new HandlerThread. plotProperty then builds either
 * vector elements or CartoCSS geometries, depending on the type of the property's entity layer,
 * and onPlotAttempted either reports success or re-posts the same runnable. Successful properties
 * are recorded in plottedProperties, so later plot calls for them answer at once until
 * removePlottedProperty or onDestroy forgets them. Icons are fetched separately with Glide and
 * added to per-building icon layers as each bitmap arrives.
 */
package com.calvitia.map.position;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.carto.geometry.FeatureVector;
import com.carto.layers.VectorElementEventListener;
import com.carto.styles.BillboardOrientation;
import com.carto.styles.BillboardScaling;
import com.carto.styles.MarkerStyle;
import com.carto.vectorelements.Marker;
import com.carto.vectorelements.VectorElementVector;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.events.ICalvitiaVectorTileClicked;
import com.calvitia.map.map_overlay.MapOverlayItems;
import com.calvitia.map.models.interfaces.MapDataSelection;
import com.calvitia.map.models.layers.CartoCssMapLayer;
import com.calvitia.map.models.layers.EntityVectorElements;
import com.calvitia.map.models.layers.MapLayer;
import com.calvitia.map.models.layers.PropertyLayers;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.map.models.plotting.IconDetails;
import com.calvitia.map.utils.CartoCssMapBuilder;
import com.calvitia.map.utils.PlotHelper;
import com.calvitia.map.utils.VectorElementMapBuilder;
import com.calvitia.map.views.MainMapFragment;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.MapPoint;
import com.calvitia.positioning.coreObjects.MapPolygon;
import com.calvitia.positioning.coreObjects.MapPolyline;
import com.calvitia.positioning.coreObjects.PropertyData;
import com.calvitia.positioning.coreObjects.PropertyInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class MapPlotterForProperty {

    private final Context context;
    private final MainMapFragment mainMapFragment;
    private final CalvitiaMapApi calvitiaMapApi;
    private final CoreApi coreApi;

    /**
     * An attempt gives up only once numTries passes 12, so a property gets the first run plus 12
     * retries, 13 runs in all.
     */
    private final int maxTries = 12;
    /**
     * Used as the delay before each run or retry of a plot task, and as the pause before listeners
     * are told of success.
     */
    private final int delayMs = 250;

    /**
     * Handed to initPropertyLayer only when a property layer is first created, so setting it after
     * a property's layer exists does not reach that layer.
     */
    private VectorElementEventListener vectorElementListener = null;
    private ICalvitiaVectorTileClicked vectorTileClickedListener = null;

    /**
     * Used as a concurrent set of property ids, read by callers and written from plotter threads;
     * every value put is true.
     */
    private final ConcurrentHashMap<Integer, Boolean> plottedProperties = new ConcurrentHashMap<>();
    /**
     * Holds at most one task per property id while it is being plotted; the entry is removed when
     * its listeners are told of success or failure.
     */
    private final ConcurrentHashMap<Integer, MapPlotterTask> pendingTasks = new ConcurrentHashMap<>();

    public MapPlotterForProperty(MainMapFragment mainMapFragment, Context context, CalvitiaMapApi calvitiaMapApi) {
        this.context = context;
        this.mainMapFragment = mainMapFragment;
        this.calvitiaMapApi = calvitiaMapApi;
        this.coreApi = calvitiaMapApi.getCoreApi();
    }

    /**
     * Checks only the context and fragment; the constructor already calls
     * calvitiaMapApi.getCoreApi(), so that argument cannot be null.
     */
    public boolean hasSetup() {
        return this.context != null && this.mainMapFragment != null;
    }

    public final void setVectorElementListener(VectorElementEventListener vectorElementListener) {
        this.vectorElementListener = vectorElementListener;
    }

    public final void setVectorTileClickedListener(ICalvitiaVectorTileClicked vectorTileClickedListener) {
        this.vectorTileClickedListener = vectorTileClickedListener;
    }

    /**
     * Forgets which properties were plotted or pending, so the next plot call for any property
     * starts a new task; map layers are not cleared here.
     */
    public void onDestroy() {
        this.plottedProperties.clear();
        this.pendingTasks.clear();
    }

    public boolean isPropertyPlotted(int propertyId) {
        return this.plottedProperties.containsKey(propertyId);
    }

    // 2D and 3D plotting happen in this one method
    private void plotProperty(int propertyId, Handler plotter) {
        // Runs on the property's plotter thread for each attempt. The task is read from
        // pendingTasks, not captured, so it is null if onDestroy cleared the map, and
        // onPlotAttempted then gives up at once instead of retrying.
        MapPlotterTask task = this.pendingTasks.get(propertyId);

        // Every exit reports through this, except the CartoCSS path, which reports through
        // completePlot.
        Consumer<Boolean> onPropertyPlotted = success -> onPlotAttempted(propertyId, task, plotter, success);

        boolean canMapBuildingInfo = false;
        PropertyData propertyData = this.coreApi.propertyManager().getCached(propertyId);
        // A layer can only be set up once the property's data and info are in the core cache;
        // otherwise the attempt fails and is retried.
        if (propertyData != null && propertyData.getPropertyInfo() != null) {

            PropertyLayers propertyLayer = this.calvitiaMapApi.mapView().layers().getPropertyLayer(propertyId);
            if (propertyLayer == null) {
                this.calvitiaMapApi.initPropertyLayer(propertyId, vectorElementListener, vectorTileClickedListener);
            }

            // Looked up again because initPropertyLayer may have just registered it; if it is
            // still missing, the attempt fails.
            propertyLayer = this.calvitiaMapApi.mapView().layers().getPropertyLayer(propertyId);
            if (propertyLayer != null) {
                canMapBuildingInfo = true;
            }
        }

        if (!canMapBuildingInfo) {
            onPropertyPlotted.accept(false);
            return;
        }

        boolean success;

        // Property already plotted
        if (this.plottedProperties.containsKey(propertyId)) {
            // Reported as success again so the retry chain ends and listeners waiting on this task
            // are told.
            onPropertyPlotted.accept(true);
            return;
        }

        PropertyLayers propertyLayer = this.calvitiaMapApi.mapView().layers().getPropertyLayer(propertyId);
        MapLayer layer = null;
        if (propertyLayer != null) {
            layer = propertyLayer.getEntityLayer();
        }

        // The concrete type of the entity layer chooses the build path; a missing layer or any
        // other type counts as a failed attempt.
        if (layer instanceof VectorElementMapLayer) {
            PropertyLayers propertyLayers = this.calvitiaMapApi.mapView().layers().getPropertyLayer(propertyId);
            PropertyData activePropertyData = this.coreApi.propertyManager().getCached(propertyId);
            if (propertyLayers != null && activePropertyData != null) {

                Map<Integer, Entity> entityDataMap = activePropertyData.getPropertyEntities();
                if (entityDataMap != null) {

                    SparseArray<SparseArray<EntityVectorElements>> vectorElements = new SparseArray<>();  	//BuildingId -> EntityId -> EntityVectorElements
                    Map<String, List<IconDetails>> iconUrls = new HashMap<>();

                    for (Map.Entry<Integer, Entity> entityDetails : entityDataMap.entrySet()) {

                        Entity entity = entityDetails.getValue();
                        // Only entities with no positive floor id are built here, so floor-level
                        // entities stay off the property layer.
                        if (entity.getFloorId() <= 0) {
                            VectorElementMapBuilder.populateGeometry(coreApi, entity, vectorElements, iconUrls);
                        }
                    }

                    MapLayer entityLayer = propertyLayers.getEntityLayer();
                    if (entityLayer instanceof VectorElementMapLayer) {

                        //now add the vector elements
                        for (int i = 0; i < vectorElements.size(); i++) {
                            SparseArray<EntityVectorElements> ves = vectorElements.valueAt(i);

                            ((VectorElementMapLayer) entityLayer).addAllVectorElements(ves);
                            entityLayer.setVisible(true);
                        }
                    }

                    // entity/building overlays
                    this.calvitiaMapApi.mapOverLayRepository().getPropertyMapOverlays(propertyId, mapOverlays -> addOverlays(propertyId, mapOverlays));

                    // Icons load on another thread and may appear after success is reported.
                    fetchIcons(propertyId, iconUrls);
                } else {
                    // A missing entity map counts as a failed attempt, so the task is retried up
                    // to maxTries.
                    success = false;

                    onPropertyPlotted.accept(false);
                    return;
                }

                success = true;
                // The property is marked plotted only after the entity elements were added;
                // success is reported by the accept call at the end of the method.
                this.plottedProperties.put(propertyId, true);

            } else {
                // The layer or cached data disappeared between lookups, so this is reported as a
                // failed attempt.
                success = false;
            }

        } else if (layer instanceof CartoCssMapLayer) {
            CartoCssMapLayer detailLayer = (CartoCssMapLayer) layer;

            // marks the property as plotted once the polygons have been added
            Consumer<Boolean> onCompletePlot = iSuccess -> completePlot(propertyId, onPropertyPlotted, iSuccess);

            PropertyLayers propertyLayers = this.calvitiaMapApi.mapView().layers().getPropertyLayer(propertyId);
            PropertyData activePropertyData = this.coreApi.propertyManager().getCached(propertyId);
            PropertyInfo propertyInfo = null;

            if (activePropertyData != null) {
                propertyInfo = activePropertyData.getPropertyInfo();
            }

            // Any missing piece ends this attempt through completePlot, which leaves the property
            // unmarked and leads to a retry.
            if (propertyLayers == null || activePropertyData == null || propertyInfo == null) {
                onCompletePlot.accept(false);
                return;
            }

            Map<Integer, MapPolygon> polygonDataMap = activePropertyData.getPropertyPolygons();
            Map<Integer, MapPolyline> linesDataMap = activePropertyData.getPropertyPolyines();
            Map<Integer, MapPoint> pointsDataMap = activePropertyData.getPropertyPoints();

            // One style-keyed map is reused by the three add calls below, each of which fills it
            // and hands its contents to the layer; iconUrls instead collects icons from all three
            // for fetchIcons.
            Map<String, FeatureVector> featureVectors = new HashMap<>();
            Map<String, List<IconDetails>> iconUrls = new HashMap<>();


            // Add Polygons
            addPolygons(detailLayer, polygonDataMap, featureVectors, iconUrls);
            // Called right after the polygons: the property is marked plotted here, before
            // polylines, points and icons are added. The success notice is posted to this same
            // thread's looper, so listeners hear of it only after this run returns.
            onCompletePlot.accept(true);

            //Add Polylines
            addPolylines(detailLayer, linesDataMap, featureVectors, iconUrls);

            // Add Points
            addPoints(detailLayer, pointsDataMap, featureVectors, iconUrls);

            // Get Icon Markers
            fetchIcons(propertyId, iconUrls);

            // SHOW PROPLAYER
            detailLayer.setVisible(true);
            // Returns here because onCompletePlot has already reported the result; reaching the
            // final accept would report it a second time.
            return;

        } else {
            // Reached when there is no entity layer, or when it is of another type.
            success = false;
        }
        onPropertyPlotted.accept(success);
    }

    /**
     * Runs on the plotter thread. new Handler() binds to that thread's looper, so the delayed
     * notices run there too, and both final outcomes end by quitting that looper, which ends the
     * thread.
     */
    private void onPlotAttempted(int propertyId, MapPlotterTask task, Handler plotter, Boolean success) {
        if (success) {
            PropertyLayers propertyLayer = this.calvitiaMapApi.mapView().layers().getPropertyLayer(propertyId);
            if (propertyLayer != null) {
                propertyLayer.setVisible(true);
            }

            // After delayMs, listeners are told and the plotter looper is quit, so no further
            // retry can run on it.
            new Handler().postDelayed(() -> {
                notifyListenersPlotted(task, propertyId);
                plotter.getLooper().quitSafely();
            }, delayMs);
        } else {
            // With a null task there is nothing to count or re-post, so it gives up at once.
            boolean giveUp = task == null;
            if (task != null) {
                task.setNumTries(task.getNumTries() + 1);

                // Give up after x tries
                if (task.getNumTries() > maxTries) {
                    giveUp = true;
                }
            }

            if (giveUp) {
                // Failure is reported after 500 ms; notifyListenersFailed also removes the task
                // and quits the thread.
                new Handler().postDelayed(() -> notifyListenersFailed(task, propertyId, plotter), 500);
            } else {
                if (task != null) {
                    // The same runnable is re-posted, so the next attempt reads the same task and
                    // keeps its try count.
                    plotter.postDelayed(task.getTask(), delayMs);
                }
            }
        }
    }

    // Notifies the task's MapDataSelection listeners that the property was plotted
    private void notifyListenersPlotted(MapPlotterTask task, int propertyId) {
        if (task != null) {
            for (MapDataSelection.Listener listener : task.getListeners()) {
                if (listener != null) {
                    listener.onMapDataPlotted(Common.MapDataType.PROPERTY, propertyId, true);
                }
            }
        }

        // The entry is removed even when task is null, so a later plot call for this id starts
        // afresh.
        this.pendingTasks.remove(propertyId);
    }

    // Notifies the task's MapDataSelection listeners that plotting failed
    private void notifyListenersFailed(MapPlotterTask task, int propertyId, Handler plotter) {
        if (task != null) {
            for (MapDataSelection.Listener listener : task.getListeners()) {
                if (listener != null) {
                    listener.onMapDataPlotted(Common.MapDataType.PROPERTY, propertyId, false);
                }
            }

            // Drops any retry still queued on this handler before the looper is quit.
            plotter.removeCallbacks(task.getTask());
        }
        //remove active attempts and task
        this.pendingTasks.remove(propertyId);
        plotter.getLooper().quitSafely();
    }

    /**
     * Only success marks the property plotted; on failure it stays unmarked, so onPropertyPlotted
     * can retry.
     */
    private void completePlot(int propertyId, Consumer<Boolean> onPropertyPlotted, Boolean success) {
        if (success) {
            this.plottedProperties.put(propertyId, true);
        }
        onPropertyPlotted.accept(success);
    }

    /**
     * CartoCssMapBuilder turns each non-null polygon into geometry under its style id in
     * featureVectors, and its icons into iconUrls; each style's vector then goes to the layer in
     * one call.
     */
    private void addPolygons(CartoCssMapLayer layer, Map<Integer, MapPolygon> polygonMapDataMap, Map<String, FeatureVector> featureVectors, Map<String, List<IconDetails>> iconUrls) {
        for (Map.Entry<Integer, MapPolygon> polygonData : polygonMapDataMap.entrySet()) {
            MapPolygon mapPolygon = polygonData.getValue();
            if (mapPolygon != null) {
                CartoCssMapBuilder.populatePolygon(this.coreApi, mapPolygon, featureVectors, iconUrls);
            }
        }

        // now add the vector elements for map
        for (String styleId : featureVectors.keySet()) {
            // featureVectors is shared across the three add calls. It is cleared after this loop,
            // so only polygon style ids are handed to addAllGeometries here.
            FeatureVector featureVector = featureVectors.get(styleId);
            if (featureVector != null) {
                layer.addAllGeometries(styleId, featureVector);
            }
        }
        featureVectors.clear();
    }

    /**
     * Works the same way as addPolygons, but for polylines.
     */
    private void addPolylines(CartoCssMapLayer layer, Map<Integer, MapPolyline> linesDataMap, Map<String, FeatureVector> featureVectors, Map<String, List<IconDetails>> iconUrls) {

        for (Map.Entry<Integer, MapPolyline> lineData : linesDataMap.entrySet()) {
            MapPolyline mapLine = lineData.getValue();
            if (mapLine != null) {
                CartoCssMapBuilder.populatePolyline(this.coreApi, mapLine, featureVectors, iconUrls);
            }
        }

        // now add the vector elements for map
        for (String styleId : featureVectors.keySet()) {
            // Polygon entries were cleared by addPolygons, so only polylines are passed to
            // addAllGeometries here.
            FeatureVector featureVector = featureVectors.get(styleId);
            if (featureVector != null) {
                layer.addAllGeometries(styleId, featureVector);
            }
        }
        featureVectors.clear();
    }

    /**
     * Works the same way for points; the map is not cleared afterwards because nothing uses it
     * after this call.
     */
    private void addPoints(CartoCssMapLayer layer, Map<Integer, MapPoint> pointsDataMap, Map<String, FeatureVector> featureVectors, Map<String, List<IconDetails>> iconUrls) {
        for (Map.Entry<Integer, MapPoint> pointData : pointsDataMap.entrySet()) {
            MapPoint mapPoint = pointData.getValue();
            if (mapPoint != null) {
                CartoCssMapBuilder.populatePoint(this.coreApi, mapPoint, featureVectors, iconUrls);
            }
        }

        // Earlier polygon and polyline entries were cleared, so only point entries are added
        // here.
        for (String styleId : featureVectors.keySet()) {
            FeatureVector featureVector = featureVectors.get(styleId);
            if (featureVector != null) {
                layer.addAllGeometries(styleId, featureVector);
            }
        }
    }

    /**
     * Replaces the overlay layer's contents with the given overlays, converted at the camera zoom
     * read at call time.
     */
    private void addOverlays(int propertyId, List mapOverlays) {

        VectorElementVector overlays = MapOverlayItems.convert(mapOverlays, calvitiaMapApi.mapView().camera().getZoom());

        PropertyLayers propertyLayer = this.calvitiaMapApi.mapView().layers().getPropertyLayer(propertyId);
        if (propertyLayer != null) {
            VectorElementMapLayer layer = propertyLayer.getOverlayLayer();
            // Clearing first means a repeated overlay callback replaces the overlays instead of
            // adding a second copy.
            layer.clear();
            layer.addAll(overlays);
            layer.notifyDataChanged();
        }
    }

    // fetches the property's icons on a background thread
    private void fetchIcons(int propertyId, Map<String, List<IconDetails>> iconUrls) {
        // A new thread is started on every call.
        HandlerThread iconHandlerThread = new HandlerThread("iconFetchThread");
        iconHandlerThread.start();

        Handler iconHandler = new Handler(iconHandlerThread.getLooper());
        iconHandler.post(() -> addIconsToLayer(iconUrls, propertyId));
        // quitSafely still lets the runnable posted just before it run before the looper stops, so
        // the thread ends after one icon pass.
        iconHandlerThread.quitSafely();
    }

    /**
     * Starts one Glide load per icon URL. Each load's callback builds markers for that URL's icons
     * and adds them to the property's icon layers, so icons appear URL by URL, in the order the
     * loads finish.
     */
    private void addIconsToLayer(Map iconUrls, int propertyId) {

        for (Object key : iconUrls.keySet()) {
            String iconUrl = (String) key;
            List icons = (List) iconUrls.get(iconUrl);
            // Empty URLs and URLs with no icons are skipped.
            if (!iconUrl.isEmpty() && icons != null && !icons.isEmpty()) {

                // Get the max width we want for any future icons using this style.
                int maxWidth = -1;
                for (Object icon : icons) {
                    IconDetails iconDetails = (IconDetails) icon;
                    maxWidth = Math.max(maxWidth, iconDetails.getNumPixelsWidth());
                }
                if (maxWidth <= 0) {
                    maxWidth = 100;
                }
                final int iconWidth = maxWidth;

                // The bitmap is loaded without disk caching.
                Glide.with(context)
                        .asBitmap()
                        .load(iconUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // The height keeps the bitmap's aspect ratio at iconWidth: a
                                // 200×100 bitmap at width 64 gives a ratio of 0.5 and a height of
                                // 32.
                                float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
                                int iHeight = Math.round(iconWidth * ratio);

                                SparseArray<SparseArray<EntityVectorElements>> vectorElements = new SparseArray<>();                        // <BuildingId, <EntityID, EntityVectorElements>>
                                // Marker styles are shared among this URL's icons by size and
                                // orientation, so icons that differ only in position or rotation
                                // reuse one style.
                                HashMap<Object, MarkerStyle> zToMarkerStyleMap = new HashMap<>();

                                for (Object entity : icons) {

                                    IconDetails entityIcon = (IconDetails) entity;
                                    // Styles are cached by size and orientation.
                                    BillboardOrientation orientation = entityIcon.getRotation() != null ? BillboardOrientation.BILLBOARD_ORIENTATION_GROUND : BillboardOrientation.BILLBOARD_ORIENTATION_FACE_CAMERA;
                                    Object styleKey = entityIcon.getSize() + ":" + orientation;
                                    MarkerStyle markerStyle = zToMarkerStyleMap.get(styleKey);
                                    if (markerStyle == null) {
                                        markerStyle = PlotHelper.getMarkerStyleFromBitmap(bitmap, entityIcon.getSize(), BillboardScaling.BILLBOARD_SCALING_WORLD_SIZE, orientation, iconWidth, iHeight);
                                        zToMarkerStyleMap.put(styleKey, markerStyle);
                                    }

                                    // floor icons are not shown on the property layer
                                    if (entityIcon.getLocation().getFloorId() > 0) {
                                        continue;
                                    }

                                    // Markers are grouped by building, then by entity, to match
                                    // the per-building icon layers used below.
                                    int buildingID = entityIcon.getLocation().getBuildingId();
                                    SparseArray<EntityVectorElements> buildingVectorElements = vectorElements.get(buildingID);
                                    if (buildingVectorElements == null) {
                                        buildingVectorElements = new SparseArray<>();
                                        vectorElements.put(buildingID, buildingVectorElements);
                                    }

                                    // Create the icon marker
                                    Marker marker = new Marker(PlotHelper.convert(entityIcon.getLocation()), markerStyle);
                                    if (entityIcon.getRotation() != null) {
                                        marker.setRotation(entityIcon.getRotation().floatValue());
                                    }

                                    // Icons without a positive entity id get no slot and are not
                                    // added to any layer.
                                    if (entityIcon.getEntityId() > 0) {
                                        EntityVectorElements ves = buildingVectorElements.get(entityIcon.getEntityId());
                                        if (ves == null) {
                                            ves = new EntityVectorElements(entityIcon.getEntityId());
                                            buildingVectorElements.put(entityIcon.getEntityId(), ves);
                                        }

                                        // A map style of 1 fills the light-marker slot, 2 the
                                        // dark-marker slot and 3 drops the marker; null or any
                                        // other value fills the default slot.
                                        if (entityIcon.getMapStyle() != null) {
                                            if (entityIcon.getMapStyle().equals(1)) {
                                                ves.setLightMarker(marker);
                                                continue;
                                            } else if (entityIcon.getMapStyle().equals(2)) {
                                                ves.setDarkMarker(marker);
                                                continue;
                                            } else if (entityIcon.getMapStyle().equals(3)) {
                                                continue;
                                            }
                                        }

                                        ves.setDefaultMarker(marker);
                                    }
                                }

                                // now add the vector elements to their layers
                                PropertyLayers propertyLayer = calvitiaMapApi.mapView().layers().getPropertyLayer(propertyId);
                                // The layer is looked up when the bitmap arrives, so the icons are
                                // dropped if the property layer no longer exists.
                                if (propertyLayer != null) {
                                    for (int i = 0; i < vectorElements.size(); i++) {
                                        int buildingId = vectorElements.keyAt(i);
                                        SparseArray<EntityVectorElements> entityVectorElements = vectorElements.valueAt(i);
                                        // Buildings that ended up with no entity markers are
                                        // skipped.
                                        if (entityVectorElements != null && entityVectorElements.size() != 0) {

                                            VectorElementMapLayer vectorElementsLayer = propertyLayer.getIconLayer(buildingId);
                                            vectorElementsLayer.addAllVectorElements(entityVectorElements);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }
        }

    }

    /**
     * Queues a plot for each non-null id with no listener; ids already plotted or pending are
     * handled by plot's own checks.
     */
    public synchronized void updateMapToNewPropertySet(Set<Integer> propertyIds) {
        if (propertyIds.isEmpty()) {
            return;
        }

        for (Integer id : propertyIds) {
            if (id != null) {
                plot(id, null);
            }
        }
    }

    /**
     * Synchronized, so the plotted and pending checks and the task creation cannot interleave for
     * one id; a second caller for a pending id just joins its listeners.
     */
    public synchronized void plot(int propertyId, MapDataSelection.Listener listener) {
        if (this.plottedProperties.containsKey(propertyId)) {
            if (listener != null) {
                listener.onMapDataPlotted(Common.MapDataType.PROPERTY, propertyId, true);
            }

            return;
        }

        MapPlotterTask existingTask = this.pendingTasks.get(propertyId);
        if (existingTask != null) {
            existingTask.addListener(listener);
            return;
        }

        // Negative ids are reported to the listener as plotted, with no work done and nothing
        // recorded.
        if (propertyId < 0) {
            if (listener != null) {
                listener.onMapDataPlotted(Common.MapDataType.PROPERTY, propertyId, true);
            }
            return;
        }

        // dedicated thread for the plotting task
        HandlerThread propertyPlotterThread = new HandlerThread("p_plotter");
        propertyPlotterThread.start();

        Handler propertyPlotter = new Handler(propertyPlotterThread.getLooper());

        // add task to task list
        MapPlotterTask task = this.pendingTasks.get(propertyId);
        if (task == null) {
            // The runnable captures this handler, so every retry and the final quit use this
            // property's thread.
            task = new MapPlotterTask(() -> plotProperty(propertyId, propertyPlotter));

            task.addListener(listener);
            this.pendingTasks.put(propertyId, task);
        }

        // Kick off task
        if (task != null) {
            propertyPlotter.postDelayed(task.getTask(), delayMs);
        }
    }

    /**
     * Drops the plotted mark and clears the property's layers; a pending task is left alone, and a
     * later plot call plots the property again.
     */
    public void removePlottedProperty(int propertyId) {
        this.plottedProperties.remove(propertyId);

        PropertyLayers propertyLayer = this.calvitiaMapApi.mapView().layers().getPropertyLayer(propertyId);
        if (propertyLayer == null) {
            return;
        }
        propertyLayer.clear();
    }

    /**
     * Called for each position update. The local named buildingId holds the position's property
     * id, and non-positive ids are ignored.
     */
    public synchronized void onPositionChanged(Position position) {
        if (position == null) {
            return;
        }

        int buildingId = position.getPropertyId();
        if (buildingId <= 0) {
            return;
        }

        // A plotted property receives the position; otherwise plotting starts first and this
        // update is not forwarded.
        if (this.plottedProperties.containsKey(buildingId)) {
            PropertyLayers propertyLayer = this.calvitiaMapApi.mapView().layers().getPropertyLayer(buildingId);
            if (propertyLayer != null) {
                propertyLayer.onPositionChanged(position);
            }
        } else {
            // We haven't plotted this property yet, lets do that first
            plot(position.getPropertyId(), new MapDataSelection.Listener() {
                @Override
                public void onMapDataPlotted(Common.MapDataType type, int id, boolean plotted) {

                    // center map on the current location
                    int selectedProperty = calvitiaMapApi.mapView().data().getSelectedLocation().getPropertyId();
                    // Centers on the current location when no property is selected (-1) or when
                    // the selected one is this property; the plotted flag is not checked, so this
                    // also runs after a failed plot.
                    if (selectedProperty == -1 || selectedProperty == position.getPropertyId()) {
                        calvitiaMapApi.mapView().camera().centerCurrentLocation();
                    }
                }

                @Override
                public void onMapDataCached(Common.MapDataType type, int id, boolean cached) {

                }
            });
        }
    }
}
