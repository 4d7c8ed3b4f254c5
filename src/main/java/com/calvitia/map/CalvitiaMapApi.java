/*
 * A map facade over the CoreApi. newInstance picks the application's shared CoreApi or creates one
 * of its own. setup().initialize initialises the core, and on the main thread startMap then builds
 * the managers, the map fragment and the routing controller, registers for nearby-property
 * reports, and sets the initialised flag. Until startMap runs the manager fields are null, so the
 * facade members that reach them check first and return false, null, 0 or an empty selection, or
 * do nothing. DataSourcesImpl also serves as the selection manager's change listener and relays
 * selection events. onDestroy undoes startMap and clears the flag, so a later initialize builds
 * everything again.
 */
package com.calvitia.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.carto.layers.VectorElementEventListener;
import com.carto.styles.BillboardOrientation;
import com.carto.styles.BillboardScaling;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.utils.BitmapUtils;
import com.carto.vectorelements.Marker;
import com.calvitia.CalvitiaBaseApplication;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.events.CalvitiaMapEventManager;
import com.calvitia.map.events.ICalvitiaVectorTileClicked;
import com.calvitia.map.listeners.CalvitiaMapNotification;
import com.calvitia.map.listeners.MapTopNotificationBarHeightListener;
import com.calvitia.map.map_overlay.datasource.MapOverlayRepository;
import com.calvitia.map.models.CalvitiaMapManager;
import com.calvitia.map.models.MapInitializationDetails;
import com.calvitia.map.models.events.UpdateMapViewEvent;
import com.calvitia.map.models.interfaces.MapDataSelection;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.FloorLayer;
import com.calvitia.map.models.layers.LayerManager;
import com.calvitia.map.models.layers.PropertyLayers;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.map.models.plotting.SmallIcon;
import com.calvitia.map.models.selection.MapSelectionManager;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.map.position.MapPlotter;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.map.utils.EntitySelectionManager;
import com.calvitia.map.utils.MapHelper;
import com.calvitia.map.utils.MapPackageDownloader;
import com.calvitia.map.utils.PlotHelper;
import com.calvitia.map.views.CalvitiaMapBounds;
import com.calvitia.map.views.CalvitiaMapView;
import com.calvitia.map.views.CalvitiaMapViewStatus;
import com.calvitia.map.views.MainMapFragment;
import com.calvitia.map.views.MapParams;
import com.calvitia.map.views.MapPin;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.MessageType;
import com.calvitia.positioning.SdkError;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.MapPoint;
import com.calvitia.positioning.coreObjects.MapPolygon;
import com.calvitia.positioning.coreObjects.MapPolyline;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteRequest;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The map SDK: owns the CoreApi, starts the map once the core is initialised and joins the map
 * managers, the map fragment and the core's nearby-property reports. Every {@link MapApi} member
 * delegates to those managers.
 */
public class CalvitiaMapApi implements MapApi {

    /**
     * The application context keeps no Activity alive. startMap uses it when the details carry no
     * activity.
     */
    private final Context appContext;
    private final CoreApi coreApi;
    /**
     * True when this object created the CoreApi itself; only then does onDestroy end it. A CoreApi
     * shared by the host's CalvitiaBaseApplication is ended by the application.
     */
    private final boolean ownsCoreApi;

    /**
     * Set at the end of startMap and cleared by onDestroy. While it is set, initialize reports
     * success without calling startMap again.
     */
    private final AtomicBoolean mapInitialized = new AtomicBoolean(false);
    /**
     * Starts from the current MapParams value; a null value counts as false.
     */
    private final AtomicBoolean cameraFollowUser = new AtomicBoolean(Boolean.TRUE.equals(MapParams.cameraFollowUser.getValue()));

    /**
     * These manager fields are null until startMap and are replaced on each startMap call;
     * onDestroy releases them but does not null them.
     */
    private CalvitiaMapManager calvitiaMapManager;
    private LayerManager layerManager;
    private MapSelectionManager mapSelectionManager;
    private EntitySelectionManager entitySelectionManager;
    private CalvitiaMapEventManager calvitiaMapEventManager;
    private MapOverlayRepository mapOverlayRepository;
    private RoutingLayerController routingLayerController;
    /**
     * Set only when startMap added the fragment to the host's container. onDestroy uses it to
     * remove the fragment.
     */
    private FragmentManager fragmentManager;

    /**
     * The facade objects exist from construction, so the accessors never return null even before
     * the map starts; their members check the manager fields.
     */
    private final DataSourcesImpl dataSources = new DataSourcesImpl();
    private final MapViewImpl mapView = new MapViewImpl();
    private final SetupImpl setup = new SetupImpl();
    private final LayersImpl layers = new LayersImpl();
    private final ConfigImpl config = new ConfigImpl();
    private final LayoutImpl layout = new LayoutImpl();
    private final CustomViewsImpl customViews = new CustomViewsImpl();
    private final CustomPlotImpl customPlot = new CustomPlotImpl();
    private final MapCameraImpl camera = new MapCameraImpl();
    private final WayfindingImpl wayfinding = new WayfindingImpl();

    /**
     * Hands the core's nearby-property reports to the map selection manager.
     */
    private final CoreApi.LocationManager.NearbyPropertiesChangedListener nearbyPropertiesListener = new CoreApi.LocationManager.NearbyPropertiesChangedListener() {
        @Override
        public void onAdded(Set<Integer> propertyIds) {
            // Reports can arrive before startMap or after the selection manager is gone from use;
            // only an existing manager receives them.
            if (mapSelectionManager != null) {
                mapSelectionManager.onNearbyPropertiesAdded(propertyIds);
            }
        }

        @Override
        public void onRemoved(Set<Integer> propertyIds) {
            if (mapSelectionManager != null) {
                mapSelectionManager.onNearbyPropertiesRemoved(propertyIds);
            }
        }
    };

    private CalvitiaMapApi(Context context, CoreApi coreApi, boolean ownsCoreApi) {
        // Only the application context is kept, whatever context is passed.
        this.appContext = context.getApplicationContext();
        this.coreApi = coreApi;
        this.ownsCoreApi = ownsCoreApi;
    }

    /**
     * Creates the map SDK. The host's CalvitiaBaseApplication CoreApi is used when there is one,
     * otherwise a CoreApi of its own is created. Nothing starts until setup().initialize.
     */
    public static CalvitiaMapApi newInstance(Context context) {
        Context app = context.getApplicationContext();
        // The ownership flag decides whether onDestroy ends the core. A shared core gets false, so
        // it keeps running for the rest of the application.
        if (app instanceof CalvitiaBaseApplication) {
            return new CalvitiaMapApi(context, ((CalvitiaBaseApplication) app).getCoreApi(app), false);
        }
        return new CalvitiaMapApi(context, CalvitiaCoreApi.newInstance(context), true);
    }

    // region MapApi

    @Override
    public Setup setup() {
        return setup;
    }

    @Override
    public DataSources data() {
        return dataSources;
    }

    @Override
    public CoreApi getCoreApi() {
        return coreApi;
    }

    @Override
    public CalvitiaMapManager getCalvitiaMapManager() {
        return calvitiaMapManager;
    }

    @Override
    public MapView mapView() {
        return mapView;
    }

    @Override
    public Wayfinding wayfinding() {
        return wayfinding;
    }

    @Override
    public void onPause() {
        // Before the map starts, or without a fragment view, pause and resume do nothing.
        CalvitiaMapView view = getMainMapView();
        if (view != null) {
            view.onPause();
        }
    }

    @Override
    public void onResume() {
        CalvitiaMapView view = getMainMapView();
        if (view != null) {
            view.onResume();
        }
    }

    /**
     * Takes the map down: the fragment leaves its container (its view teardown stops the map
     * manager's threads), the managers release their threads and listeners, and a CoreApi created
     * by this object is ended. initialize may run again afterwards.
     */
    @Override
    public void onDestroy() {
        // Cleared first, so the next successful core initialisation calls startMap again instead
        // of only reporting success.
        mapInitialized.set(false);
        coreApi.locationManager().removeNearbyPropertyChangeListener(nearbyPropertiesListener);

        MainMapFragment fragment = getMainMapFragment();
        // A destroyed FragmentManager cannot commit transactions. commitAllowingStateLoss also
        // lets removal happen after the host saved its state.
        if (fragment != null && fragmentManager != null && !fragmentManager.isDestroyed()) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Cleared, so a second onDestroy does not commit on the old manager.
        fragmentManager = null;

        if (calvitiaMapEventManager != null) {
            calvitiaMapEventManager.onDestroy();
        }
        if (layerManager != null) {
            layerManager.onDestroy();
        }
        if (mapOverlayRepository != null) {
            mapOverlayRepository.onDestroy();
        }

        // A shared core is left running, because other users of the application may still need it.
        if (ownsCoreApi) {
            coreApi.onDestroy();
        }
    }

    // endregion

    // region members used inside the map SDK

    /**
     * @return the camera state of the map view, or null while there is no map view
     */
    public CalvitiaMapViewStatus getMapStatus() {
        // The status comes from the live map view and is read each time.
        CalvitiaMapView view = getMainMapView();
        return view != null ? view.getStatus() : null;
    }

    /**
     * Deletes the building's layers from the map; it is plotted again when next selected.
     *
     * @param deselectEntity also deselect the selected entity when it lies in this building
     */
    public void removeBuildingFromMap(int buildingId, boolean deselectEntity) {
        // Without a plotter no layers are deleted, but the entity deselection below still applies.
        MapPlotter plotter = getMapPlotter();
        if (plotter != null) {
            plotter.buildingPlotter().deletePlottedBuilding(buildingId);
        }
        Entity selected = dataSources.getSelectedEntity();
        // Only an entity inside this building is deselected. A selection elsewhere stays.
        if (deselectEntity && selected != null && selected.getBuildingId() == buildingId) {
            dataSources.deselectEntity();
        }
    }

    /**
     * Makes sure the building's data is cached (listener.onMapDataCached) and the building is
     * drawn and shown (listener.onMapDataPlotted). A negative id is reported as plotted.
     */
    public void selectBuildingAndDrawIfNeeded(int buildingId, MapDataSelection.Listener listener) {
        MapPlotter plotter = getMapPlotter();
        // Before the map has a plotter, the listener only hears that plotting failed, and caching
        // is not reported.
        if (plotter == null) {
            if (listener != null) {
                listener.onMapDataPlotted(Common.MapDataType.BUILDING, buildingId, false);
            }
            return;
        }
        // A negative id skips the cache and goes straight to the plotter without onMapDataCached.
        // For example, -1 gives only plot(-1). A building already cached reports cached true and
        // is plotted at once.
        if (buildingId < 0 || coreApi.buildingManager().getCachedBuildingData(buildingId) != null) {
            if (buildingId >= 0 && listener != null) {
                listener.onMapDataCached(Common.MapDataType.BUILDING, buildingId, true);
            }
            plotter.buildingPlotter().plot(buildingId, listener);
            return;
        }
        // Not cached: it is downloaded first. A null answer reports cached false and plotted
        // false, and nothing is plotted.
        coreApi.buildingManager().downloadAndCache(buildingId, buildingData -> {
            boolean cached = buildingData != null;
            if (listener != null) {
                listener.onMapDataCached(Common.MapDataType.BUILDING, buildingId, cached);
            }
            if (cached) {
                plotter.buildingPlotter().plot(buildingId, listener);
            } else if (listener != null) {
                listener.onMapDataPlotted(Common.MapDataType.BUILDING, buildingId, false);
            }
        });
    }

    public boolean isBuildingPlotted(int buildingId) {
        MapPlotter plotter = getMapPlotter();
        // False before the map has a plotter.
        return plotter != null && plotter.buildingPlotter().isBuildingPlotted(buildingId);
    }

    /**
     * (Re)creates the layers of a property and its buildings on the map; existing layers of the
     * property are deleted first.
     */
    public void initPropertyLayer(int propertyId, VectorElementEventListener vectorElementListener, ICalvitiaVectorTileClicked vectorTileClickedListener) {
        MainMapFragment fragment = getMainMapFragment();
        // Both the layer manager and the fragment are needed to build layers; without them nothing
        // happens.
        if (layerManager == null || fragment == null) {
            return;
        }
        // Old layers are removed first, so a second call replaces the property's layers rather
        // than adding a second set.
        if (layerManager.getPropertyLayer(propertyId) != null) {
            layerManager.deletePropertyLayers(propertyId);
        }
        layerManager.addPropertyLayer(propertyId, vectorElementListener, vectorTileClickedListener, fragment, this);
    }

    public MapOverlayRepository mapOverLayRepository() {
        return mapOverlayRepository;
    }

    // endregion

    private MainMapFragment getMainMapFragment() {
        return calvitiaMapManager != null ? calvitiaMapManager.getMainMapFragment() : null;
    }

    private CalvitiaMapView getMainMapView() {
        MainMapFragment fragment = getMainMapFragment();
        return fragment != null ? fragment.getMapView() : null;
    }

    private MapPlotter getMapPlotter() {
        MainMapFragment fragment = getMainMapFragment();
        return fragment != null ? fragment.getMapPlotter() : null;
    }

    private static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, keeping the caller's order. From other
        // threads it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Builds the managers and the map fragment, joins them, and puts the fragment into the view
     * the host passed. Runs on the main thread after the core reported success.
     */
    private void startMap(MapInitializationDetails details, MapInitCallback callback) {
        Activity activity = details != null ? details.getActivity() : null;
        // The managers get the host activity when one is given, else the application context.
        Context context = activity != null ? activity : appContext;

        // The base layer asset is copied on the first call; the map view opens it right after.
        MapPackageDownloader.sharedInstance(appContext, () -> camera.refreshMap());

        layerManager = new LayerManager(this);
        entitySelectionManager = new EntitySelectionManager(this);
        mapSelectionManager = new MapSelectionManager(context, this);
        // Selection changes from the manager flow into DataSourcesImpl, which relays them to the
        // MapSelectionChangeListeners.
        mapSelectionManager.setSelectedLocationChangeListener(dataSources);
        calvitiaMapManager = new CalvitiaMapManager(this);
        calvitiaMapEventManager = new CalvitiaMapEventManager(this);
        mapOverlayRepository = new MapOverlayRepository(context);
        routingLayerController = new RoutingLayerController(this, context.getResources());
        // Styles are prepared right after the controller is built, before any routing response is
        // drawn.
        routingLayerController.initStyles(context);

        // setup creates the fragment that getMainMapFragment returns, so it must come before the
        // fragment is read below.
        calvitiaMapManager.setup(context);
        MainMapFragment fragment = calvitiaMapManager.getMainMapFragment();
        // The event manager receives the fragment's map events from here on.
        fragment.registerListener(calvitiaMapEventManager);

        // Registered only after mapSelectionManager exists, so the listener always has a manager
        // to pass reports to.
        coreApi.locationManager().addNearbyPropertyChangeListener(nearbyPropertiesListener);

        View container = details != null ? details.getSearchBar() : null;
        // The fragment is placed only when the activity is a FragmentActivity and the passed view
        // has an id. Otherwise it is built but not added, and fragmentManager stays null.
        if (activity instanceof FragmentActivity && container != null && container.getId() != View.NO_ID) {
            fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(container.getId(), fragment)
                    .commitAllowingStateLoss();
        }

        // Set before onSuccess, so a callback that checks isInitialized sees true.
        mapInitialized.set(true);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    // region Setup

    private class SetupImpl implements Setup {
        /**
         * Initialises the core first; its licence check stays in force, so a failing core
         * (e.g. a refused licence) reaches callback.onFailure and the map is not started.
         */
        @Override
        public void initialize(MapInitializationDetails mapInitializationDetails, MapInitCallback callback) {
            // Each initialize call starts core initialisation again; what is reused is decided in
            // onSuccess through mapInitialized.
            coreApi.initialize(null, new CoreApi.CoreInitCallback() {
                @Override
                public void onSuccess() {
                    // The host's onCoreInitiated sets up UI (LiveData observers): main thread.
                    runOnMainThread(() -> {
                        // onCoreInitiated comes on each core success, even when the map was
                        // already running.
                        if (callback != null) {
                            callback.onCoreInitiated();
                        }
                        // For example, a second initialize after a successful first one calls
                        // onCoreInitiated and onSuccess, and keeps the existing managers and
                        // fragment.
                        if (mapInitialized.get()) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            return;
                        }
                        startMap(mapInitializationDetails, callback);
                    });
                }

                @Override
                public void onFailure(SdkError error) {
                    // Failures and messages are passed on from the thread the core reports on;
                    // they are not moved to the main thread.
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }

                @Override
                public void onMessage(MessageType messageType, String stringMessage) {
                    if (callback != null) {
                        callback.onMessage(messageType, stringMessage);
                    }
                }
            });
        }

        @Override
        public boolean isInitialized() {
            return mapInitialized.get();
        }
    }

    // endregion

    // region MapView

    private class MapViewImpl implements MapView {
        @Override
        public boolean addMapEventListener(MapEventListener mapEventListener) {
            // False before startMap, because there is no event manager to hold the listener.
            return calvitiaMapEventManager != null && calvitiaMapEventManager.addMapEventListener(mapEventListener);
        }

        @Override
        public boolean addMapClickListener(MapClickListener listener) {
            return calvitiaMapEventManager != null && calvitiaMapEventManager.addMapClickListener(listener);
        }

        @Override
        public boolean removeMapEventListener(MapEventListener mapEventListener) {
            return calvitiaMapEventManager != null && calvitiaMapEventManager.removeMapEventListener(mapEventListener);
        }

        @Override
        public boolean removeMapClickListener(MapClickListener listener) {
            return calvitiaMapEventManager != null && calvitiaMapEventManager.removeMapClickListener(listener);
        }

        @Override
        public Layers layers() {
            return layers;
        }

        @Override
        public Config config() {
            return config;
        }

        @Override
        public Layout layout() {
            return layout;
        }

        @Override
        public DataSources data() {
            return dataSources;
        }

        @Override
        public CustomViews customView() {
            return customViews;
        }

        @Override
        public CustomPlot customPlot() {
            return customPlot;
        }

        @Override
        public MapCamera camera() {
            return camera;
        }
    }

    // endregion

    // region Layers

    private class LayersImpl implements Layers {
        @Override
        public BuildingLayers getBuildingLayers(int lid) {
            return layerManager != null ? layerManager.getBuildingLayers(lid) : null;
        }

        @Override
        public PropertyLayers getPropertyLayer(int lid) {
            return layerManager != null ? layerManager.getPropertyLayer(lid) : null;
        }

        @Override
        public BuildingLayers getSelectedBuildingLayers() {
            // Before startMap the selection is empty and the layer manager is null, so this is
            // null.
            return getBuildingLayers(dataSources.getSelectedLocation().getBuildingId());
        }

        @Override
        public void clearPropertyAndBuildingPinLayers(int curPropertyId) {
            PropertyLayers propertyLayers = getPropertyLayer(curPropertyId);
            // A property without layers has no pins to clear.
            if (propertyLayers == null) {
                return;
            }
            // The property's own pin layer is cleared first, then the pin layers of each building
            // it holds, by building id.
            PlotHelper.clearPropertyPinLayer(curPropertyId, CalvitiaMapApi.this);
            SparseArray<BuildingLayers> buildingLayers = propertyLayers.getBuildingLayersSparseArray();
            for (int i = 0; i < buildingLayers.size(); i++) {
                PlotHelper.clearBuildingPinLayers(buildingLayers.keyAt(i), CalvitiaMapApi.this);
            }
        }

        @Override
        public VectorElementMapLayer getTopLayer() {
            return layerManager != null ? layerManager.getTopLayer() : null;
        }
    }

    // endregion

    // region Config

    private class ConfigImpl implements Config {
        @Override
        public boolean changeAutomatedClickProcessingState(boolean value) {
            // False tells the caller the change was not applied because the map is not started.
            if (calvitiaMapEventManager == null) {
                return false;
            }
            calvitiaMapEventManager.changeAutomatedClickProcessingState(value);
            return true;
        }

        @Override
        public boolean isAutomatedClickProcessing() {
            // Before startMap the MapParams default is reported.
            return calvitiaMapEventManager != null
                    ? calvitiaMapEventManager.isAutomatedClickProcessing()
                    : MapParams.allowAutomatedClickProcessing.get();
        }

        /**
         * Restyles the property/building layers and reloads the base map with the matching
         * basemap style.
         */
        @Override
        public void applyMapStyle(int styleId, Context activityContext) {
            // Stored in MapParams even before the map exists, so getMapStyle reports it.
            MapParams.baseMapStyle = styleId;
            if (layerManager != null) {
                layerManager.applyMapStyle(styleId);
            }
            MainMapFragment fragment = getMainMapFragment();
            if (fragment != null) {
                // The base layer is reloaded with the given activity context.
                fragment.loadBaseLayer(activityContext);
            }
        }

        @Override
        public int getMapStyle() {
            return MapParams.baseMapStyle;
        }

        @Override
        public void refreshAllStyles() {
            if (layerManager != null) {
                layerManager.refreshAllStyles();
            }
        }

        @Override
        public void applyMapPerspective(int perspective) {
            // Stored in MapParams even without layers, as with the style.
            MapParams.mapPerspective = perspective;
            if (layerManager != null) {
                layerManager.applyMapPerspective(perspective);
            }
        }

        @Override
        public int getMapPerspective() {
            return MapParams.mapPerspective;
        }

        /**
         * Texts on the map are rebuilt in the new language.
         */
        @Override
        public void setLanguageCode(String languageCode) {
            coreApi.config().setLanguageCode(languageCode);
            // Before startMap refreshAllStyles does nothing, but the core keeps the language.
            refreshAllStyles();
        }

        @Override
        public void hideUserPositionMarkerOnMap() {
            MainMapFragment fragment = getMainMapFragment();
            if (fragment != null) {
                // Without a fragment the marker visibility is not changed.
                fragment.setPositionVisibility(false);
            }
        }

        @Override
        public void setAllowNonSearchableEntitySelecting(boolean value) {
            if (calvitiaMapEventManager != null) {
                calvitiaMapEventManager.setAllowNonSearchableEntitySelecting(value);
            }
        }
    }

    // endregion

    // region CustomViews

    private class CustomViewsImpl implements CustomViews {
        @Override
        public String addViewToMapFragment(String id, View view) {
            // Null before startMap, because there is no manager to hold the view.
            return calvitiaMapManager != null ? calvitiaMapManager.addView(id, view) : null;
        }

        @Override
        public View getViewOnMap(String id) {
            return calvitiaMapManager != null ? calvitiaMapManager.getViewOnMap(id) : null;
        }

        @Override
        public void removeViewFromMap(String id) {
            if (calvitiaMapManager != null) {
                calvitiaMapManager.removeViewFromMap(id);
            }
        }
    }

    // endregion

    // region DataSources

    /**
     * Selection on the map: property and building selection go through the MapSelectionManager,
     * entity selection through the EntitySelectionManager. Selection changes are passed on to the
     * MapSelectionChangeListeners.
     */
    public class DataSourcesImpl implements DataSources, MapSelectionManager.SelectedLocationChangeListener {
        /**
         * A copy-on-write list lets listeners add or remove themselves while a notification loop
         * runs, without ConcurrentModificationException.
         */
        private final List<MapSelectionChangeListener> selectionChangeListeners = new CopyOnWriteArrayList<>();
        /**
         * Only stored and reported here.
         */
        private final AtomicBoolean entitySelectionEnabled = new AtomicBoolean(true);

        /**
         * listener.onCached reports the property data in memory, listener.onPlotted the property
         * drawn on the map; the property is selected once cached.
         */
        @Override
        public void selectPropertyAndDrawIfNeeded(int pid, SelectPropertyListener listener) {
            // Before startMap both steps are reported as failed, in the order caching, then
            // plotting.
            if (mapSelectionManager == null) {
                if (listener != null) {
                    listener.onCached(false, pid);
                    listener.onPlotted(false, pid);
                }
                return;
            }
            mapSelectionManager.selectAndCacheProperty(pid, new MapDataSelection.Listener() {
                // These flags belong to this one selection request.
                private boolean cachedReported = false;
                private boolean plotRequested = false;

                @Override
                public void onMapDataCached(Common.MapDataType mapDataType, int id, boolean cached) {
                    // The selection may report the property cached a second time; it is passed
                    // on once.
                    if (mapDataType != Common.MapDataType.PROPERTY || id != pid || cachedReported) {
                        return;
                    }
                    cachedReported = true;
                    if (listener != null) {
                        listener.onCached(cached, pid);
                    }
                    // Without a plotter no plot is requested, plotRequested stays false, and the
                    // selection's own onMapDataPlotted is what reaches listener.onPlotted.
                    MapPlotter plotter = getMapPlotter();
                    if (cached && plotter != null && !plotRequested) {
                        plotRequested = true;
                        // The plotter's cached reports are ignored, because caching was already
                        // reported once above.
                        plotter.propertyPlotter().plot(pid, new MapDataSelection.Listener() {
                            @Override
                            public void onMapDataCached(Common.MapDataType type, int lid, boolean isCached) {
                            }

                            @Override
                            public void onMapDataPlotted(Common.MapDataType type, int lid, boolean plotted) {
                                if (listener != null) {
                                    listener.onPlotted(plotted, pid);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onMapDataPlotted(Common.MapDataType mapDataType, int id, boolean plotted) {
                    // Once plotting was requested, the plotter reports; this only passes on the
                    // failure of caching or selection before that.
                    if (!plotRequested && listener != null) {
                        listener.onPlotted(plotted, pid);
                    }
                }
            });
        }

        /**
         * The property's buildings and layers are taken off the map; it is plotted again when
         * next needed.
         */
        @Override
        public void removePropertyFromMap(int propertyId) {
            // Buildings are deleted before the property layers, because their ids come from those
            // layers. Deleting the layers first would lose the list.
            MapPlotter plotter = getMapPlotter();
            PropertyLayers propertyLayers = layers.getPropertyLayer(propertyId);
            if (plotter != null && propertyLayers != null) {
                SparseArray<BuildingLayers> buildingLayers = propertyLayers.getBuildingLayersSparseArray();
                for (int i = 0; i < buildingLayers.size(); i++) {
                    plotter.buildingPlotter().deletePlottedBuilding(buildingLayers.keyAt(i));
                }
            }
            if (plotter != null) {
                plotter.propertyPlotter().removePlottedProperty(propertyId);
            }
            if (layerManager != null) {
                layerManager.deletePropertyLayers(propertyId);
            }
        }

        /**
         * The entity's property and building are drawn first when needed; the selection is made
         * once they are plotted.
         */
        @Override
        public void selectEntity(Entity entity) {
            // A null entity deselects the current entity and notifies as deselectEntity does.
            if (entity == null) {
                deselectEntity();
                return;
            }
            MapPlotter plotter = getMapPlotter();
            if (plotter == null || entitySelectionManager == null) {
                // Before the map starts nothing is selected and nothing is notified.
                return;
            }
            int propertyId = entity.getPropertyId();
            int buildingId = entity.getBuildingId();
            int floorId = entity.getFloorId();

            // An unplotted property is drawn first, and the selection is handed to that listener;
            // this call ends without selecting. The same holds for an unplotted building below.
            if (propertyId > 0 && !plotter.propertyPlotter().isPropertyPlotted(propertyId)) {
                selectPropertyAndDrawIfNeeded(propertyId, new EntitySelectOnPropertyPlottedListener(this, entity));
                return;
            }
            if (buildingId > 0 && !isBuildingPlotted(buildingId)) {
                setSelectedBuilding(buildingId, new EntitySelectOnPlottedListener(this, entity));
                return;
            }

            // The property is switched without a listener, because it is already plotted.
            if (propertyId > 0 && getSelectedPropertyId() != propertyId) {
                mapSelectionManager.setSelectedPropertyId(propertyId, null);
            }
            if (buildingId > 0) {
                BuildingLayers buildingLayers = layers.getBuildingLayers(buildingId);
                Integer shownFloorId = buildingLayers != null ? buildingLayers.getCurrentFloorId() : null;
                // A positive floor that is not the shown one triggers switchFloor. For example,
                // entity floor 3 while floor 1 is shown gives switchFloor(b, 3); floor -1 or the
                // shown floor only selects the building.
                if (floorId > 0 && (shownFloorId == null || shownFloorId != floorId)) {
                    switchFloor(buildingId, floorId);
                } else {
                    setSelectedBuilding(buildingId);
                }
            }

            Entity previous = entitySelectionManager.getSelectedEntity();
            entitySelectionManager.selectEntity(entity);
            // A reference comparison: listeners hear only when the selected object changed.
            // Selecting the same instance again stays silent.
            if (previous != entitySelectionManager.getSelectedEntity()) {
                notifyEntitySelectionChange(entity);
            }
        }

        @Override
        public void setSelectedBuilding(int bid) {
            setSelectedBuilding(bid, null);
        }

        @Override
        public void setSelectedBuilding(int bid, MapDataSelection.Listener listener) {
            if (mapSelectionManager != null) {
                mapSelectionManager.setSelectedBuildingId(bid, listener);
            }
        }

        @Override
        public void deselectEntity() {
            if (entitySelectionManager == null) {
                return;
            }
            // Listeners hear of a deselection only when something was selected.
            boolean hadSelection = entitySelectionManager.getSelectedEntity() != null;
            entitySelectionManager.deselectEntity();
            if (hadSelection) {
                notifyEntitySelectionChange(null);
            }
        }

        /**
         * The selection manager has no building deselection; the selected entity of the selected
         * building is deselected.
         */
        @Override
        public void deselectBuilding() {
            Entity selected = getSelectedEntity();
            // Only a selection inside the selected building is cleared; the building selection
            // itself stays.
            if (selected != null && selected.getBuildingId() == getSelectedLocation().getBuildingId()) {
                deselectEntity();
            }
        }

        /**
         * Another building is selected (and drawn) first, then its floor is shown.
         */
        @Override
        public void switchFloor(int bid, int fid) {
            // A building that is neither selected nor plotted is selected and drawn first. The
            // floor is shown on the first report that plotting succeeded; if plotting fails, the
            // floor is never shown.
            if (bid != getSelectedLocation().getBuildingId() && !isBuildingPlotted(bid)) {
                setSelectedBuilding(bid, new MapDataSelection.Listener() {
                    private boolean switched = false;

                    @Override
                    public void onMapDataCached(Common.MapDataType mapDataType, int id, boolean cached) {
                    }

                    @Override
                    public void onMapDataPlotted(Common.MapDataType mapDataType, int id, boolean plotted) {
                        // Guards against a repeated plotted report showing the floor and notifying
                        // twice.
                        if (plotted && !switched) {
                            switched = true;
                            showFloor(bid, fid);
                        }
                    }
                });
                return;
            }
            // A plotted building that is not selected is selected synchronously, and then its
            // floor is shown.
            if (bid != getSelectedLocation().getBuildingId()) {
                setSelectedBuilding(bid);
            }
            showFloor(bid, fid);
        }

        private void showFloor(int bid, int fid) {
            BuildingLayers buildingLayers = layers.getBuildingLayers(bid);
            // Without the building's layers no floor is switched and no listener hears of it.
            if (buildingLayers == null) {
                return;
            }
            buildingLayers.switchFloor(fid);
            BuildingData buildingData = coreApi.buildingManager().getCachedBuildingData(bid);
            // The property comes from the cached building data, else from the current selection.
            int propertyId = buildingData != null ? buildingData.getPropertyId() : getSelectedPropertyId();
            for (MapSelectionChangeListener listener : selectionChangeListeners) {
                listener.onFloorSelectionChange(propertyId, bid, fid);
            }
        }

        @Override
        public void startPropertyDownload(Context context, int licId, PropertyDownloadManager.Listener callback) {
            // The licence id is passed on as the property to download.
            coreApi.propertyManager().startDownload(licId, callback);
        }

        @Override
        public Entity getSelectedEntity() {
            return entitySelectionManager != null ? entitySelectionManager.getSelectedEntity() : null;
        }

        /**
         * Before the map is started this is an empty selection (no property, no building).
         */
        @Override
        public SelectedLocation getSelectedLocation() {
            return mapSelectionManager != null ? mapSelectionManager.getSelectedLocation() : new SelectedLocation(coreApi);
        }

        @Override
        public int getSelectedPropertyId() {
            return getSelectedLocation().getPropertyId();
        }

        /**
         * @return the long names of the selected property, building and shown floor; "" where
         * there is none
         */
        @Override
        public String[] getSelectedLocationName() {
            SelectedLocation location = getSelectedLocation();
            String propertyName = "";
            String buildingName = "";
            String floorName = "";
            // Each name stays "" when its info is missing. For example, a selected property "Mall"
            // with no building selected gives ["Mall", "", ""].
            PropertyInfo propertyInfo = coreApi.propertyManager().getInfo(location.getPropertyId());
            if (propertyInfo != null && propertyInfo.getLongName() != null) {
                propertyName = propertyInfo.getLongName();
            }
            BuildingInfo buildingInfo = coreApi.propertyManager()
                    .getBuildingInfo(location.getPropertyId(), location.getBuildingId()).orElse(null);
            if (buildingInfo != null) {
                if (buildingInfo.getLongName() != null) {
                    buildingName = buildingInfo.getLongName();
                }
                BuildingLayers buildingLayers = layers.getBuildingLayers(location.getBuildingId());
                // The floor is the one the building's layers currently show, not a selected floor
                // id.
                Integer floorId = buildingLayers != null ? buildingLayers.getCurrentFloorId() : null;
                FloorInfo floorInfo = floorId != null ? buildingInfo.getFloorInfo(floorId) : null;
                if (floorInfo != null && floorInfo.getLongName() != null) {
                    floorName = floorInfo.getLongName();
                }
            }
            return new String[]{propertyName, buildingName, floorName};
        }

        @Override
        public void addMapSelectionChangeListener(MapSelectionChangeListener mapSelectionListener) {
            // Null listeners are dropped, so the notification loops never meet null.
            if (mapSelectionListener != null) {
                selectionChangeListeners.add(mapSelectionListener);
            }
        }

        @Override
        public void removeMapSelectionChangeListener(MapSelectionChangeListener mapSelectionListener) {
            selectionChangeListeners.remove(mapSelectionListener);
        }

        @Override
        public void enableEntitySelection(boolean value) {
            entitySelectionEnabled.set(value);
        }

        @Override
        public boolean isEnableEntitySelection() {
            return entitySelectionEnabled.get();
        }

        @Override
        public void onPropertySelectionChange(int propertyId, int oldPropertyId) {
            for (MapSelectionChangeListener listener : selectionChangeListeners) {
                listener.onPropertySelectionChange(propertyId, oldPropertyId);
            }
        }

        @Override
        public void onBuildingSelectionChange(int propertyId, int buildingId, int oldBuildingId) {
            for (MapSelectionChangeListener listener : selectionChangeListeners) {
                listener.onBuildingSelectionChange(propertyId, buildingId, oldBuildingId);
            }
        }

        private void notifyEntitySelectionChange(Entity entity) {
            // Listeners are told first, then the map-wide notification is posted.
            for (MapSelectionChangeListener listener : selectionChangeListeners) {
                listener.onEntitySelectionChange(entity);
            }
            // The map UI shows and hides its entity sheet on these notifications.
            if (entity != null) {
                CalvitiaMapNotification.post(CalvitiaMapNotification.Type.entitySelected, entity);
            } else {
                CalvitiaMapNotification.post(CalvitiaMapNotification.Type.entityDeselected);
            }
        }
    }

    // endregion

    // region CustomPlot

    private class CustomPlotImpl implements CustomPlot {
        /**
         * Placed icons by SmallIcon id: the layer and marker, for removal.
         */
        private final Map<String, Pair<VectorElementMapLayer, Marker>> plottedIcons = new ConcurrentHashMap<>();

        /**
         * Highlights live in the floors' CartoCSS layers; a property's own entities are drawn as
         * vector elements, which have no highlight, so only building entities are highlighted.
         */
        @Override
        public void highlightEntity(Entity entity, String color) {
            FloorLayer floorLayer = getFloorLayer(entity);
            if (floorLayer != null) {
                floorLayer.highlightEntity(entity, color);
            }
        }

        @Override
        public void highlightEntities(List<Entity> entities, String color) {
            for (Entity entity : entities) {
                highlightEntity(entity, color);
            }
        }

        @Override
        public void removeEntityHighlight(Entity entity) {
            FloorLayer floorLayer = getFloorLayer(entity);
            if (floorLayer != null) {
                floorLayer.removeEntityHighlight(entity);
            }
        }

        /**
         * The entities are removed per floor layer.
         */
        @Override
        public void removeEntityHighlight(List<Entity> entities) {
            // Entities are grouped, so each floor layer gets one call with all of its entities.
            // For example, two entities on floor layer A and one on B give two calls. Entities
            // without a floor layer are dropped.
            Map<FloorLayer, List<Entity>> byFloor = new HashMap<>();
            for (Entity entity : entities) {
                FloorLayer floorLayer = getFloorLayer(entity);
                if (floorLayer != null) {
                    byFloor.computeIfAbsent(floorLayer, k -> new ArrayList<>()).add(entity);
                }
            }
            byFloor.forEach(FloorLayer::removeEntitiesHighlight);
        }

        @Override
        public void removeEntityHighlightsByColor(int propertyId, String color) {
            // Covers every floor layer of every building layer of the property; a property without
            // layers has none.
            for (FloorLayer floorLayer : getFloorLayers(propertyId)) {
                floorLayer.removeEntityHighlightsByColor(color);
            }
        }

        @Override
        public void removeAllEntityHighlights(int propertyId) {
            for (FloorLayer floorLayer : getFloorLayers(propertyId)) {
                floorLayer.removeAllEntityHighlights();
            }
        }

        /**
         * Each icon is drawn at its entity (the icon's URL, or its fallback drawable when there is
         * no URL or it fails to load), on the icon layer of the entity's floor or property.
         */
        @Override
        public void addIcons(Context context, List<SmallIcon> smallIcons) {
            // With the application context, the image loads are not tied to the lifecycle of the
            // passed activity.
            Context iconContext = context.getApplicationContext();
            for (SmallIcon smallIcon : smallIcons) {
                // Icons without an entity have no position and are skipped.
                if (smallIcon == null || smallIcon.getEntity() == null) {
                    continue;
                }
                String url = smallIcon.getSmallIconUrl();
                if (url == null || url.isEmpty()) {
                    // Without a URL the fallback is placed at once, on the calling thread.
                    placeIcon(smallIcon, PlotHelper.getBitmapFromVectorDrawable(iconContext, smallIcon.getFallbackDrawableRes()));
                    continue;
                }
                // Glide's into must be called on the main thread, so the request is started there;
                // the image arrives later on the main thread.
                runOnMainThread(() -> Glide.with(iconContext)
                        .asBitmap()
                        .load(url)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                placeIcon(smallIcon, resource);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                placeIcon(smallIcon, PlotHelper.getBitmapFromVectorDrawable(iconContext, smallIcon.getFallbackDrawableRes()));
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        }));
            }
        }

        @Override
        public void removeIcons(List<SmallIcon> smallIcons) {
            for (SmallIcon smallIcon : smallIcons) {
                if (smallIcon == null || smallIcon.getEntity() == null) {
                    continue;
                }
                // Removal is by icon id; icons never placed are ignored.
                removeIcon(smallIcon.getId());
            }
        }

        /**
         * The pin of the map fragment is moved to the zone; null only removes it.
         */
        @Override
        public void setMapPin(IMercatorZone mercatorZone) {
            MainMapFragment fragment = getMainMapFragment();
            MapPin mapPin = fragment != null ? fragment.getMapPin() : null;
            if (mapPin == null) {
                return;
            }
            // The old pin is always removed first, so a null zone leaves no pin.
            mapPin.removePin();
            if (mercatorZone != null) {
                mapPin.setPinToMapPos(mercatorZone);
            }
        }

        private void placeIcon(SmallIcon smallIcon, Bitmap bitmap) {
            Entity entity = smallIcon.getEntity();
            Mercator position = getEntityPosition(entity);
            VectorElementMapLayer iconLayer = getIconLayer(entity);
            // Without a bitmap, a position or an icon layer (for example, a floor not yet drawn),
            // the icon is not placed and nothing is recorded.
            if (bitmap == null || position == null || iconLayer == null) {
                return;
            }

            MarkerStyleBuilder builder = new MarkerStyleBuilder();
            builder.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(bitmap));
            // A positive preferred size is used as given; zero or less falls back to
            // DEFAULT_ICON_SIZE.
            builder.setSize(smallIcon.getPreferredSize() > 0 ? smallIcon.getPreferredSize() : DEFAULT_ICON_SIZE);
            builder.setScalingMode(BillboardScaling.BILLBOARD_SCALING_SCREEN_SIZE);
            builder.setOrientationMode(BillboardOrientation.BILLBOARD_ORIENTATION_FACE_CAMERA);
            // The icon sits on the given side of the entity's position.
            SmallIcon.RelativeLocation relativeLocation = smallIcon.getRelativeLocation();
            if (relativeLocation == SmallIcon.RelativeLocation.TOP) {
                builder.setAnchorPoint(0f, -1f);
            } else if (relativeLocation == SmallIcon.RelativeLocation.RIGHT) {
                builder.setAnchorPoint(-1f, 0f);
            } else if (relativeLocation == SmallIcon.RelativeLocation.BOTTOM) {
                builder.setAnchorPoint(0f, 1f);
            } else if (relativeLocation == SmallIcon.RelativeLocation.LEFT) {
                builder.setAnchorPoint(1f, 0f);
            } else {
                // Anchor values run from -1 to 1 across the bitmap. Any other or null location
                // uses (0, 0), the bitmap's centre.
                builder.setAnchorPoint(0f, 0f);
            }

            // Any marker already placed under this id is removed first, so adding an icon again
            // replaces it rather than stacking a second marker.
            removeIcon(smallIcon.getId());
            Marker marker = new Marker(PlotHelper.convert(position), builder.buildStyle());
            if (iconLayer.add(marker)) {
                // Recorded only when the layer accepted the marker, so removeIcon never tries to
                // remove a marker the layer does not hold.
                plottedIcons.put(smallIcon.getId(), new Pair<>(iconLayer, marker));
            }
        }

        private void removeIcon(String id) {
            Pair<VectorElementMapLayer, Marker> placed = plottedIcons.remove(id);
            // The layer is refreshed only when the marker was actually removed.
            if (placed != null && placed.first.remove(placed.second)) {
                placed.first.notifyDataChanged();
            }
        }

        private VectorElementMapLayer getIconLayer(Entity entity) {
            // Building entities go on the icon layer of their floor; other entities go on their
            // property's base icon layer.
            if (entity.getMapDataType() == Common.MapDataType.BUILDING) {
                FloorLayer floorLayer = getFloorLayer(entity);
                return floorLayer != null ? floorLayer.getIconLayer() : null;
            }
            PropertyLayers propertyLayers = layers.getPropertyLayer(entity.getPropertyId());
            return propertyLayers != null ? propertyLayers.getBaseIconLayer() : null;
        }

        /**
         * Point position, middle of a line's path, or mean of a polygon's boundary.
         */
        private Mercator getEntityPosition(Entity entity) {
            MapPoint point = entity.getPoint();
            if (point != null && point.getPosition() != null) {
                return point.getPosition();
            }
            MapPolyline polyline = entity.getPolyline();
            if (polyline != null && polyline.getPath() != null && !polyline.getPath().isEmpty()) {
                MercatorVector path = polyline.getPath();
                // The middle vertex of the path, not the middle of its length. For example, 5
                // points give index 2, and 4 points also give index 2.
                return path.get(path.size() / 2);
            }
            MapPolygon polygon = entity.getPolygon();
            if (polygon != null && polygon.getBoundary() != null && !polygon.getBoundary().isEmpty()) {
                MercatorVector boundary = polygon.getBoundary();
                double x = 0;
                double y = 0;
                for (int i = 0; i < boundary.size(); i++) {
                    x += boundary.get(i).getX();
                    y += boundary.get(i).getY();
                }
                // The vertex mean, not the area centroid. For example, (0,0), (2,0), (2,2), (0,2)
                // give (1,1). A closing point repeated at the end counts twice.
                return new Mercator(x / boundary.size(), y / boundary.size());
            }
            return null;
        }

        private FloorLayer getFloorLayer(Entity entity) {
            // Only building entities lie on floor layers; property entities get null.
            if (entity.getMapDataType() != Common.MapDataType.BUILDING) {
                return null;
            }
            BuildingLayers buildingLayers = layers.getBuildingLayers(entity.getBuildingId());
            return buildingLayers != null ? buildingLayers.getFloorLayer(entity.getFloorId()) : null;
        }

        private List<FloorLayer> getFloorLayers(int propertyId) {
            // A property without layers gives an empty list, so the callers then do nothing.
            List<FloorLayer> floorLayers = new ArrayList<>();
            PropertyLayers propertyLayers = layers.getPropertyLayer(propertyId);
            if (propertyLayers == null) {
                return floorLayers;
            }
            SparseArray<BuildingLayers> buildingLayers = propertyLayers.getBuildingLayersSparseArray();
            for (int i = 0; i < buildingLayers.size(); i++) {
                SparseArray<FloorLayer> floors = buildingLayers.valueAt(i).getFloorLayers();
                for (int j = 0; j < floors.size(); j++) {
                    floorLayers.add(floors.valueAt(j));
                }
            }
            return floorLayers;
        }
    }

    /**
     * The marker size used when a SmallIcon has no positive preferred size.
     */
    private static final float DEFAULT_ICON_SIZE = 30f;

    // endregion

    // region Layout

    private class LayoutImpl implements Layout {
        @Override
        public int getTopNotificationBarHeight() {
            MainMapFragment fragment = getMainMapFragment();
            // 0 while there is no fragment or it is not attached to an activity.
            return fragment != null && fragment.getActivity() != null ? fragment.getTopNotificationBarHeight() : 0;
        }

        @Override
        public boolean addTopNotificationBarHeightListener(MapTopNotificationBarHeightListener listener) {
            MainMapFragment fragment = getMainMapFragment();
            // False before startMap; otherwise the fragment decides.
            return fragment != null && fragment.addTopNotificationBarHeightListener(listener);
        }

        @Override
        public boolean removeTopNotificationBarHeightListener(MapTopNotificationBarHeightListener listener) {
            MainMapFragment fragment = getMainMapFragment();
            return fragment != null && fragment.removeTopNotificationBarHeightListener(listener);
        }
    }

    // endregion

    // region MapCamera

    private class MapCameraImpl implements MapCamera {
        @Override
        public void onUpdateMapEvent(UpdateMapEvent updateMapEvent) {
            MainMapFragment fragment = getMainMapFragment();
            // Camera events are dropped while there is no fragment.
            if (fragment != null) {
                fragment.onUpdateMapEvent(updateMapEvent);
            }
        }

        @Override
        public boolean centerMapOnProperty(int propertyId) {
            PropertyInfo propertyInfo = coreApi.propertyManager().getInfo(propertyId);
            // False when the property is unknown or there is no map view. Otherwise the camera
            // fits the property's south-west and north-east corners.
            if (propertyInfo == null || getMainMapView() == null) {
                return false;
            }
            UpdateMapEvent event = new UpdateMapEvent();
            event.setMapBounds(new CalvitiaMapBounds(propertyInfo.getSouthWestMostPoint(), propertyInfo.getNorthEastMostPoint()));
            onUpdateMapEvent(event);
            return true;
        }

        @Override
        public boolean centerMapOnBuilding(int buildingId) {
            BuildingData buildingData = coreApi.buildingManager().getCachedBuildingData(buildingId);
            // Only a cached building with a boundary can be framed; the camera fits the boundary's
            // bounds.
            if (buildingData == null || buildingData.getBuildingBoundary() == null || getMainMapView() == null) {
                return false;
            }
            UpdateMapEvent event = new UpdateMapEvent();
            event.setMapBounds(MapHelper.Zooms.toMapBounds(buildingData.getBuildingBoundary().getBoundary()));
            onUpdateMapEvent(event);
            return true;
        }

        @Override
        public void centerCurrentLocation() {
            ArrayList<UpdateMapViewEvent> viewEvents = new ArrayList<>();
            // One recenter view event, sent through the same path as the other camera events.
            viewEvents.add(new UpdateMapViewEvent(UpdateMapViewEvent.RECENTER, 0f));
            UpdateMapEvent event = new UpdateMapEvent();
            event.setUpdateMapViewEvents(viewEvents);
            onUpdateMapEvent(event);
        }

        /**
         * The map's focus position in the selected property and building, on the building's
         * shown floor; null while there is no map view.
         */
        @Override
        public MercatorZone getMapFocusZone() {
            CalvitiaMapViewStatus status = getMapStatus();
            if (status == null) {
                return null;
            }
            Mercator focus = status.getFocusPosition();
            SelectedLocation location = dataSources.getSelectedLocation();
            BuildingLayers buildingLayers = layers.getBuildingLayers(location.getBuildingId());
            Integer floorId = buildingLayers != null ? buildingLayers.getCurrentFloorId() : null;
            // The floor is -1 when the selected building has no layers or no shown floor.
            return new MercatorZone(location.getPropertyId(), location.getBuildingId(),
                    floorId != null ? floorId : -1, focus);
        }

        @Override
        public void rotateToAlignNorth() {
            ArrayList<UpdateMapViewEvent> viewEvents = new ArrayList<>();
            // One rotate event with value 0f, sent like the recenter event.
            viewEvents.add(new UpdateMapViewEvent(UpdateMapViewEvent.ROTATE, 0f));
            UpdateMapEvent event = new UpdateMapEvent();
            event.setUpdateMapViewEvents(viewEvents);
            onUpdateMapEvent(event);
        }

        @Override
        public boolean isCameraFollowUser() {
            return cameraFollowUser.get();
        }

        /**
         * Also published through MapParams.cameraFollowUser, which the map's buttons observe.
         */
        @Override
        public void setCameraFollowUser(boolean follow) {
            // The flag changes at once for isCameraFollowUser. LiveData allows setValue only on
            // the main thread, so other threads use postValue, which reaches observers later.
            cameraFollowUser.set(follow);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                MapParams.cameraFollowUser.setValue(follow);
            } else {
                MapParams.cameraFollowUser.postValue(follow);
            }
        }

        @Override
        public float getZoom() {
            CalvitiaMapView view = getMainMapView();
            // 0 while there is no map view.
            return view != null ? view.getZoom() : 0f;
        }

        @Override
        public void refreshMap() {
            MainMapFragment fragment = getMainMapFragment();
            if (fragment != null) {
                fragment.refreshMap();
            }
        }
    }

    // endregion

    // region Wayfinding

    private class WayfindingImpl implements Wayfinding {
        /**
         * A successful response is drawn on the map before the callback hears of it. The core
         * answers on its routing thread; the drawing and the callback run on the main thread, as
         * the callers update their views there.
         */
        @Override
        public void requestRouting(RouteRequest routeRequest, RoutingRequestCallback routeRequestCallback) {
            coreApi.routingManager().requestRouting(routeRequest, new RoutingRequestCallback() {
                @Override
                public void onSuccess(RoutingResponse routingResponse) {
                    runOnMainThread(() -> {
                        // Before startMap no controller exists, so nothing is drawn, but the
                        // callback still gets the response.
                        if (routingLayerController != null) {
                            routingLayerController.handleRoutingResponse(routingResponse, false);
                        }
                        if (routeRequestCallback != null) {
                            routeRequestCallback.onSuccess(routingResponse);
                        }
                    });
                }

                @Override
                public void onError(CppRouteResponse.SDKErrorType errorType, List<String> alertsBlockingThisRequest) {
                    // Errors are also moved to the main thread, so callers get both outcomes on
                    // the same thread.
                    runOnMainThread(() -> {
                        if (routeRequestCallback != null) {
                            routeRequestCallback.onError(errorType, alertsBlockingThisRequest);
                        }
                    });
                }
            });
        }

        @Override
        public void switchRoute(Route selectedRoute) {
            // The route switch, navigation calls and route clearing below all do nothing before
            // startMap, when there is no routing controller.
            if (routingLayerController != null) {
                routingLayerController.showRoute(selectedRoute);
            }
        }

        @Override
        public void clearPropertyRoutes(int propertyId) {
            // Route layers are cleared through PlotHelper with this facade, not through the
            // routing controller.
            PlotHelper.clearPropertyRoutes(propertyId, CalvitiaMapApi.this);
        }

        @Override
        public void clearBuildingRoutes(int buildingId) {
            PlotHelper.clearBuildingRoutes(buildingId, CalvitiaMapApi.this);
        }

        @Override
        public void clearAllRoutes() {
            if (routingLayerController != null) {
                routingLayerController.clearRoute();
            }
        }

        @Override
        public void startNavigation(Route route, RoutingStatusCallback routingStatusCallback) {
            if (routingLayerController != null) {
                routingLayerController.startNavigation(route, routingStatusCallback);
            }
        }

        @Override
        public void stopNavigation() {
            if (routingLayerController != null) {
                routingLayerController.stopNavigation();
            }
        }

        @Override
        public void switchRouteSegment(RouteSegment routeSegment) {
            if (routingLayerController != null) {
                routingLayerController.focusSegment(routeSegment);
            }
        }

        @Override
        public RouteNode getCurNavigationInstruction() {
            // Null before startMap; otherwise the controller's current wayfinding node.
            return routingLayerController != null ? routingLayerController.getWayfindingNode() : null;
        }
    }

    // endregion
}
