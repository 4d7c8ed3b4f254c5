/*
 * Plots buildings onto the map. A plot request either answers at once for a building already
 * marked plotted, or queues a retrying task on its own background thread. That task waits until
 * the property and building layers exist, then adds polygons, polylines and points per floor and
 * loads icons into the floor icon layers. Two concurrent maps are the shared state:
 * plottedBuildings marks finished buildings and plotTasks keeps one pending task per building, so
 * later requests only add their listener. Results reach listeners on the main thread after a
 * delay, through finishPlot or failPlot, which also drop the task.
 */
package com.calvitia.map.position;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.carto.geometry.FeatureVector;
import com.carto.layers.VectorElementEventListener;
import com.carto.styles.BillboardOrientation;
import com.carto.styles.BillboardScaling;
import com.carto.styles.MarkerStyle;
import com.carto.vectorelements.Marker;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.listeners.CalvitiaMapNotification;
import com.calvitia.map.events.ICalvitiaVectorTileClicked;
import com.calvitia.map.models.interfaces.MapDataSelection;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.CartoCssMapLayer;
import com.calvitia.map.models.layers.EntityVectorElements;
import com.calvitia.map.models.layers.FloorLayer;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.map.models.plotting.IconDetails;
import com.calvitia.map.utils.CartoCssMapBuilder;
import com.calvitia.map.utils.MapHelper;
import com.calvitia.map.utils.PlotHelper;
import com.calvitia.map.views.MainMapFragment;
import com.calvitia.map.views.CalvitiaMapView;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.MapPoint;
import com.calvitia.positioning.coreObjects.MapPolygon;
import com.calvitia.positioning.coreObjects.MapPolyline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class MapPlotterForBuilding {
    private final Context context;
    private final MainMapFragment mapFragment;
    private final CalvitiaMapApi data;
    private final CoreApi coreApi;

    /// listeners passed on when property layers are initialized
    private VectorElementEventListener vectorElementListener = null;
    private ICalvitiaVectorTileClicked tileClickedListener = null;

    /// plotted buildings and pending plot tasks, by building id
    private final ConcurrentHashMap<Integer, Boolean> plottedBuildings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, MapPlotterTask> plotTasks = new ConcurrentHashMap<>();

    /**
     * Number of failed tries allowed before the plot is given up; the count is raised before it is
     * compared, so the give-up comes on the try that lifts it to 13.
     */
    private final int maxTries = 12;
    /**
     * Delay in ms before the first try, between retries and before success is reported on the main
     * thread; failure is reported after twice this, 500 ms.
     */
    private final int retryDelayMs = 250;

    /**
     * Sets the initial camera: focus on the last known position when there is one, zoom 17, the
     * default tilt and rotation 0. The fields are assigned before the null checks, so an instance
     * whose map view was missing still passes hasSetup.
     */
    public MapPlotterForBuilding(MainMapFragment fragment, Context context, CalvitiaMapApi data) {
        this.context = context;
        mapFragment = fragment;
        this.data = data;

        coreApi = this.data.getCoreApi();

        if (fragment == null) {
            Logger.wtf("setupBuildingFocusPosition: ERROR: main map fragment is not initialized.");
            return;
        }

        Position pos = coreApi.locationManager().getLastKnownPosition();
        CalvitiaMapView mapView = fragment.getMapView();
        if (mapView == null) {
            Logger.wtf("setupBuildingFocusPosition: ERROR: map view is not initialized.");
            return;
        }

        if (pos != null) {
            mapView.setFocusPos(PlotHelper.convert(pos), 1f);
        }
        mapView.setZoom(17, 1.0f);
        mapView.setTilt(MapHelper.Tilts.getDefault(), 0f);
        mapView.setMapRotation(0f, 1.0f);
    }


    /**
     * Checks only context and fragment, not the map view the constructor may have found missing.
     */
    public boolean hasSetup() {
        return context != null && mapFragment != null;
    }

    /**
     * Read when drawBuilding calls initPropertyLayer, so only layers initialized after this call
     * receive it.
     */
    public final void setVectorElementListener(VectorElementEventListener listener) {
        this.vectorElementListener = listener;
    }

    public final void setVectorTileClickedListener(ICalvitiaVectorTileClicked tileClick) {
        this.tileClickedListener = tileClick;
    }

    /**
     * True once prepareBuilding has reported success, until deletePlottedBuilding or onDestroy
     * removes it; a pending task does not count.
     */
    public boolean isBuildingPlotted(int bldId) {
        return plottedBuildings.containsKey(bldId);
    }



    /**
     * Entry point for an unplotted building: it reports success at once for a negative id, joins a
     * pending task if there is one, and otherwise starts a task on a new thread whose first try
     * runs 250 ms later.
     */
    private void drawBuilding(int bldId, MapDataSelection.Listener dataListener) {
        Logger.vStacktrace("drawBuilding: Stack trace ".concat(String.valueOf(bldId)));
        // Negative ids are never drawn, but the listener still hears success.
        if (bldId < 0) {
            if (dataListener != null) {
                dataListener.onMapDataPlotted(Common.MapDataType.BUILDING, bldId, true);
            }
            return;
        }

        // A request that finds a pending task only adds its listener to it.
        MapPlotterTask plotTask = plotTasks.get(bldId);
        if (plotTask != null) {
            plotTask.addListener(dataListener);
            return;
        }

        /// plotting runs on its own background thread
        HandlerThread executorThread = new HandlerThread("b_plotter");
        executorThread.start();
        Handler executorHandler = new Handler(executorThread.getLooper());

        // The retry path reposts this task's runnable, so every try runs runPlot on this same
        // thread until onDrawResult quits its looper.
        plotTask = new MapPlotterTask(() -> runPlot(bldId, executorHandler));
        plotTask.addListener(dataListener);
        // Registered before posting, so a request that arrives before the first try joins this
        // task.
        plotTasks.put(bldId, plotTask);

        executorHandler.postDelayed(plotTask.getTask(), retryDelayMs);
    }

    /**
     * Looks the task up again on each try, so once it has been removed (for example by onDestroy)
     * the try goes on with a null task and onDrawResult ends it without retry. The one-argument
     * lambda binds to the Consumer overload of drawBuilding.
     */
    private void runPlot(int bldId, Handler executorHandler) {
        MapPlotterTask task = plotTasks.get(bldId);
        drawBuilding(bldId, (drawRes) -> onDrawResult(task, bldId, executorHandler, drawRes));
    }

    /**
     * Decides what follows a try. Success posts finishPlot to the main thread after 250 ms and
     * stops this plot thread. Failure raises the try count and either reposts the task after 250
     * ms or, past maxTries or with no task, posts failPlot after 500 ms and stops the thread.
     */
    private void onDrawResult(MapPlotterTask plotTask, int bldId, Handler executorHandler, boolean drawRes) {
        if (drawRes) {
            (new Handler(Looper.getMainLooper())).postDelayed(() -> finishPlot(plotTask, bldId), retryDelayMs);
            // quitSafely handles the messages already due and then ends the thread; nothing more
            // is posted to it on this path.
            executorHandler.getLooper().quitSafely();
            return;
        }

        boolean needFail = false;
        if (plotTask == null) {
            needFail = true;
        } else {
            // Example: a count of 11 becomes 12 here and is retried; a count of 12 becomes 13,
            // which exceeds maxTries, so that try fails the plot.
            plotTask.setNumTries(plotTask.getNumTries() + 1);
            if (plotTask.getNumTries() > maxTries) {
                needFail = true;
            }
        }
        if (needFail) {
            (new Handler(Looper.getMainLooper())).postDelayed(() -> failPlot(plotTask, bldId), retryDelayMs * 2);
            executorHandler.getLooper().quitSafely();
            return;
        }

        // Retry: the same runnable again, on this thread, after 250 ms.
        executorHandler.postDelayed(plotTask.getTask(), retryDelayMs);
    }

    /**
     * Removing the task lets the next plot request start with a fresh task and try count. The app
     * is told the building is drawn.
     */
    private void finishPlot(MapPlotterTask task, int bldId) {
        // The notification is posted even when the task is null, whereas listeners exist only on a
        // task.
        CalvitiaMapNotification.post(CalvitiaMapNotification.Type.buildingPlotted, bldId);
        if (task != null) {
            for (MapDataSelection.Listener listener : task.getListeners()) {
                if (listener != null) {
                    listener.onMapDataPlotted(Common.MapDataType.BUILDING, bldId, true);
                }
            }
        }
        plotTasks.remove(bldId);
    }

    /**
     * Tells every listener of the task that the plot failed and drops the task; unlike finishPlot
     * it posts no notification, and the building stays unmarked, so a later plot starts over.
     */
    private void failPlot(MapPlotterTask task, int bldId) {
        if (task != null) {
            for (MapDataSelection.Listener listener : task.getListeners()) {
                if (listener != null) {
                    listener.onMapDataPlotted(Common.MapDataType.BUILDING, bldId, false);
                }
            }
        }
        plotTasks.remove(bldId);
    }


    /**
     * One try, run on the plot thread under the instance lock. It fails unless the cached data and
     * info exist and both the property layer and the building layers are on the map. An already
     * plotted building succeeds at once; otherwise prepareBuilding gives the outcome.
     */
    private synchronized void drawBuilding(int bldId, Consumer<Boolean> drawCallback) {
        BuildingData bldData = coreApi.buildingManager().getCachedBuildingData(bldId);
        BuildingInfo info = bldData != null ? bldData.getBuildingInfo() : null;
        boolean isValid = false;
        if (bldData != null && info != null) {
            int propertyId = bldData.getPropertyId();
            if (data.mapView().layers().getPropertyLayer(propertyId) != null) {
                if (data.mapView().layers().getBuildingLayers(bldId) == null) {
                    /// building layers are missing: reinitialize the property layers
                    data.initPropertyLayer(propertyId, vectorElementListener, tileClickedListener);
                } else {
                    isValid = true;
                }
            }
        }
        // Reinitializing still counts as a failed try; the retry 250 ms later checks the layers
        // again.
        if (!isValid) {
            drawCallback.accept(false);
            return;
        }

        // Checked after the layer test, so a plotted building whose layers have gone is not
        // reported as drawn.
        if (plottedBuildings.containsKey(bldId)) {
            drawCallback.accept(true);
            return;
        }
        prepareBuilding(bldId, (prepRes) -> onBuildingPrepared(bldId, drawCallback, prepRes));
    }

    /**
     * Marks the building plotted only on success and before the result is passed on, so later plot
     * and position calls take the already-plotted path.
     */
    private void onBuildingPrepared(int bldId, Consumer<Boolean> drawCallback, boolean prepRes) {
        if (prepRes) {
            plottedBuildings.put(bldId, true);
        }
        drawCallback.accept(prepRes);
    }


    /**
     * Adds the building's features to its floor layers and reports success after the polygons,
     * before the polylines and points are added on the same thread. Icons collected from all three
     * are then loaded on another new thread, which ends once addIcons has issued its loads.
     */
    private synchronized void prepareBuilding(int bldId, Consumer<Boolean> prepCallback) {
        BuildingLayers bldLayers = data.mapView().layers().getBuildingLayers(bldId);
        BuildingData bldData = coreApi.buildingManager().getCachedBuildingData(bldId);
        BuildingInfo info = bldData != null ? bldData.getBuildingInfo() : null;
        // Without layers, data and info this fails before touching any layer.
        boolean isValid = bldLayers != null && bldData != null && info != null;
        if (!isValid) {
            prepCallback.accept(false);
            return;
        }

        Map<Integer, MapPolygon> polygons = bldData.getBuildingPolygons();
        Map<Integer, MapPolyline> polylines = bldData.getBuildingPolylines();
        Map<Integer, MapPoint> points = bldData.getBuildingPoints();

        // Each of the polygon, polyline and point steps groups its own features by floor. The
        // icon map collects icons from all three for one loading pass.
        SparseArray<Map<String, FeatureVector>> floorsToPolygons = new SparseArray<>();
        Map<String, List<IconDetails>> iconsUrlsToIconDetails = new HashMap<>();

        addPolygons(bldLayers, polygons, floorsToPolygons, iconsUrlsToIconDetails);

        // Reported after the polygons only; the callback marks the building plotted and, through
        // onDrawResult, schedules finishPlot.
        prepCallback.accept(true);

        // Each step gets a fresh SparseArray, so each step calls finishDrawing on each of its
        // floors; one floor may be finished up to three times.
        addPolylines(bldLayers, polylines, new SparseArray<>(), iconsUrlsToIconDetails);
        addPoints(bldLayers, points, new SparseArray<>(), iconsUrlsToIconDetails);

        /// icons are loaded on a separate background thread
        String icTag = UUID.randomUUID().toString();
        HandlerThread executorThread = new HandlerThread("icons_".concat(icTag));
        executorThread.start();
        Handler executorHandler = new Handler(executorThread.getLooper());
        executorHandler.post(() -> {
            addIcons(iconsUrlsToIconDetails, bldId);
            // Stops the thread once addIcons has issued the image loads; Glide delivers the
            // bitmaps through its own callbacks.
            executorThread.quitSafely();
        });
    }

    /**
     * Groups polygons by floor into per-CSS-key feature vectors built by CartoCssMapBuilder, which
     * also records their icons. It then adds each floor's vectors to that floor's entity layer and
     * finishes drawing it. Null polygons, polygons with a negative floor and floors with no layer
     * are skipped.
     */
    private void addPolygons(BuildingLayers bldLayers, Map<Integer, MapPolygon> polygons,
                             SparseArray<Map<String, FeatureVector>> floorsToPolygons,
                             Map<String, List<IconDetails>> iconsUrlsToIconDetails) {
        for (Map.Entry<Integer, MapPolygon> entry : polygons.entrySet()) {
            MapPolygon poly = entry.getValue();
            int floorId = poly != null ? poly.getFloorId() : -1;
            if (floorId < 0) {
                continue;
            }
            // The first polygon on a floor creates that floor's map from CSS key to features.
            Map<String, FeatureVector> featuresMap = floorsToPolygons.get(floorId);
            if (featuresMap == null) {
                featuresMap = new HashMap<>();
                floorsToPolygons.put(floorId, featuresMap);
            }
            CartoCssMapBuilder.populatePolygon(coreApi, poly, featuresMap, iconsUrlsToIconDetails);
        }
        for (int i = 0; i < floorsToPolygons.size(); i++) {
            Integer floorId = floorsToPolygons.keyAt(i);
            Map<String, FeatureVector> featuresMap = floorsToPolygons.valueAt(i);
            FloorLayer conLayer = bldLayers.getFloorLayer(floorId);
            // Features for a floor that the building layers lack are dropped.
            if (conLayer == null) {
                continue;
            }
            CartoCssMapLayer layer = conLayer.getEntityLayer();
            for (String cssKey : featuresMap.keySet()) {
                FeatureVector features = featuresMap.get(cssKey);
                if (features == null) {
                    continue;
                }
                layer.addAllGeometries(cssKey, features);
            }
            // Called once per floor, after all of its keys are added.
            conLayer.finishDrawing();
        }
    }

    /**
     * Same grouping and adding as addPolygons, for polylines via populatePolyline; despite its
     * name, floorsToPolygons here is the fresh array passed in by prepareBuilding.
     */
    private void addPolylines(BuildingLayers bldLayers, Map<Integer, MapPolyline> polylines,
                              SparseArray<Map<String, FeatureVector>> floorsToPolygons,
                              Map<String, List<IconDetails>> iconsUrlsToIconDetails) {
        for (Map.Entry<Integer, MapPolyline> entry : polylines.entrySet()) {
            MapPolyline poly = entry.getValue();
            int floorId = poly != null ? poly.getFloorId() : -1;
            if (floorId < 0) {
                continue;
            }
            Map<String, FeatureVector> featuresMap = floorsToPolygons.get(floorId);
            if (featuresMap == null) {
                featuresMap = new HashMap<>();
                floorsToPolygons.put(floorId, featuresMap);
            }
            CartoCssMapBuilder.populatePolyline(coreApi, poly, featuresMap, iconsUrlsToIconDetails);
        }
        for (int i = 0; i < floorsToPolygons.size(); i++) {
            Integer floorId = floorsToPolygons.keyAt(i);
            Map<String, FeatureVector> featuresMap = floorsToPolygons.valueAt(i);
            FloorLayer conLayer = bldLayers.getFloorLayer(floorId);
            if (conLayer == null) {
                continue;
            }
            CartoCssMapLayer layer = conLayer.getEntityLayer();
            for (String cssKey : featuresMap.keySet()) {
                FeatureVector features = featuresMap.get(cssKey);
                if (features == null) {
                    continue;
                }
                layer.addAllGeometries(cssKey, features);
            }
            conLayer.finishDrawing();
        }
    }

    /**
     * Same as addPolygons for points via populatePoint; a point without a floor adds neither
     * features nor icons.
     */
    private void addPoints(BuildingLayers bldLayers, Map<Integer, MapPoint> points,
                           SparseArray<Map<String, FeatureVector>> floorsToPolygons,
                           Map<String, List<IconDetails>> iconsUrlsToIconDetails) {
        for (Map.Entry<Integer, MapPoint> entry : points.entrySet()) {
            MapPoint poly = entry.getValue();
            int floorId = poly != null ? poly.getFloorId() : -1;
            if (floorId < 0) {
                continue;
            }
            Map<String, FeatureVector> featuresMap = floorsToPolygons.get(floorId);
            if (featuresMap == null) {
                featuresMap = new HashMap<>();
                floorsToPolygons.put(floorId, featuresMap);
            }
            CartoCssMapBuilder.populatePoint(coreApi, poly, featuresMap, iconsUrlsToIconDetails);
        }

        for (int i = 0; i < floorsToPolygons.size(); i++) {
            Integer floorId = floorsToPolygons.keyAt(i);
            Map<String, FeatureVector> featuresMap = floorsToPolygons.valueAt(i);
            FloorLayer conLayer = bldLayers.getFloorLayer(floorId);
            if (conLayer == null) {
                continue;
            }
            CartoCssMapLayer layer = conLayer.getEntityLayer();
            for (String cssKey : featuresMap.keySet()) {
                FeatureVector features = featuresMap.get(cssKey);
                if (features == null) {
                    continue;
                }
                layer.addAllGeometries(cssKey, features);
            }
            conLayer.finishDrawing();
        }
    }


    /**
     * Public entry point. For a building already marked plotted it makes a floor visible and
     * reports success at once; otherwise drawBuilding takes over, and the listener hears the
     * outcome later on the main thread.
     */
    public synchronized void plot(int bldId, MapDataSelection.Listener dataListener) {
        if (plottedBuildings.containsKey(bldId)) {
            BuildingLayers bldLayers = data.mapView().layers().getBuildingLayers(bldId);
            if (bldLayers != null) {
                // With no current floor layer, the default floor from the cached info is shown;
                // with one, it is made visible at full opacity.
                FloorLayer floorLayer = bldLayers.getCurFloorLayer();
                if (floorLayer == null) {
                    BuildingData bldData = coreApi.buildingManager().getCachedBuildingData(bldId);
                    BuildingInfo info = bldData != null ? bldData.getBuildingInfo() : null;
                    if (info != null) {
                        FloorInfo floor = info.getDefaultFloor();
                        if (floor != null) {
                            bldLayers.setVisible(floor.getFloorId());
                        }
                    }
                } else {
                    floorLayer.setVisible(true);
                    floorLayer.setOpacity(1f);
                }
            }
            // Success is reported even when the building layers are gone and nothing could be
            // shown.
            if (dataListener != null) {
                dataListener.onMapDataPlotted(Common.MapDataType.BUILDING, bldId, true);
            }
            return;
        }

        drawBuilding(bldId, dataListener);
    }

    /**
     * Unmarks the building in every case, so a later plot redraws it; returns false only when no
     * building layers exist, in which case nothing is removed from the map.
     */
    public boolean deletePlottedBuilding(int bldId) {
        BuildingLayers bldLayers = data.mapView().layers().getBuildingLayers(bldId);
        plottedBuildings.remove(bldId);
        if (bldLayers == null) {
            return false;
        }
        bldLayers.deleteFromMap();
        return true;
    }

    /**
     * Clears bookkeeping only: tries already posted still run but find no task, so no listener is
     * called and no retry follows, and icon loads already started still complete.
     */
    public void onDestroy() {
        plottedBuildings.clear();
        plotTasks.clear();
    }


    /**
     * Starts one Glide bitmap load, with disk caching off, for each distinct non-empty URL. Each
     * loaded bitmap becomes markers for every icon that shares the URL, placed on the icon layers
     * of their floors. The raw map is cast to String keys and IconDetails lists.
     */
    private void addIcons(Map iconUrlsToIconDetails, int bldId) {
        Set<String> uniqueUrls = (Set<String>) iconUrlsToIconDetails.keySet();
        for (String url : uniqueUrls) {
            List<IconDetails> iconsList = (List<IconDetails>) iconUrlsToIconDetails.get(url);
            if (url.isEmpty() || iconsList == null || iconsList.isEmpty()) {
                continue;
            }

            // The widest requested width is used for every icon of the URL, or 100 when none is
            // positive; for example, widths 32 and 48 give 48.
            int maxWidth = -1;
            for (IconDetails details : iconsList) {
                maxWidth = Math.max(maxWidth, details.getNumPixelsWidth());
            }
            final int width = maxWidth > 0 ? maxWidth : 100;

            RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context).asBitmap().load(url);
            bitmapRequestBuilder = bitmapRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
            CustomTarget<Bitmap> bitmapTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource,
                                            Transition<? super Bitmap> transition) {

                    // Height keeps the bitmap's aspect ratio at the chosen width: a 64×32 bitmap
                    // at width 48 gives 0.5 × 48 = 24.
                    final float entityWidthHeightRatio = (float) resource.getHeight() / resource.getWidth();
                    final int height = Math.round(width * entityWidthHeightRatio);

                    // Floor id mapped to (entity id mapped to that entity's markers).
                    SparseArray<SparseArray> iconsMapByFloor = new SparseArray<>();
                    Map<Object, MarkerStyle> markerStylesBySpecies = new HashMap<>();

                    for (IconDetails details : iconsList) {
                        // Styles are shared by size alone, so the first icon of a given size fixes
                        // the orientation for that size: on the ground if it has a rotation,
                        // facing the camera otherwise.
                        MarkerStyle markerStyle = markerStylesBySpecies.get(details.getSize());
                        if (markerStyle == null) {
                            BillboardOrientation orientation = BillboardOrientation.BILLBOARD_ORIENTATION_FACE_CAMERA;
                            if (details.getRotation() != null) {
                                orientation = BillboardOrientation.BILLBOARD_ORIENTATION_GROUND;
                            }
                            markerStyle = PlotHelper.getMarkerStyleFromBitmap(
                                    resource,
                                    details.getSize(),
                                    BillboardScaling.BILLBOARD_SCALING_WORLD_SIZE,
                                    orientation,
                                    width,
                                    height
                            );
                            markerStylesBySpecies.put(details.getSize(), markerStyle);
                        }

                        // An icon without a floor is skipped only after its style has been made.
                        int floorId = details.getLocation().getFloorId();
                        if (floorId < 0) {
                            continue;
                        }

                        SparseArray<EntityVectorElements> floorElements = iconsMapByFloor.get(floorId);
                        if (floorElements == null) {
                            floorElements = new SparseArray<>();
                            iconsMapByFloor.put(floorId, floorElements);
                        }

                        Marker marker = new Marker(PlotHelper.convert(details.getLocation()), markerStyle);
                        Number rotationNumber = details.getRotation();
                        if (rotationNumber != null) {
                            float rotation = rotationNumber.floatValue();
                            marker.setRotation(rotation);
                        }

                        // Only icons with a positive entity id are kept; for any other icon the
                        // marker is built and then dropped.
                        if (details.getEntityId() > 0) {
                            EntityVectorElements elements = floorElements.get(details.getEntityId());
                            if (elements == null) {
                                elements = new EntityVectorElements(details.getEntityId());
                                floorElements.put(details.getEntityId(), elements);
                            }
                            // Map style 1 fills the light slot, 2 the dark slot, and 3 is left
                            // out; null or any other value fills the default slot. A second icon
                            // for the same entity and slot replaces the first.
                            if (details.getMapStyle() != null) {
                                if (details.getMapStyle().equals(1)) {
                                    elements.setLightMarker(marker);
                                    continue;
                                } else if (details.getMapStyle().equals(2)) {
                                    elements.setDarkMarker(marker);
                                    continue;
                                } else if (details.getMapStyle().equals(3)) {
                                    continue;
                                }
                            }
                            elements.setDefaultMarker(marker);
                        }
                    }

                    // The building layers are looked up when the bitmap arrives, so a building
                    // deleted in the meantime gets no icons.
                    BuildingLayers bldLayers = data.mapView().layers().getBuildingLayers(bldId);
                    if (bldLayers != null) {
                        for (int i = 0; i < iconsMapByFloor.size(); i++) {
                            int floorId = iconsMapByFloor.keyAt(i);
                            SparseArray array = iconsMapByFloor.valueAt(i);
                            if (array == null || array.size() == 0) {
                                continue;
                            }
                            FloorLayer floorLayer = bldLayers.getFloorLayer(floorId);
                            if (floorLayer == null) {
                                continue;
                            }
                            VectorElementMapLayer iconLayer = floorLayer.getIconLayer();
                            if (iconLayer == null) {
                                continue;
                            }
                            // Each floor's entity elements go to that floor's icon layer in one
                            // call.
                            iconLayer.addAllVectorElements(array);
                        }
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            };

            bitmapRequestBuilder.into(bitmapTarget);
        } /// for uniqueUrls
    }

    /**
     * Acts only for a position inside a building (id above 0). An unplotted building is drawn, and
     * once the result arrives the camera recenters and switches to the position's floor if it
     * follows the user; for a plotted building that happens straight away.
     */
    public synchronized void onPositionChanged(Position pos) {
        if (pos == null) {
            return;
        }

        if (pos.getBuildingId() <= 0) {
            // Not inside building, nothing to be done
            return;
        }

        if (!plottedBuildings.containsKey(pos.getBuildingId())) {
            // The callback acts on either outcome because it does not check success; if a plot is
            // already pending, this only joins that task.
            drawBuilding(pos.getBuildingId(), new MapDataSelection.Listener() {
                @Override
                public void onMapDataCached(Common.MapDataType type, int id, boolean success) {
                }

                @Override
                public void onMapDataPlotted(Common.MapDataType type, int id, boolean success) {
                    if (data.mapView().camera().isCameraFollowUser()) {
                        data.mapView().camera().centerCurrentLocation();
                        data.mapView().data().switchFloor(pos.getBuildingId(), pos.getFloorId());
                    }
                }
            });
            return;
        }

        if (data.mapView().camera().isCameraFollowUser()) {
            data.mapView().camera().centerCurrentLocation();
            data.mapView().data().switchFloor(pos.getBuildingId(), pos.getFloorId());
        }
    }
}
