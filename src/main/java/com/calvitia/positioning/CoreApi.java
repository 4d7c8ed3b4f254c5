package com.calvitia.positioning;

import android.content.Context;
import android.net.Uri;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.AlertEventCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.GeofenceCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.MarketingEventCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.ValidBlueDotCallback;
import com.calvitia.corepositioning.cppObjects.swig.AnalyticsBundleContent;
import com.calvitia.corepositioning.cppObjects.swig.CppGeofenceTrigger;
import com.calvitia.corepositioning.cppObjects.swig.CppGeofenceTriggers;
import com.calvitia.corepositioning.cppObjects.swig.IMercator;
import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.IPoint;
import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.LatLng;
import com.calvitia.corepositioning.cppObjects.swig.LicenceStatus;
import com.calvitia.corepositioning.cppObjects.swig.MarketingEventType;
import com.calvitia.corepositioning.cppObjects.swig.MarketingInteractionType;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.corepositioning.cppObjects.swig.ValidBlueDotErrorType;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.models.beans.DeviceInfo;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.CategoriesResult;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.EntityZoneDistance;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.PoiFilter;
import com.calvitia.positioning.coreObjects.PropertyData;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.positioning.coreObjects.RouteRequest;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.cppObjects.modules.wireless.FusedGpsLocationManager;
import com.calvitia.positioning.deeplink.DeeplinkProcessor;
import com.calvitia.positioning.interfaces.AppForegroundBackgroundListener;
import com.calvitia.positioning.interfaces.PropertyDataDownloadListener;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Lower-level Calvitia API
 */
public interface CoreApi {
    /**
     * Initialize the core API. When the initialization has finished, the callback will be called with a status.
     *
     * @param params   parameters for initialization.
     * @param callback callback for initialization.
     */
    void initialize(CalvitiaCoreDetail params, CoreInitCallback callback);

    /**
     * @return <code>TRUE</code> if the core is initialized, <code>FALSE</code> otherwise.
     */
    boolean isInitialized();

    // managers

    Utilities utilities();

    /**
     * Group for the language code and device info.
     */
    Config config();

    /**
     * Group for the licence status and id. Its listener add and remove methods return false when
     * the change did not happen.
     */
    LicenceManager licenceManager();

    /**
     * Group for position, bearing, visibility and nearby properties. Per its contract, check
     * visibility and validity before using getLastKnownPosition, and expect null from
     * getLastKnownBearing when no bearing is available.
     */
    LocationManager locationManager();

    /**
     * Group for route requests, navigation start and stop, and distance and time estimates, all
     * delivered through callbacks.
     */
    RoutingManager routingManager();

    /**
     * Group for the magnetometer accuracy listener, the missing sensors callback and the valid
     * blue dot status.
     */
    SensorManager sensorManager();

    /**
     * CalvitiaAnalyticsApi implements this group. Its methods do nothing until
     * CalvitiaAnalyticsApi.onCreate has supplied the private API.
     */
    AnalyticsManager analyticsManager();

    /**
     * Group for subscribing and unsubscribing to marketing campaign events.
     */
    MarketingManager marketingManager();

    /**
     * Group for building info and data. getCachedBuildingData returns directly, while
     * getBuildingData answers through a callback that passes null when the building is not cached.
     */
    BuildingManager buildingManager();

    /**
     * Group for downloading, caching, loading and searching property data. getInfo returns a value
     * directly, while getInfoOptional wraps the same lookup in an Optional.
     */
    PropertyManager propertyManager();

    // core api

    /**
     * Restricts background location scanning while off premise.
     *
     * @param restrict pass <code>TRUE</code> to prevent off premise scanning.
     */
    void restrictOffPremiseBackgroundLocationScanning(boolean restrict);

    /**
     * Report core that app is going to background.
     */
    void onPause();

    /**
     * Report core that app is going to foreground.
     */
    void onResume();

    /**
     * Report core that the app is being destroyed.
     */
    void onDestroy();

    /**
     * Set a listener to be notified when the app goes to background/foreground.
     *
     * @param listener app foreground/background listener.
     */
    void setAppForegroundBackgroundListener(AppForegroundBackgroundListener listener);

    /**
     * Processes a deeplink.
     *
     * @param uri      deeplink to process.
     * @param callback callback for the processing result.
     * @return result of the processing request.
     */
    boolean processDeeplink(Uri uri, DeeplinkProcessor.Callback callback);

    // utilities

    interface Utilities {
        /**
         * Checks if point is inside polygon.
         *
         * @param point             point to be checked with polygon
         * @param mercatorPathLL_ZZ polygon to be checked with point
         * @return <code>TRUE</code> if point is inside polygon, <code>FALSE</code> otherwise
         */
        boolean isPointInPolygon(IPoint point, MercatorVector mercatorPathLL_ZZ);

        /**
         * Calculates distance from point to polygon.
         *
         * @param point             point which distance needs to be calculated
         * @param mercatorPathLL_ZZ polygon to be checked with point
         * @return distance to point from polygon
         */
        double getDistFromPointToPolygon(IPoint point, MercatorVector mercatorPathLL_ZZ);

        /**
         * Find the property and building that a point is located in.
         *
         * @param currentUserLocation the point that may be located inside a property
         * @return Zone of the property and building the point is located in.
         */
        IZone findPropertyAndBuilding(IPoint currentUserLocation);

        /**
         * Checks if a point is within the floor boundary of a property
         *
         * @param point          point to check.
         * @param floorZoneIndex the floor zone index.
         * @return <code>TRUE</code> if the point is within the floor boundary, <code>FALSE</code> otherwise
         */
        boolean isPointWithinFloorBoundary(IPoint point, int floorZoneIndex);

        /**
         * Get current epoch time in milliseconds.
         *
         * @return epoch time in milliseconds
         */
        double getTimestampMs();

        /**
         * Calculates distance between two points in [m].
         *
         * @param from mercator point from which the distance is measured
         * @param to   mercator point to which the distance is measured
         * @return distance in [m]
         */
        double getDistance(IMercator from, IMercator to);

        /**
         * Calculates distance between two points in [m].
         *
         * @param from lat-lng point from which the distance is calculated
         * @param to   lat-lng point to which the distance is calculated
         * @return distance in [m]
         */
        double getDistance(LatLng from, LatLng to);

        /**
         * Returns searchable data items filtered by query string and sorted by relevance.
         *
         * @param query string to search in searchable data items
         * @param list  to search in
         * @return {@code List} ordered by relevance to query
         */
        List<? extends ISearchable> filterAndSortSearchables(String query, List<? extends ISearchable> list);
    }

    // licence manager

    interface LicenceManager {
        /**
         * <p>Listener notified when the licence status changes.</p>
         */
        interface LicenceStatusChangeListener extends Consumer<LicenceStatus> {
            // no methods - just make inline code a bit cleaner
        }

        /**
         * <p>Gets the current licence status.</p>
         * @return LicenceStatus
         */
        LicenceStatus getLicenceStatus();

        /**
         * Gets the licence id associated with the application.
         * @return The licence id associated with the application.
         */
        String getLicenceId();

        /**
         * Gets the status code for the given licence status.
         *
         * @param status licence status.
         * @return status code for the given licence status.
         */
        String getLicenceStatusCode(LicenceStatus status);

        /**
         * Adds listener to be notified in case if licence status changes.
         *
         * @param listener listener to be notified in case if licence status changes.
         * @return <code>TRUE</code> in case if listener has been added, <code>FALSE</code> otherwise.
         */
        boolean addLicenceStatusChangeListener(LicenceStatusChangeListener listener);

        /**
         * Removes licence status listener.
         *
         * @param listener listener to be removed.
         * @return <code>TRUE</code> in case if listener is removed, <code>FALSE</code> otherwise.
         */
        boolean removeLicenceStatusChangeListener(LicenceStatusChangeListener listener);
    }

    /**
     * <p>The class which deals with Config, such as the language.</p>
     */
    interface Config {
        /**
         * Retrieve the language code that is currently used.
         *
         * @return language code.
         */
        String getLanguageCode();

        /**
         * Set the language code used by the application.
         *
         * @param languageCode language code string.
         */
        void setLanguageCode(String languageCode);

        /**
         * <p>This method returns device details (see {@link DeviceInfo}).</p>
         *
         * @param context android context.
         * @return DeviceInfo
         * @see DeviceInfo
         */
        DeviceInfo getDeviceInfo(Context context);

    }

    // location manager

    interface LocationManager {
        /**
         * A separate named type from PositionAnimationListener, although both consume a Position,
         * so that one kind of listener cannot be passed to the other's add or remove method.
         */
        interface PositionChangeListener extends Consumer<Position> {
            // no methods - just make inline code a bit cleaner
        }

        /**
         * Delivers positions for animation, registered apart from the plain position change
         * listener.
         */
        interface PositionAnimationListener extends Consumer<Position> {
            // no methods - just make inline code a bit cleaner
        }

        /**
         * The visibility arrives boxed as a Boolean, as the Consumer type requires.
         */
        interface PositionVisibilityListener extends Consumer<Boolean> {
            // no methods - just make inline code a bit cleaner
        }

        /**
         * The bearing arrives boxed as a Float, the same type getLastKnownBearing returns.
         */
        interface BearingChangeListener extends Consumer<Float> {
            // no methods - just make inline code a bit cleaner
        }

        /**
         * Has two abstract methods, so it cannot be written as a lambda; implement both onAdded
         * and onRemoved. Each receives a set of property ids.
         */
        interface NearbyPropertiesChangedListener {
            /**
             * Triggered when nearby properties list gets new items.
             *
             * @param propertyId added properties.
             */
            void onAdded(Set<Integer> propertyId);

            /**
             * Triggered when nearby properties list loses items.
             *
             * @param removed removed properties.
             */
            void onRemoved(Set<Integer> removed);
        }


        /**
         * Request position change callbacks.
         *
         * @param listener PositionChangeListener listener
         */
        void addPositionChangeListener(PositionChangeListener listener);

        /**
         * Remove the listener that is handling the position change.
         *
         * @param listener PositionChangeListener listener
         */
        void removePositionChangeListener(PositionChangeListener listener);

        /**
         * Request animated position change callback.
         *
         * @param listener PositionAnimationListener listener
         */
        void addPositionAnimationListener(PositionAnimationListener listener);

        /**
         * Remove the listener that is handling the animated position change.
         *
         * @param listener PositionAnimationListener listener
         */
        void removePositionAnimationListener(PositionAnimationListener listener);

        /**
         * Request position visibility change callbacks.
         *
         * @param listener PositionVisibilityListener listener
         */
        void addPositionVisibilityChange(PositionVisibilityListener listener);

        /**
         * Remove the listener that is handling the position visibility change.
         *
         * @param listener PositionVisibilityListener listener
         */
        void removePositionVisibilityChange(PositionVisibilityListener listener);

        /**
         * <p>Adds listener to receive real-time bearing events.</p>
         *
         * @param listener BearingChangeListener listener
         */
        void addBearingChangeListener(BearingChangeListener listener);

        /**
         * <p>Removes listener to receive real-time bearing events.</p>
         *
         * @param listener the bearing change listener.
         */
        void removeBearingChangeListener(BearingChangeListener listener);

        /**
         * Checks if engine is initialized or not.
         *
         * @return <code>TRUE</code> if engine is ready to use, <code>FALSE</code> otherwise
         */
        boolean hasInit();

        /**
         * <p>Gets the last known position. Make sure to check first if it is:</p>
         * <ul><li>visible</li>
         * <li>has a valid position</li></ul>
         *
         * @return Position the last known position.
         **/
        Position getLastKnownPosition();

        /**
         * Gets the zone of the user's current position.
         *
         * @return the zone of the last known position, or <code>null</code> if there is none.
         */
        IZone getCurrentUserZone();

        /**
         * Get bearing approximation.
         *
         * @return <code>bearing</code> last known bearing, or <code>null</code> if not available.
         */
        Float getLastKnownBearing();

        /**
         * Get last known position visibility.
         *
         * @return <code>TRUE</code> if the last known position is visible
         */
        boolean getLastPositionVisibility();

        /**
         * Gets near-by entities asynchronously.
         *
         * @param callback gets collection of near-by entities.
         */
        void getNearByEntities(Consumer<List<EntityZoneDistance>> callback);

        /**
         * Calls back with a coarse current user location.
         *
         * @param context                  android context.
         * @param fusedGpsLocationListener the listener which gets the location.
         */

        void getQuickRoughEstimate(Context context, FusedGpsLocationManager.Listener fusedGpsLocationListener);

        /**
         * The ids of nearby properties.
         *
         * @return Set with nearby property ids.
         */
        Set<Integer> getNearbyProperties();

        /**
         * Adds listener to be notified when nearby properties change.
         *
         * @param nearbyPropertiesChangedListener nearby properties change listener.
         */
        void addNearbyPropertyChangeListener(NearbyPropertiesChangedListener nearbyPropertiesChangedListener);

        /**
         * Removes listener for nearby properties changes.
         *
         * @param nearbyPropertiesChangedListener nearby properties change listener.
         */
        void removeNearbyPropertyChangeListener(NearbyPropertiesChangedListener nearbyPropertiesChangedListener);

    }

    /**
     * Interface for dealing with buildings.
     */
    // building manager

    interface BuildingManager {
        /**
         * Returns the building information.
         *
         * @return BuildingInfo
         */
        BuildingInfo getBuildingInfo(int propertyId);

        /**
         * Get cached building data.
         *
         * @param buildingIndex building index
         * @return cached building data
         */
        BuildingData getCachedBuildingData(int buildingIndex);

        /**
         * Get BuildingData from cache.
         *
         * @param buildingIndex index of building
         * @param callback      passes building if cached, null otherwise
         */
        void getBuildingData(int buildingIndex, Consumer<BuildingData> callback);

        /**
         * Download building information and cache it.
         *
         * @param buildingIndex building index
         * @param callback      passes building if cached, null otherwise
         */
        void downloadAndCache(int buildingIndex, Consumer<BuildingData> callback);
    }

    /**
     * Interface for downloading property data and getting cached property data.
     */
    // property manager

    interface PropertyManager {

        /**
         * Searches for POI's that match the filter.
         *
         * @param filter   filter containing query text or set of entity ids
         * @param callback triggered with POI's
         */
        void searchPoi(int propertyId, PoiFilter filter, Consumer<List<? extends ISearchable>> callback);

        /**
         * Gets categories of the property.
         *
         * @param callback triggered with categories
         */
        void getCategories(int propertyId, Consumer<CategoriesResult> callback);

        /**
         * Download and cache property data.
         *
         * @param callback passes property data if cached, null otherwise
         */
        void downloadAndCache(int propertyId, Consumer<PropertyData> callback);

        /**
         * Begin downloading property data asynchronously.
         *
         * @param propertyId       id of property to download
         * @param progressListener to get notified on download progress changes
         */
        void startDownload(int propertyId, PropertyDownloadManager.Listener progressListener);

        /**
         * Stop downloading property data.
         *
         * @param propertyId id of property to stop downloading
         */
        void stopDownload(int propertyId);

        /**
         * Delete property cached data by id.
         *
         * @param propertyId id of property to delete
         */
        void delete(int propertyId);

        /**
         * Get status of downloading property data.
         *
         * @param propertyId id of property
         * @return download status
         */
        DownloadStatus getDownloadStatus(int propertyId);

        /**
         * Asynchronously deserializes property data to the point
         * where the property data is ready for use.
         *
         * @param propertyId property identifier
         * @param listener   listener to be notified
         */
        void deserializePropertyDataAsync(int propertyId, PropertyDataDownloadListener listener);

        /**
         * Release property data and free up the memory that was allocated for that property.
         *
         * @param propertyId property id to unload
         */
        void unload(int propertyId);

        /**
         * Get property info items mapped by property id.
         *
         * @return property info items
         */
        Map<Integer, PropertyInfo> getInfos();

        /**
         * Get all property ids.
         *
         * @return property ids.
         */
        Set<Integer> getAllIds();

        /**
         * Returns property info for specified property id.
         *
         * @param propertyId property id which info is requested
         * @return property info of such property
         */
        PropertyInfo getInfo(int propertyId);

        /**
         * Returns property info for specified property id, if present.
         *
         * @param propertyId property id
         * @return optional property info
         */
        Optional<PropertyInfo> getInfoOptional(int propertyId);

        /**
         * Returns the info of a building of a property, if the property has that building.
         *
         * @param propertyId property id
         * @param buildingId building id
         * @return optional building info
         */
        Optional<BuildingInfo> getBuildingInfo(int propertyId, int buildingId);

        /**
         * Gets the entity for the given entity zone.
         *
         * @param currentLocationZone entity zone.
         * @param callback            passes the entity.
         */
        void getEntity(EntityZone currentLocationZone, Consumer<Entity> callback);

        /**
         * Gets the cached entity for the given entity zone.
         *
         * @param pointZone entity zone
         * @return cached entity
         */
        Entity getCachedEntity(EntityZone pointZone);

        /**
         * Gets the entity by property, building, floor and entity id.
         */
        Entity getEntity(int propertyId, int buildingId, int floorId, int entityId);

        /*
        * Get search entity list based on property id
         */
        void getSearchEntityListByPropertyId(int propertyId, Consumer<List<SearchEntity>> callback);

        /**
         * Given a search string, find entities that match that string.
         *
         * @param searchString the search string that represents the entity name to search for.
         * @param rsf          the physical RSF to search in for the entity name.
         * @param callback     passes list of entities that match the search.
         */
        void findEntityByName(String searchString, int rsf, Consumer<List<SearchEntity>> callback);

        /**
         * @return ids of all cached properties
         */
        Set<Integer> getCachedPropertyIds();

        /**
         * A count of cached properties, returned directly rather than through a callback.
         */
        int getNumCachedProperties();

        /**
         * Get cached property data by property id.
         *
         * @param propertyId property id
         * @return cached property data
         */
        PropertyData getCached(int propertyId);

        /**
         * Read side of setSelectedPropertyId; returns a property id as an int.
         */
        int getSelectedProperty();

        /**
         * Set selected property.
         *
         * @param propertyId id of property
         */
        void setSelectedPropertyId(int propertyId);

        /**
         * Add listener to notice when property data changed/updated
         *
         * @param listener property data listener
         */
        void addPropertyDataListener(CalvitiaCoreApi.PropertyDataListener listener);

        /**
         * Remove listener added by {@link #addPropertyDataListener}.
         *
         * @param listener property data listener
         */
        void removePropertyDataListener(CalvitiaCoreApi.PropertyDataListener listener);

        /**
         * Get all property info items.
         *
         * @return property info items
         */
        List<PropertyInfo> getAll();
    }

    /**
     * <p>The class which deals with geofences.</p>
     * @see CoreAlerts for the alerts.
     */
    // geofence interface

    interface CoreGeofences {
        /**
         * Adds one geofence trigger to given property.
         *
         * @param propertyId      property ID to add the geofence to
         * @param fenceTrigger to add
         * @return true if geofence added, false otherwise
         */
        boolean addGeofence(int propertyId, CppGeofenceTrigger fenceTrigger);

        /**
         * Adds collection of geofence triggers to given property.
         *
         * @param propertyId       property ID to add the geofence to
         * @param geofenceTriggers to add
         * @return true if geofence added, false otherwise
         * @see CoreGeofences#addGeofence
         */
        boolean addGeofences(int propertyId, CppGeofenceTriggers geofenceTriggers);

        /**
         * Removes ONE geofence trigger from given property.
         *
         * @param propertyId property ID to specify which property to remove the geofence from
         * @param id         geofence trigger id to remove by
         * @return true if removed, false otherwise
         */
        boolean removeGeofence(int propertyId, String id);

        /**
         * Removes all geofence triggers of given property.
         *
         * @param propertyId property ID to remove geofences from
         * @return true if removed, false otherwise
         */
        boolean removeAllGeofences(int propertyId);

        /**
         * Sets geofence callback.
         */
        boolean setGeofenceCallback(GeofenceCallback callback);
    }

    /**
     * This class deals with handling alerts.
     * <p>
     * See {@link CoreGeofences} for geofences.
     *
     */
    // alerts interface

    interface CoreAlerts {
        /**
         *
         * Adds listener for alert events.
         *
         * @param listener to add
         */
        void addAlertEventListener(AlertEventCallback listener);

        /**
         *
         * Removes listener for alert events.
         *
         * @param listener to remove
         */
        void removeAlertEventListener(AlertEventCallback listener);

        /**
         * Adds an alert.
         *
         * @param json json-serialized alert
         */
        void addAlert(String json);

        /**
         * Will remove ONE alert in given property id.
         *
         * @param propertyId property ID to specify which property to remove the alert from
         * @param alertId    id of the alert to remove
         */
        void removeAlert(int propertyId, String alertId);

        /**
         * Will remove all alerts in given propertyId.
         *
         * @param propertyId property ID to specify which property to remove the alerts from
         */
        void removeAlerts(int propertyId);
    }

    /**
     * Class which facilitates marketing interactions
     */
    // marketing manager

    interface MarketingManager {
        /**
         * Subscribes for marketing campaign events
         *
         * @param listener To be notified about marketing related events
         */
        void addMarketingEventListener(MarketingEventCallback listener);

        /**
         * UnSubscribes from marketing campaign events.
         *
         * @param listener To be removed from marketing event notifications.
         */
        void removeMarketingEventListener(MarketingEventCallback listener);
    }

    /**
     * This class reports analytic events.
     */
    // analytics manager

    interface AnalyticsManager {
        /**
         * Adds a search event.
         *
         * @param searchBarLabel label of the search bar
         * @param searchTerm     search term of the user
         * @param selection      selected result
         * @param content        additional information in ({@link AnalyticsBundleContent}) object.
         */
        void addSearchEvent(String searchBarLabel, String searchTerm, String selection, AnalyticsBundleContent content);

        /**
         * Set analytics collection mode.
         *
         * @param analyticMode analytics collection mode
         */
        void setAnalyticsCollectionMode(int analyticMode);

        /**
         * Enable or disable posting user's location for analytic purposes.
         *
         * @param enabled <code>TRUE</code> to enable location reporting, <code>FALSE</code> otherwise.
         */
        void enableLocationReporting(boolean enabled);

        /**
         * Updates the screen the user currently sees.
         *
         * @param screenName screen name
         */
        void updateScreen(String screenName);

        /**
         * Updates the screen the user currently sees.
         *
         * @param screenName screen name
         * @param content    additional information in ({@link AnalyticsBundleContent}) object.
         */
        void updateScreen(String screenName, AnalyticsBundleContent content);

        /**
         * Add customized marketing analytics data using this method
         *
         * @param analyticsName            name of custom marketing data
         * @param marketingEventType       marketing event type
         * @param marketingInteractionType marketing interaction type
         */
        void addMarketingAnalyticsEvent(String analyticsName, MarketingEventType marketingEventType, MarketingInteractionType marketingInteractionType);

    }

    /**
     * <p>The class which deals with routing.</p>
     */
    // routing manager

    interface RoutingManager {
        /**
         * Starts navigation.
         *
         * @param requestedRoute route to navigate
         * @param statusCallback navigation status callback
         */
        void startNavigation(Route requestedRoute, RoutingStatusCallback statusCallback);

        /**
         * Creates route request.
         *
         * @param request  to be executed.
         * @param callback gets called on completion with created route object.
         */
        void requestRouting(RouteRequest request, RoutingRequestCallback callback);

        /**
         * Stop navigation.
         */
        void stopNavigation();

        /**
         * Request estimate time of arrival including distance walked.
         *
         * @param destinationEntity from current position to {@code destinationEntity}.
         * @param routeOptions      additional options which are applied when requesting route
         * @param estimateCallback  callback
         */
        void getDistanceTimeEstimate(SearchEntity destinationEntity, RouteOptions routeOptions, Consumer<DistanceTime> estimateCallback);

        /**
         * Request estimate time of arrival including distance walked.
         *
         * @param finishZone       destination zone
         * @param routeOptions     additional options which are applied when requesting route
         * @param estimateCallback callback
         */
        void getDistanceTimeEstimate(IMercatorZone finishZone, RouteOptions routeOptions, Consumer<DistanceTime> estimateCallback);

        /**
         * Request estimate time of arrival including distance walked.
         *
         * @param startZone        start zone
         * @param finishZone       destination zone
         * @param routeOptions     additional options which are applied when requesting route
         * @param estimateCallback callback
         */
        void getDistanceTimeEstimate(IMercatorZone startZone, IMercatorZone finishZone, RouteOptions routeOptions, Consumer<DistanceTime> estimateCallback);
    }

    /**
     * Sensor-related hooks. Listeners are added and removed in pairs, and the missing sensors
     * callback is set rather than added.
     */
    interface SensorManager {
        /**
         * The accuracy arrives boxed as an Integer. Pass the same instance to
         * removeMagnetometerAccuracyListener to unregister it.
         */
        interface MagnetometerAccuracyListener extends Consumer<Integer> {
            // no methods - just make inline code a bit cleaner
        }

        /**
         * Receives a list of strings naming the missing sensors.
         */
        interface MissingSensorsCallback extends Consumer<List<String>> {
            // no methods - just make inline code a bit cleaner
        }

        /**
         * <p>Sets a callback to handle missing sensors.</p>
         *
         * @param missingSensorsCallback callback receiving the missing sensors
         */
        void setMissingSensorsCallback(MissingSensorsCallback missingSensorsCallback);

        /**
         * <p>Adds magnetometer accuracy listener.</p>
         *
         * @param magnetometerChangeListener for callback.
         */
        void addMagnetometerAccuracyListener(MagnetometerAccuracyListener magnetometerChangeListener);

        /**
         * <p>Removes magnetometer accuracy listener.</p>
         *
         * @param magnetometerChangeListener for listener callback
         */
        void removeMagnetometerAccuracyListener(MagnetometerAccuracyListener magnetometerChangeListener);

        /**
         * <p>Asks sensor manager for current valid blue dot status.</p>
         *
         * @return valid blue dot status code.
         */
        ValidBlueDotErrorType getValidBlueDotStatus();

        /**
         * Puts listener to be called back any time valid blue dot status changes.
         *
         * @return true if listener successfully added, false otherwise
         */
        boolean addValidBlueDotStatusListener(ValidBlueDotCallback callback);

        /**
         * Removes listener to be called back any time valid blue dot status changes.
         *
         * @return true if listener successfully removed, false otherwise
         */
        boolean removeValidBlueDotStatusListener(ValidBlueDotCallback callback);

    }

    /**
     * Core initialization callback.
     */
    interface CoreInitCallback {
        /**
         * Called on core successfully initialized.
         */
        void onSuccess();

        /**
         * Called when core could not initialize.
         *
         * @param error Error occurred.
         */
        void onFailure(SdkError error);

        /**
         * Message occurred during initialization process.
         *
         * @param messageType   type of this message
         * @param stringMessage message text
         */
        void onMessage(MessageType messageType, String stringMessage);
    }
}
