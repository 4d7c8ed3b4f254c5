package com.calvitia.map;

import android.content.Context;
import android.view.View;

import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.listeners.MapTopNotificationBarHeightListener;
import com.calvitia.map.models.MapInitializationDetails;
import com.calvitia.map.models.CalvitiaMapManager;
import com.calvitia.map.models.events.MapClickEvent;
import com.calvitia.map.models.events.MapEvent;
import com.calvitia.map.models.interfaces.MapDataSelection;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.PropertyLayers;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.map.models.plotting.SmallIcon;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.MessageType;
import com.calvitia.positioning.SdkError;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteRequest;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;

import java.util.List;

/**
 * The MapApi interface contains all the public API methods that needed to set and control the map
 * functionality
 */
public interface MapApi {

    /**
     * Interface for various 2D map-related API methods {@link MapView}
     */
    interface MapView {
        boolean addMapEventListener(MapEventListener mapEventListener);

        boolean addMapClickListener(MapClickListener listener);

        boolean removeMapEventListener(MapEventListener mapEventListener);

        boolean removeMapClickListener(MapClickListener listener);

        Layers layers();

        Config config();

        Layout layout();

        DataSources data();

        CustomViews customView();

        CustomPlot customPlot();

        MapCamera camera();
    }

    /**
     * Initialization reports through MapInitCallback rather than a return value. isInitialized can
     * be polled instead.
     */
    interface Setup {

        void initialize(MapInitializationDetails mapInitializationDetails, MapInitCallback callback);

        boolean isInitialized();
    }

    /**
     * Access to the map layers of properties and buildings
     */
    interface Layers {
        BuildingLayers getBuildingLayers(int lid);

        PropertyLayers getPropertyLayer(int lid);

        BuildingLayers getSelectedBuildingLayers();

        void clearPropertyAndBuildingPinLayers(int curPropertyId);

        VectorElementMapLayer getTopLayer();
    }

    /**
     * Method in here refer to certain UI configurations persisted and applied onto the map
     */
    interface Config {
        /**
         * Method to set whether a single tap event from map should be processed by the map at the
         * same time call the respective events of {@link MapClickListener} are triggered
         *
         * @param value when set as true all registered {@link MapClickListener}
         *              would have their {@link MapClickListener#onMapClickEvent(MapClickEvent)}
         *              calls after default processing in progress
         */
        boolean changeAutomatedClickProcessingState(boolean value);

        /**
         * Counterpart of changeAutomatedClickProcessingState.
         */
        boolean isAutomatedClickProcessing();

        /**
         * Change map styles dynamically
         *
         * @param styleId         The id of the style that should be used when styling the map
         * @param activityContext The context of the current activity
         */
        void applyMapStyle(int styleId, Context activityContext);

        /**
         * Counterpart of applyMapStyle.
         */
        int getMapStyle();

        /**
         * Refreshes all the vector elements, dynamic & static, on the map
         */
        void refreshAllStyles();

        /**
         * Sets the map to either Perspective (3D) or Orthographic (2D) view
         */
        void applyMapPerspective(int perspective);

        /**
         * Counterpart of applyMapPerspective; the perspective is an int.
         */
        int getMapPerspective();

        void setLanguageCode(String languageCode);

        void hideUserPositionMarkerOnMap();

        void setAllowNonSearchableEntitySelecting(boolean value);
    }

    /**
     * Views placed over the map are addressed by the string id passed to each method.
     */
    interface CustomViews {
        String addViewToMapFragment(String id, View view);

        View getViewOnMap(String id);

        void removeViewFromMap(String id);
    }

    /**
     * Listener for the result of selecting a property on the map
     */
    interface SelectPropertyListener {
        /**
         * Called when the map data of the property is cached
         *
         * @param isSuccess is operation successful
         * @param pid       property id of the property being is operated on
         */
        void onCached(boolean isSuccess, int pid);

        /**
         * Called when the property has been plotted on the map
         * @param isSuccess if plotting is successful
         * @param pid       the property id that was plotted
         */
        void onPlotted(boolean isSuccess, int pid);
    }

    /**
     * Default implementation of {@link SelectPropertyListener}
     */
    class DefaultSelectPropertyListener implements SelectPropertyListener {

        // Called when the map data of the property is cached
        @Override
        public void onCached(boolean isSuccess, int pid) {
        }

        /**
         * The clients can over ride this method to get specific call even when the View is plotted
         * on the screen
         */
        @Override
        public void onPlotted(boolean isSuccess, int pid) {
            // Logs a verbose stack trace on every plot callback to show the calling path.
            // Subclasses that call super keep this log, and those that don't, drop it.
            Logger.vStacktrace("onPlotted: Stack trace");
        }
    }

    /**
     * Selection and data related methods of the map
     */
    interface DataSources {
        /**
         * Selecting a property on map
         *
         * @param pid      id of the property
         * @param listener interface listener to validate if the map operation is successful
         */
        void selectPropertyAndDrawIfNeeded(int pid, SelectPropertyListener listener);

        /**
         * Method to remove property from map
         *
         * @param propertyId id of the property to remove
         */
        void removePropertyFromMap(int propertyId);

        /**
         * Selecting a multi-level building or an entity
         *
         * @param entity entity to be selected
         */
        void selectEntity(Entity entity);

        /**
         * Selecting building
         *
         * @param bid building id of the building to be selected
         */
        void setSelectedBuilding(int bid);

        /**
         * Selecting building
         *
         * @param bid      building id of the building to be selected
         * @param listener listener to validate if plotting is success
         */
        void setSelectedBuilding(int bid, MapDataSelection.Listener listener);

        /**
         * Deselecting selected entity
         */
        void deselectEntity();

        /**
         * Deselecting selected building
         */
        void deselectBuilding();

        /**
         * Change floor on multi-level building
         */
        void switchFloor(int bid, int fid);

        /**
         * Starts downloading the data of a property
         * @param context The context of the Activity being used
         * @param licId license ID for property
         * @param callback The Listener to handle any responses returned or errors received
         */
        void startPropertyDownload(Context context, int licId, PropertyDownloadManager.Listener callback);

        /**
         * provides the entities that are selected on map
         *
         * @return entity selected on the map
         * @see #deselectEntity()
         */
        Entity getSelectedEntity();

        /**
         * Selection state read back from the map, alongside getSelectedEntity and
         * getSelectedPropertyId.
         */
        SelectedLocation getSelectedLocation();

        int getSelectedPropertyId();

        /**
         * Get the names of the selected location
         */
        String[] getSelectedLocationName();

        /**
         * Listeners added here should be removed with the remove method below using the same
         * instance.
         */
        void addMapSelectionChangeListener(MapSelectionChangeListener mapSelectionListener);

        void removeMapSelectionChangeListener(MapSelectionChangeListener mapSelectionListener);

        void enableEntitySelection(boolean value);

        boolean isEnableEntitySelection();
    }

    /**
     * Colours are passed as Strings. Removal by colour takes a property id together with that
     * string.
     */
    interface CustomPlot {
        void highlightEntity(Entity entity, String color);

        void highlightEntities(List<Entity> entities, String color);

        void removeEntityHighlight(Entity entity);

        void removeEntityHighlight(List<Entity> entities);

        void removeEntityHighlightsByColor(int propertyId, String color);

        void removeAllEntityHighlights(int propertyId);

        /**
         * Adds the small icons to the map
         *
         * @param context The context of the Activity being used.
         * @param smallIcons The custom pins to be added on the map, of the type
         *                   {@link SmallIcon}
         */
        void addIcons(Context context, List<SmallIcon> smallIcons);

        /**
         * Removes the small icons from the map
         *
         * @param smallIcons smallIcons the smallIcons to be removed
         */
        void removeIcons(List<SmallIcon> smallIcons);

        /**
         * Takes a pin position as an IMercatorZone.
         */
        void setMapPin(IMercatorZone mercatorZone);
    }

    /**
     * This interface deals with display related methods that may be called for map or
     * the system UI
     */
    interface Layout {
        /**
         * It returns the height of the top notification bar layout
         */
        int getTopNotificationBarHeight();

        /**
         * Add and remove form a pair, and each returns a boolean result.
         */
        boolean addTopNotificationBarHeightListener(MapTopNotificationBarHeightListener listener);

        boolean removeTopNotificationBarHeightListener(MapTopNotificationBarHeightListener listener);
    }

    /**
     * Camera related methods of the map
     */
    interface MapCamera {
        void onUpdateMapEvent(UpdateMapEvent updateMapEvent);

        /**
         * Centers the camera on the property
         */
        boolean centerMapOnProperty(int propertyId);

        /**
         * Centers the camera on the building
         */
        boolean centerMapOnBuilding(int buildingId);

        /**
         * Centers the camera on the current location
         */
        void centerCurrentLocation();

        // get associated common model object MercatorZone
        MercatorZone getMapFocusZone();

        /**
         * Rotate camera to north angle of 360(0) degrees to match north direction
         */
        void rotateToAlignNorth();

        /**
         * Check if the camera is set to follow the user
         */
        boolean isCameraFollowUser();

        /**
         * Toggle Camera to follow user
         */
        void setCameraFollowUser(boolean cameraFollowUser);

        /**
         * Get the currrent zoom of the map
         */
        float getZoom();

        /**
         * Refreshes the map
         */
        void refreshMap();
    }

    /**
     * The listener is to receiving map click related data from the map
     *
     * @see #onMapClickEvent(MapClickEvent)
     */
    interface MapClickListener {
        /**
         * Callback for when a tap event is triggered on the map view
         */
        void onMapClickEvent(MapClickEvent mapEvent);
    }

    /**
     * Registered through MapView.addMapEventListener and removed through removeMapEventListener.
     */
    interface MapEventListener {
        /**
         * Callback for map events
         */
        void onMapEvent(MapEvent mapEvent);
    }

    /**
     * Callback for the map initialization
     */
    interface MapInitCallback {
        /**
         * Called when initialization succeeds
         */
        void onSuccess();

        /**
         * Called on a failure during initialization
         */
        void onFailure(SdkError error);

        /**
         * This method indicates that core successfully initialized
         */
        void onCoreInitiated();

        /**
         * Any important state for developer to be aware of
         */
        void onMessage(MessageType type, String message);
    }

    // Entrypoint
    Setup setup();

    /**
     * The same DataSources type is also reachable through mapView().data().
     */
    DataSources data();

    CoreApi getCoreApi();

    CalvitiaMapManager getCalvitiaMapManager();

    //Get the MapView {@link MapView}
    MapView mapView();

    //Get the instance of wayfinding related API methods {@link Wayfinding}
    Wayfinding wayfinding();

    /**
     * Fragment lifecycle
     */
    void onPause();

    /**
     * Forwarded from the host's lifecycle, like onPause above.
     */
    void onResume();

    void onDestroy();

    /**
     * Route requests report through callbacks. Navigation runs between startNavigation and
     * stopNavigation.
     */
    interface Wayfinding {

        /**
         * Requests routes for the given route request
         *
         * @param routeRequestCallback callback to register
         */
        void requestRouting(RouteRequest routeRequest, RoutingRequestCallback routeRequestCallback);

        /**
         * Choosing between multiple destinations paths get draw on map, this call decides the one
         * tapped
         *
         * @param selectedRoute the new selectedRoute
         */
        void switchRoute(Route selectedRoute);

        /**
         * Clears the routes of a property
         *
         * @param propertyId The routes to clear based on propertyId
         */
        void clearPropertyRoutes(int propertyId);

        /**
         * Clears the routes of a building
         *
         * @param buildingId The building ID associated with the routes
         */
        void clearBuildingRoutes(int buildingId);

        /**
         * Clears all routes
         */
        void clearAllRoutes();

        /**
         * start Navigation process
         *
         * @param route   {@link Route}
         * @param routingStatusCallback {@link RoutingStatusCallback}
         */
        void startNavigation(Route route, RoutingStatusCallback routingStatusCallback);

        /**
         * Ending navigation process for current route
         */
        void stopNavigation();

        /**
         * Switching to a newer selected segment
         */
        void switchRouteSegment(RouteSegment routeSegment);

        /**
         * Returns a RouteNode for the current step of the active navigation.
         */
        RouteNode getCurNavigationInstruction();
    }
}
