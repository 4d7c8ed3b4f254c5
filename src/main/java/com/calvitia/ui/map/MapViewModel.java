/*
 * Turns what happens on the map screen into LiveData values and one-shot event wrappers that the
 * UI observes. These inputs are map notifications, map clicks, search picks, itinerary edits,
 * routing replies and tag edits. Nearly every write goes through postValue, so callbacks from the
 * map, core and tag repository may call it off the main thread, and observers see the new value
 * once the main thread applies it. init() must run before position updates and zone-change
 * confirmations reach this model; onCleared() unregisters both. Routing starts in requestRouting()
 * or processItineraryNavigationRequest(). Each success stores the response, looks up a start
 * message, then posts the route preview. Mutable state shared across calls includes selectedTag,
 * previousClickEvent, previousStatus and the pending tag zone in createTag.
 */
package com.calvitia.ui.map;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.AnalyticsBundleContent;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;
import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Zone;
import com.calvitia.map.MapApi;
import com.calvitia.map.listeners.CalvitiaMapNotification;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.map.models.events.ClickType;
import com.calvitia.map.models.events.MapClickEvent;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.positioning.AssistedPositioningImpl;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.calcs.MapCalc;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.PropertyData;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteRequest;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.positioning.coreObjects.ZoneChangeConfirmation;
import com.calvitia.positioning.deeplink.DeeplinkData;
import com.calvitia.positioning.util.CorePositioningDto;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.SingleLiveEvent;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagInfo;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;
import com.calvitia.ui.managers.ItineraryManager;
import com.calvitia.ui.map.arbitrary_location.ArbitraryLocation;
import com.calvitia.ui.map.interfaces.IItineraryUserActions;
import com.calvitia.ui.map.interfaces.ISelectedEntityUserActions;
import com.calvitia.ui.models.beans.map.ItineraryStop;
import com.calvitia.ui.models.beans.map.SearchResult;
import com.calvitia.ui.search.SearchResultItem;
import com.calvitia.ui.utils.ui.MapSettingsPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

/**
 * Serves both the itinerary and the selected-entity user action interfaces, so list and detail
 * views call straight into it. The map and core APIs come from CommonViewModel in the constructor
 * and are held for the model's lifetime.
 */
public class MapViewModel extends CommonViewModel implements IItineraryUserActions, ISelectedEntityUserActions {

    //Fields
    public final MutableLiveData<MapStatus> mapStatusLiveData = new MutableLiveData<>();
    private final MapUiApi mapUiApi;
    private final MapApi mapApi;
    private final CoreApi coreApi;
    private final TagsRepository tagsRepository;
    private final MutableLiveData<Zone> zoneLiveData = new MutableLiveData<>();
    /**
     * Starts as an empty map rather than null, so an observer that reads it before any post gets
     * no null.
     */
    private final MutableLiveData<HashMap<Integer, DistanceTime>> routeNodeDistanceTimeMapLiveData = new MutableLiveData<>(new HashMap<>());
    /**
     * Holds the zone where a tag is about to be created, set by onTagClicked(). A status change or
     * detachMapFragment() posts null to cancel it.
     */
    private final MutableLiveData<IMercatorZone> createTag = new MutableLiveData<>();
    private SingleLiveEvent<Boolean> navigateToEntityDetails = new SingleLiveEvent<>();
    /**
     * Written only by postStatusChange() when fromNavigation is true and a status was already set,
     * so a plain status change leaves it untouched.
     */
    private MapStatus previousStatus = null;
    /**
     * The last click event that got past the entity-selection check. handleMapClickEvents()
     * compares it by reference to skip a repeated event object, and onTagClicked() reads its
     * location, so it must be non-null before a tag is created.
     */
    private MapClickEvent previousClickEvent = null;
    /**
     * Posted when a picked search entity has more than one zone, so the UI can ask which location
     * is meant. resetMultiLocationLiveData() clears it with null.
     */
    private final SingleLiveEvent<SearchResult> multiLocationLiveData = new SingleLiveEvent<>();
    /**
     * Query text sent with the map search analytics event in onMapSearchResultSelected(); it may
     * be null when no query was stored.
     */
    private String mSearchQueryText;
    private final MutableLiveData<List<String>> alertsIdsList = new MutableLiveData<>(new ArrayList<String>());
    private final MutableLiveData<Boolean> isAlertAvailable = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isCustomUIInject = new MutableLiveData<>(false);
    private final MutableLiveData<String> routingStartMsg = new MutableLiveData<>("");

    private long lastQuerySubmit = 0;
    private final long query_delta_t_ms = 150;   // 150 ms

    //Tag Live Data
    private Tag selectedTag = null;
    private final MutableLiveData<ConsumableEvents.Event<Integer>> showChooseDestinationSearchDialogLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<RoutingResponse>> showRoutePreviewLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<Entity>> showSelectedEntityDetailLiveData = new MutableLiveData<>();
    private final MutableLiveData<Tag> showSelectedTagLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.EmptyEvent> showItineraryLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.EmptyEvent> showTagsLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.EmptyEvent> showCreateTagLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<Tag>> showEditTagLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<Tag>> showTagDetailLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<ArbitraryLocation>> showArbitraryLocationLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.EmptyEvent> showRouteOptionsLiveData = new MutableLiveData<>();
    /**
     * Receives either one property's tags (loadTags) or the full tag list (createTag, updateTag),
     * depending on which call posted last.
     */
    private final MutableLiveData<List<Tag>> tagsLivedata = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<ZoneChangeConfirmation> zoneChangeConfirmationLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.EmptyEvent> customTagEventUpdate = new MutableLiveData<>();
    private final MutableLiveData<Boolean> customTagDisplay = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isUserPositionAvailable = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> showAssistedPositioningBtn = new MutableLiveData<>(false);
    /**
     * Marks a user position as known on the first non-null position. It turns the assisted
     * positioning button on only when the position is in the selected property and the button is
     * currently shown as off. A null current value or an already-true value posts nothing, which
     * avoids reposting on every position update.
     */
    private final CoreApi.LocationManager.PositionChangeListener positionChangeListener = position -> {
        if(position != null) {
            isUserPositionAvailable.postValue(true);
            if(getSelectedPropertyId() == position.getPropertyId()) {
                Boolean value = showAssistedPositioningBtn.getValue();
                if(value != null && !value) {
                    showAssistedPositioningBtn.postValue(true);
                }
            }
        }
    };
    /**
     * Guards init() so the two listeners are registered at most once per init/onCleared cycle.
     */
    private boolean isInit = false;
    /**
     * A method reference, so one stable listener object is both added in init() and removed in
     * onCleared(); a fresh lambda each time would not match on removal.
     */
    private final AssistedPositioningImpl.ZoneChangeConfirmationListener zoneConfirmationListener = zoneChangeConfirmationLiveData::postValue;

    public LiveData<Boolean> getShowAssistedPositioningBtn() {
        return showAssistedPositioningBtn;
    }

    public LiveData<Boolean> getIsUserPositionAvailable() {
        return isUserPositionAvailable;
    }


    /**
     * Posted by onViewStepsClicked() and cleared with null by resetShowViewStepsLiveData().
     */
    MutableLiveData<ConsumableEvents.EmptyEvent> showRoutingStepsLiveData = new MutableLiveData<>();
    /**
     * Latest successful routing response from either routing path;
     * resetLastRoutingResponseLiveData() clears it with null.
     */
    final MutableLiveData<RoutingResponse> lastRoutingResponseLiveData = new MutableLiveData<>();
    /**
     * Carries a RouteRequestError for each failed routing request, built from the error type, its
     * localized message and the blocking alert ids.
     */
    final MutableLiveData<ConsumableEvents.Event<RouteRequestError>> routingRequestErrorEvent = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.EmptyEvent> showNavigationViewLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<Boolean>> showProgressBarEventLiveData = new MutableLiveData<>();
    private final MutableLiveData<ConsumableEvents.Event<MapOverlayItem>> showMapOverlayItemDetailLiveData= new MutableLiveData<>();
    /**
     * Set from outside through setTagsMapPinsVisibilityLiveData(); it has no initial value, so
     * observers get nothing until the first post.
     */
    private final MutableLiveData<Boolean> tagsMapPinsVisibilityLiveData = new MutableLiveData<>();
    MutableLiveData<Boolean> showTagsMapPinsLiveData = new MutableLiveData<>();
    /**
     * Final yet assigned at the end of the constructor, because its starting value is read from
     * the preference helper created just before it. Later preference changes reach it through that
     * helper's listener.
     */
    private final MutableLiveData<Boolean> showTagOptionLiveData;
    private MutableLiveData<List<SearchResultItem>> recentSearchItemsLiveData = new MutableLiveData<>(new ArrayList<>());

    private MapSettingsPrefUtils mapSettingsPrefUtils;

    /**
     * Private so instances come only from createProvider(). The preference helper must exist
     * before showTagOptionLiveData, whose starting value is the saved tag display setting.
     */
    private MapViewModel(Application application, MapUiApi mapUiApi) {
        super(application, mapUiApi);
        this.mapUiApi = mapUiApi;
        mapApi = getMapApi();
        coreApi = getCoreApi();
        tagsRepository = TagsRepository.getInstance(application.getApplicationContext());
        mapSettingsPrefUtils = new MapSettingsPrefUtils(application.getApplicationContext(), new MapSettingsPrefUtils.MapSettingsChangeListener() {
            @Override
            public void onTagDisplayPrefChanged(boolean isEnabled) {
                // Called when the tag display preference changes, for example after
                // updateMapTagSetting() saves a new value, and mirrors it into the LiveData with
                // postValue.
                showTagOptionLiveData.postValue(isEnabled);
            }
        });
        showTagOptionLiveData = new MutableLiveData<>(mapSettingsPrefUtils.getTagDisplaySetting());

    }

    /**
     * Undoes init(): removes the position and zone-confirmation listeners and resets isInit, so a
     * later init() registers them again. The removal is skipped when coreApi is null.
     */
    @Override
    public void onCleared() {
        Logger.vStacktrace("onCleared: Stack trace");
        if(coreApi != null) {
            coreApi.locationManager().removePositionChangeListener(positionChangeListener);
            ((CalvitiaCoreApi) coreApi).assistedPositioning().removeZoneChangeConfirmationListener(zoneConfirmationListener);
        }
        isInit = false;
        super.onCleared();
    }

    /**
     * Can be called repeatedly, for example on each view creation; only the first call after
     * construction or onCleared() adds the listeners. It casts coreApi to CalvitiaCoreApi to reach
     * assisted positioning.
     */
    public void init() {
        if(!isInit) {
            Logger.dStacktrace("init: Stack trace");
            ((CalvitiaCoreApi) coreApi).assistedPositioning().addZoneChangeConfirmationListener(zoneConfirmationListener);
            coreApi.locationManager().addPositionChangeListener(positionChangeListener);
            isInit = true;
        }
    }

    /**
     * Factory for ViewModelProvider that passes the application and MapUiApi into the private
     * constructor. Any class that MapViewModel cannot be assigned to gets an
     * IllegalArgumentException.
     */
    public static ViewModelProvider.Factory createProvider(Application application, MapUiApi mapUiApi) {
        return new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                if (modelClass.isAssignableFrom(MapViewModel.class)) {
                    //noinspection unchecked
                    return (T) new MapViewModel(application, mapUiApi);
                }
                throw new IllegalArgumentException("Cannot create model for " + modelClass.getName());
            }
        };
    }

    /**
     * Handles four notification types; all others do nothing. A property change applies only a
     * positive id, but clears selectedTag in every case, so a zero or null id still drops the
     * selected tag. The entitySelected case has no break and falls into default, which only
     * breaks.
     */
    public void processCalvitiaMapNotification(CalvitiaMapNotification.Type what, Object object) {
        switch (what) {
            case propertyChange:
                Integer change = (Integer) object;
                what.name();
                if(change != null && change > 0) {
                    setPropertyId(change);
                }
                selectedTag =  null;
                break;
            case routingFailed:
                final String ERR_ROUTING_FAILED_DEFAULT = getApplication().getApplicationContext().getResources().getString(R.string.routing_failed);
                // Uses the response's own error text when a RoutingResponse is passed and the
                // string resource otherwise; a non-null object of another type would fail the
                // cast.
                String errorMsg = (object != null)?((RoutingResponse)object).getError():ERR_ROUTING_FAILED_DEFAULT;
                Toast.makeText(getApplication().getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                break;
            case entityDeselected:
                // An event wrapping null tells the detail observer to close the entity detail.
                showSelectedEntityDetailLiveData.postValue(new ConsumableEvents.Event<Entity>(null));
                break;
            case entitySelected:
                Entity entity = (Entity) object;
                showSelectedEntityDetailLiveData.postValue(new ConsumableEvents.Event<Entity>(entity));
            default:
                break;
        }
    }

    /**
     * Reads the zone, entity and ids of the click first; the zone must be non-null because its ids
     * are read at once. When entity selection is turned off in the map data, it returns before
     * previousClickEvent is updated, so onTagClicked() keeps using the earlier click.
     */
    public void handleMapClickEvents(MapClickEvent clickEvent) {

        MapStatus mapStatus = mapStatusLiveData.getValue();
        boolean skip = !mapApi.data().isEnableEntitySelection();

        IMercatorZone zone = clickEvent.getClickLocation();
        Entity entity = clickEvent.getClickEntity();
        Integer propertyId = zone.getPropertyId();
        Integer buildingId = zone.getBuildingId();
        Integer floorId = zone.getFloorId();
        Integer entityId = (entity != null)?entity.getEntityId():-1;
        String geometryType = "";
        String typeLabel = "";
        if(entity != null) {
            geometryType = entity.getGeometryTypeLabel();
        }
        if(entity != null) {

            typeLabel = entity.getEntityTypeLabel();
        }
        String clickLog = skip ? ("(SKIP due to map status: " + mapStatus + ")") : "";
        if(skip) {
            return;
        }

        // A reference comparison, so the same event object delivered twice is handled once, while
        // an equal but new object is handled again. Only a single click on an entity or a deselect
        // posts; other click types are just recorded.
        if(previousClickEvent != clickEvent) {
            if(clickEvent.getClickType() == ClickType.CLICK_TYPE_SINGLE && clickEvent.getClickEntity() != null) {
                showSelectedEntityDetailLiveData.postValue(new ConsumableEvents.Event<>(clickEvent.getClickEntity()));
            } else if(clickEvent.getClickType() == ClickType.CLICK_TYPE_DESELECT){
                showSelectedEntityDetailLiveData.postValue(new ConsumableEvents.Event<Entity>(null));
            }
            previousClickEvent = clickEvent;
        }
    }

    public LiveData<MapStatus> getMapStatusLiveData() {
        return mapStatusLiveData;
    }

    public LiveData<ConsumableEvents.Event<String>> getMessageToShow() {
        return getItineraryManager().subscribeToMessages();
    }

    /**
     * Any status change cancels a pending tag creation. The outgoing status is saved only for
     * navigation-driven changes. Because postValue is applied later on the main thread, getValue()
     * right after this call can still return the old status.
     */
    private void postStatusChange(MapStatus newStatus, boolean fromNavigation) {
        if (this.createTag.getValue() != null) {
            createTag.postValue(null);
        }

        MapStatus previousStatusBuffer = mapStatusLiveData.getValue();
        if(previousStatusBuffer != null && fromNavigation) {
            this.previousStatus = previousStatusBuffer;
        }
        mapStatusLiveData.postValue(newStatus);
    }

    public void postStatusChangeForRouting(MapStatus newStatus, boolean fromNavigation) {
        postStatusChange(newStatus, fromNavigation);
    }

    public void detachMapFragment() {
        mapApi.data().deselectEntity();
        selectedTag = null;
        createTag.postValue(null);
    }


    /**
     * Returns the building short name only when the property info is missing or the property does
     * not have exactly one building. For example, a property whose building map holds one entry
     * yields "", while two entries yield the name. The selected location is used without a null
     * check.
     */
    public String getSelectedLocationBuildingName() {
        SelectedLocation location = mapApi.data().getSelectedLocation();
        if(location.getBuildingData() != null && location.getBuildingData().getBuildingInfo() != null) {
            // Only return building short name
            if((location.getPropertyInfo() == null) || (location.getPropertyInfo().getBuildingInfoMap().size() != 1)) {
                return location.getBuildingData().getBuildingInfo().getShortName();
            }
        }
        return "";
    }


    /**
     * Returns null when no location is selected or the location has no building data.
     */
    public BuildingData getSelectedLocationBuildingData() {
        SelectedLocation location = mapApi.data().getSelectedLocation();
        if(location != null) {
            return location.getBuildingData();
        }
        return null;
    }

    public void setSelectedLocationBuildingData(int buildingId) {
        mapApi.data().setSelectedBuilding(buildingId);
    }

    /**
     * True only for a selected entity with a non-empty name key; with no selection it is false.
     */
    public boolean isSelectedEntityNameAvailable() {
        Entity entity = mapApi.data().getSelectedEntity();
        return entity != null && !entity.getEntityNameKey().isEmpty();
    }

    public void selectedFloor(int floorId, int buildingId) {
        mapApi.data().switchFloor(buildingId, floorId);
    }

    public Entity getSelectedEntity() {
        return mapApi.data().getSelectedEntity();
    }

    public Tag getSelectedTag(){
        return selectedTag;
    }

    /**
     * Appends the stop through the itinerary manager and then asks the UI to show the itinerary.
     */
    @Override
    public void onAddToItineraryClicked(ItineraryStop stop) {
        getItineraryManager().add(stop);
        showItinerary();
    }

    /**
     * Prepare data for Tag creation
     */
    @Override
    public void onTagClicked() {
        MercatorZone mercatorZone = new MercatorZone(previousClickEvent.getClickLocation().getPropertyId(),
                previousClickEvent.getClickLocation().getBuildingId(),
                previousClickEvent.getClickLocation().getFloorId(),
                previousClickEvent.getClickLocation().getX(),
                previousClickEvent.getClickLocation().getY(),
                previousClickEvent.getClickLocation().getZ());
        createTag.postValue(mercatorZone);
    }

    public LiveData<ConsumableEvents.Event<Integer>> getShowChooseDestinationSearchDialogLiveData() {
        return showChooseDestinationSearchDialogLiveData;
    }

    @Override
    public void showChooseDestinationSearchDialogFragment(ItineraryStop itineraryStop, int position) {
        showChooseDestinationSearchDialogLiveData.postValue(new ConsumableEvents.Event<>(position));
    }

    /**
     * Replaces the stop at the position and falls back to appending when the index is out of
     * range. For example, position 2 with two stops in the list adds a third stop.
     */
    public void onNewDestinationSelected(ItineraryStop itineraryStop, int position) {
        try {
            getItineraryManager().set(position, itineraryStop);
        }
        catch (IndexOutOfBoundsException e){
            getItineraryManager().add(itineraryStop);
        }
    }

    @Override
    public void onRouteOptionsButtonClicked() {
        showRouteOptionsLiveData.postValue(new ConsumableEvents.EmptyEvent());
    }

    public LiveData<ConsumableEvents.EmptyEvent> getShowRouteOptionsLiveData() {
        return showRouteOptionsLiveData;
    }

    /**
     * Moves the stop at index 1 to index 0; with a two-stop itinerary this swaps start and
     * destination.
     */
    @Override
    public void onSwapItineraryItemsClicked() {
        moveItineraryStop(1,0);
    }

    @Override
    public void onStopRemoved(ItineraryStop stop) {
        getItineraryManager().removeStop(stop);
    }


    public void moveItineraryStop(int from, int to) {
        getItineraryManager().move(from, to);
    }

    public void swipeItineraryStop(int index) {
        getItineraryManager().removeIdx(index);
    }

    /**
     * Null tags are ignored. If the tag already sits in the itinerary it is updated in place, so
     * the same tag is never added twice; otherwise it becomes a new stop. The itinerary is shown
     * either way.
     */
    @Override
    public void addTagToItinerary(Tag tag) {
        if(tag == null) return;

        if(!getItineraryManager().updateTagIfExistInItinerary(tag)){
            getItineraryManager().add(ItineraryStop.createFromTag(tag));
        }

        showItinerary();
    }

    /**
     * Puts the tag on the first stop and drops the current entity and tag selection. The itinerary
     * must already have a stop at index 0.
     */
    @Override
    public void setStartTagToItinerary(Tag tag) {
        if(tag == null) return;
        getItineraryManager().get(0).setTag(tag);
        mapApi.data().deselectEntity();
        selectedTag = null;
        showItinerary();
    }

    public LiveData<HashMap<Integer, DistanceTime>> getRouteNodeDistanceTimeMapLiveData() {
        return routeNodeDistanceTimeMapLiveData;
    }

    public void onViewStepsClicked() {
        showRoutingStepsLiveData.postValue(new ConsumableEvents.EmptyEvent());
    }

    public LiveData<ConsumableEvents.EmptyEvent> getShowRoutingStepsLiveData() {
        return showRoutingStepsLiveData;
    }

    /**
     * Posts null, not an empty event, so observers must accept a null value after a reset.
     */
    public void resetShowViewStepsLiveData(){
        showRoutingStepsLiveData.postValue(null);
    }

    /**
     * Clears the selection and removes the reached waypoint from the itinerary
     */
    public void onDestinationReached(Waypoint waypoint){
        mapApi.data().deselectEntity();
        selectedTag = null;
        if (waypoint != null) getItineraryManager().removeEntity(waypoint);
    }

    /**
     * Reads the user's current zone and clears plotted routes for its property and building. An id
     * of zero or below skips that level, and a null zone is logged and nothing is cleared.
     */
    private void clearPlottedRoutes() {
        IZone currentZone = coreApi.locationManager().getCurrentUserZone();
        if (currentZone == null) {
            Logger.wtf("clearPlottedRoutes: current user zone is null");
            return;
        }

        if (currentZone.getPropertyId() > 0) {
            mapApi.wayfinding().clearPropertyRoutes(currentZone.getPropertyId());
        }

        if (currentZone.getBuildingId() > 0) {
            mapApi.wayfinding().clearBuildingRoutes(currentZone.getBuildingId());
        }
    }

    public LiveData<ConsumableEvents.Event<RouteRequestError>> getRoutingRequestErrorEvent() {
        return routingRequestErrorEvent;
    }

    public LiveData<RoutingResponse> getLastRoutingResponseLiveData() {
        return lastRoutingResponseLiveData;
    }

    /**
     * Uses postValue, so callers on any thread can store a response produced outside the routing
     * callbacks.
     */
    public void setLastRoutingResponseLiveData(RoutingResponse response){
        lastRoutingResponseLiveData.postValue(response);
    }

    public void resetLastRoutingResponseLiveData(){
        lastRoutingResponseLiveData.postValue(null);
    }

    public LiveData<ConsumableEvents.EmptyEvent> getShowNavigationViewLiveData() {
        return showNavigationViewLiveData;
    }

    public void showNavigationView(){
        showNavigationViewLiveData.postValue(new ConsumableEvents.EmptyEvent());
    }

    public LiveData<ConsumableEvents.Event<Boolean>> getShowProgressBarEventLiveData() {
        return showProgressBarEventLiveData;
    }

    /**
     * Show and hide share one event stream; true asks to show the progress bar and false asks to
     * hide it.
     */
    public void showProgressBar(){
        showProgressBarEventLiveData.postValue(new ConsumableEvents.Event<>(true));
    }

    public void hideProgressBar(){
        showProgressBarEventLiveData.postValue(new ConsumableEvents.Event<>(false));
    }

    public LiveData<ConsumableEvents.Event<RoutingResponse>> getShowRoutePreviewLiveData() {
        return showRoutePreviewLiveData;
    }

    public void showItinerary() {
        showItineraryLiveData.postValue(new ConsumableEvents.EmptyEvent());
    }

    public LiveData<ConsumableEvents.EmptyEvent> getShowItineraryLiveData() {
        return showItineraryLiveData;
    }

    public LiveData<ConsumableEvents.Event<ArbitraryLocation>> getShowArbitraryLocationLiveData() {
        return showArbitraryLocationLiveData;
    }

    public void showArbitraryLocationLiveData(ArbitraryLocation arbitraryLocation) {
        showArbitraryLocationLiveData.postValue(new ConsumableEvents.Event<>(arbitraryLocation));
    }

    public LiveData<ZoneChangeConfirmation> getZoneChangeConfirmationLiveData() {
        return zoneChangeConfirmationLiveData;
    }

    /**
     * Shows the progress bar, builds a request from the given stops, and hands it to map
     * wayfinding. On both success and error the optional callback runs first and gets null, then
     * the progress bar is hidden. Success stores the response and posts the preview only after
     * setRoutingStartMsg() has finished.
     */
    public void requestRouting(List<ItineraryStop> itinerary, Consumer<Void> callback) {
        showProgressBar();
        RouteRequest request = ItineraryManager.createRequest(getApplication(), itinerary, false);
        mapApi.wayfinding().requestRouting(request, new RoutingRequestCallback() {
            @Override
            public void onSuccess(RoutingResponse routingResponse) {
                if(callback != null) callback.accept(null);
                hideProgressBar();
                lastRoutingResponseLiveData.postValue(routingResponse);
                setRoutingStartMsg(routingResponse, () -> showRoutePreviewLiveData.postValue(new ConsumableEvents.Event<>(routingResponse)));
            }

            @Override
            public void onError(CppRouteResponse.SDKErrorType status, List<String> alertsBlockingThisRequest) {
                if(callback != null) callback.accept(null);
                hideProgressBar();
                // Carries the error type, its localized text from getRouteErrorString() and the
                // blocking alert ids, so the UI can show why the route was refused.
                RouteRequestError error = RouteRequestError.from(status, getRouteErrorString(status), alertsBlockingThisRequest);
                routingRequestErrorEvent.postValue(new ConsumableEvents.Event<>(error));
            }
        });
    }

    /**
     * Runs only when the first route does not start at the user's location, and needs at least one
     * route. It loads destination instructions for the selected property and looks for the
     * building message matching the start node's building, then the entity message matching the
     * start node's entity. If nothing matches, routingStartMsg keeps its previous value. Load and
     * future failures are only printed. Then runs once the message is known (at once when no
     * lookup starts), so the preview that reads it comes after it.
     */
    private void setRoutingStartMsg(RoutingResponse response, Runnable then) {
        if (!response.getRoutes().get(0).isStartAtUserLocation()) {
            try {
                ((CalvitiaCoreApi) mapUiApi.getMapApi().getCoreApi()).getMetadataRepository().loadPropertyDestinationInstructions(mapUiApi.getMapApi().data().getSelectedPropertyId(), true, (destinationInstructionsFuture) -> {
                    try {
                        if (destinationInstructionsFuture.get() != null && destinationInstructionsFuture.get().getBuildingRoutingMessages() != null) {
                            destinationInstructionsFuture.get().getBuildingRoutingMessages().stream()
                                    .filter(b -> b.getBuildingId() == response.getRoutes().get(0).getStartRouteNode().getBuildingId())
                                    .findAny()
                                    .ifPresent(buildingRoutingMessage ->
                                            buildingRoutingMessage.getRoutingMessages().stream()
                                                    .filter(f -> f.getEntityId() == response.getRoutes().get(0).getStartRouteNode().getEntityId())
                                                    .findAny().ifPresent(p -> routingStartMsg.postValue(p.getStartMsg())));

                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Runs after the lookup inside the load callback, whether it matched, found
                    // nothing or failed, so the preview still follows.
                    then.run();
                });
                // Returning here keeps then from running a second time below, since the load
                // callback already runs it.
                return;
            } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException e) {
                e.printStackTrace();
            }
        }
        // Reached when the route starts at the user's location or the service is not initialised;
        // no lookup happens, and then runs at once.
        then.run();
    }

    /**
     * Returns the value already applied; a start message just posted from a background callback
     * may not show yet.
     */
    public String getRoutingStartMsg(){
        return routingStartMsg.getValue();
    }

    /**
     * Maps each listed routing error type to its string resource; any type not listed returns an
     * empty string.
     */
    final String getRouteErrorString(CppRouteResponse.SDKErrorType status) {
        switch (status) {
            case OUTSIDE_PROPERTY:
                return getApplication().getApplicationContext().getResources().getString(R.string.err_routing_in_property_only);
            case INVALID_START_PT:
                return getApplication().getApplicationContext().getResources().getString(R.string.err_routing_start);
            case INVALID_DESTINATION:
                return getApplication().getApplicationContext().getResources().getString(R.string.err_routing_destination);
            case ALERT_BLOCKING_ROUTE:
                return getApplication().getApplicationContext().getResources().getString(R.string.err_routing_alert);
            case MISCELLANEOUS:
                return getApplication().getApplicationContext().getResources().getString(R.string.err_routing_miscellaneous);
            case NO_ROUTING_PERMISSIONS:
                return getApplication().getApplicationContext().getResources().getString(R.string.err_routing_permissions);
            case UNKNOWN_USER_POSITION_WAYFINDING:
                return getApplication().getApplicationContext().getResources().getString(R.string.err_routing_unknown_user_pos_wayfinding);
            case UNKNOWN_USER_POSITION_POSITIONING:
                return getApplication().getApplicationContext().getResources().getString(R.string.err_routing_unknown_user_pos_positioning);
        }
        return "";
    }


    /**
     * AsyncTask.execute() runs the request on AsyncTask's shared serial executor. Success updates
     * the last response and, once the start message is looked up, posts a preview, as
     * requestRouting() does.
     */
    public void processItineraryNavigationRequest() {
        // The itinerary manager builds and sends the request from its own stops. Unlike
        // requestRouting(), this path shows no progress bar and takes no caller callback.
        AsyncTask.execute(() -> getItineraryManager().processRoutingRequest(new RoutingRequestCallback() {
            @Override
            public void onSuccess(RoutingResponse routingResponse) {
                lastRoutingResponseLiveData.postValue(routingResponse);
                setRoutingStartMsg(routingResponse, () -> showRoutePreviewLiveData.postValue(new ConsumableEvents.Event<>(routingResponse)));
            }

            @Override
            public void onError(CppRouteResponse.SDKErrorType errorType, List<String> blockingAlerts) {
                String s = getRouteErrorString(errorType);
                // Uses the same error fields as requestRouting(), so both routing paths post
                // errors in one shape.
                RouteRequestError e = RouteRequestError.from(errorType, getRouteErrorString(errorType), blockingAlerts);
                routingRequestErrorEvent.postValue(new ConsumableEvents.Event<>(e));
            }
        }));
    }

    /**
     * True only when the route starts at the user's location, the user is in a property with a
     * positive id, and the destination node is in that same property. No known user zone gives
     * false.
     */
    public boolean isUserAtRouteProperty(Route route) {
        int toPropertyId = route.getDestinationRouteNode().getPropertyId();
        IZone myZone = coreApi.locationManager().getCurrentUserZone();
        if (myZone == null) {
            return false;
        }

        return route.isStartAtUserLocation() && myZone.getPropertyId() > 0 && toPropertyId == myZone.getPropertyId();
    }

    public LiveData<List<Tag>> getTags() {
        return tagsLivedata;
    }

    /**
     * Fetches only this property's tags and posts the list, replacing any full list posted earlier
     * by createTag() or updateTag().
     */
    public void loadTags(int propertyId) {
        TagsRepository repository = TagsRepository.getInstance(getApplication());
        repository.fetchTagsByProperty(propertyId, tagsLivedata::postValue);
    }

    /**
     * For a search entity it walks the entity zones and selects the first one that resolves.
     * Building zones are looked up in the cached data of the search entity's building, and
     * property zones in the selected property's data. A zone with no positive building or property
     * id is only logged. For a tag it drops a pin and posts the tag without changing selectedTag.
     */
    public void onSearchResultSelected(SearchResult searchResult) {
        if(searchResult == null) {
            return;
        }

        if(searchResult.getSearchEntity() != null) {
            SearchEntity searchEntity = searchResult.getSearchEntity();
            PropertyData propertyData = mapApi.data().getSelectedLocation().getPropertyData();
            BuildingData buildingData = coreApi.buildingManager().getCachedBuildingData(searchEntity.getBuildingId());
            Entity entity = null;
            for(EntityZone entityZone : searchEntity.getEntityZones()) {
                if(entityZone.getBuildingId() > 0) {
                    // Uses only cached building data, so an entity in a building not yet loaded
                    // resolves to null and the loop moves on.
                    entity = (buildingData != null) ? buildingData.getEntity(entityZone.getEntityId()) : null;
                } else if(entityZone.getPropertyId() <= 0) {
                    Logger.wtf("onSearchResultSelected: ERROR: no data type for search entity");
                } else {
                    entity = (propertyData != null) ? propertyData.getEntity(entityZone.getEntityId()) : null;
                }

                if(entity != null) {
                    mapApi.data().selectEntity(entity);
                    break;
                }
            }
            return;
        }

        if(searchResult.getTag() != null) {
            mapApi.mapView().customPlot().setMapPin(searchResult.getTag().toMercatorZone());
            showSelectedTagLiveData.postValue(searchResult.getTag());
        }
    }

    /**
     * Unlike onSearchResultSelected(), it loads building data when needed and decides the lookup
     * by the search entity's map data type. It also hands a multi-zone entity to the UI instead of
     * picking one. A tag pick also becomes selectedTag. The analytics event is sent at the end for
     * every non-null result, even before the asynchronous selection has run.
     */
    public void onMapSearchResultSelected(SearchResult searchResult) {
        if(searchResult == null) {
            return;
        }

        if(searchResult.getSearchEntity() != null) {
            SearchEntity searchEntity = searchResult.getSearchEntity();
            PropertyData propertyData = mapApi.data().getSelectedLocation().getPropertyData();
            coreApi.buildingManager().getBuildingData(searchEntity.getBuildingId(), buildingData -> {
                Set<EntityZone> entityZones = searchEntity.getEntityZones();
                // more than one location: let the user pick one
                if(entityZones.size() > 1) {
                    multiLocationLiveData.postValue(searchResult);
                    return;
                }

                Entity entity = null;
                for(EntityZone entityZone : entityZones) {
                    int entityId = entityZone.getEntityId();
                    if(searchEntity.getMapDataType() == Common.MapDataType.PROPERTY) {
                        entity = (propertyData != null) ? propertyData.getEntity(entityId) : null;
                    } else if(searchEntity.getMapDataType() != Common.MapDataType.BUILDING) {
                        Logger.wtf("onMapSearchResultSelected: ERROR: no data type for search entity");
                    } else {
                        entity = (buildingData != null) ? buildingData.getEntity(entityId) : null;
                    }

                    if(entity != null) {
                        mapApi.data().selectEntity(entity);
                        break;
                    }
                }
            });
        } else if(searchResult.getTag() != null) {
            selectedTag = searchResult.getTag();
            mapApi.mapView().customPlot().setMapPin(searchResult.getTag().toMercatorZone());
            showSelectedTagLiveData.postValue(searchResult.getTag());
        }

        AnalyticsBundleContent analyticsContent = new AnalyticsBundleContent();
        CalvitiaAnalyticsApi.getInstance().addSearchEvent("map_search", mSearchQueryText, searchResult.getName(), analyticsContent);
    }

    /**
     * A position of zero or more replaces that stop with the user's location; a negative position
     * appends it.
     */
    public void onMyLocationSelected(int position) {
        if(position >= 0) {
            getItineraryManager().set(position, ItineraryStop.createFromMyLocation(getApplication().getResources()));
        } else {
            getItineraryManager().add(ItineraryStop.createFromMyLocation(getApplication().getResources()));
        }
        showItinerary();
    }

    public void getEstimation(SearchResult searchResult) {
        // Hands the result to the search repository together with the fixed first argument.
        getSearchRepository().getEstimation(10, searchResult);
    }

    /**
     * Property-level search entities are checked first, then each building of the property, whose
     * data is loaded when it is not cached yet (the entity is then selected once it is in). If the
     * service is not initialised nothing is selected. Synchronized on this view model, like
     * selectBuilding().
     */
    @Deprecated
    public synchronized void selectSearchEntityById(String searchEntityId) {
        // The selected location is used without a null check; a location without property data
        // ends the search.
        PropertyData propertyData = mapApi.data().getSelectedLocation().getPropertyData();
        if(propertyData == null) {
            return;
        }

        Map<String, SearchEntity> propertySearchEntities = propertyData.getPropertySearchEntities().getSearchEntityMap();
        if(propertySearchEntities.containsKey(searchEntityId)) {
            onSearchResultSelected(new SearchResult(coreApi, propertySearchEntities.get(searchEntityId)));
            return;
        }

        // not a property entity: look in the buildings of the property
        try {
            // Each building's lookup runs in its own callback. The return inside a callback only
            // ends that callback, so other buildings are still checked and more than one selection
            // can happen.
            List<BuildingInfo> buildings = CorePositioningDto.getAllBuildingsByProperty(((CalvitiaCoreApi) coreApi).getMetadataRepository(), propertyData.getPropertyInfo());
            if(buildings.size() > 0) {
                for(BuildingInfo buildingInfo : buildings) {
                    coreApi.buildingManager().getBuildingData(buildingInfo.getBuildingId(), buildingData -> {
                    if(buildingData != null) {
                        Map<String, SearchEntity> buildingSearchEntities = buildingData.getBuildingSearchEntities().getSearchEntityMap();
                        if(buildingSearchEntities.containsKey(searchEntityId)) {
                            SearchEntity searchEntity = buildingSearchEntities.get(searchEntityId);
                            onSearchResultSelected(new SearchResult(coreApi, searchEntity));
                            return;
                        }
                    }
                    });
                }
            }
        } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException e) {
        }
    }

    /**
     * Needs the property already cached; otherwise nothing happens. It selects the first non-null
     * property entity whose building and property ids both match, and if none matches nothing is
     * selected.
     */
    public synchronized void selectBuilding(int propertyId, int buildingId) {
        PropertyData propertyData = coreApi.propertyManager().getCached(propertyId);
        if(propertyData == null) {
            return;
        }

        Entity entity = propertyData.getPropertyEntities().values().stream()
                .filter(Objects::nonNull)
                .filter(e -> e.getBuildingId() == buildingId && e.getPropertyId() == propertyId)
                .findFirst()
                .orElse(null);
        if(entity == null) {
            return;
        }
        mapApi.data().selectEntity(entity);
    }

    /**
     * A null entity centers the camera on the selected building or property instead. In both cases
     * the camera stops following the user, so the selection is not pulled away.
     */
    public void selectEntity(Entity entity) {
        if(entity != null) {
            mapApi.data().selectEntity(entity);
        } else {
            centerOnSelectedLocation();
        }
        mapApi.mapView().camera().setCameraFollowUser(false);
    }

    /**
     * Resolves the zone asynchronously and falls back in order: the resolved entity, then an
     * entity for the zone's building when its id is positive, then centering on the selected
     * location. Camera follow is turned off after whichever branch ran.
     */
    public void selectEntity(EntityZone entityZone) {
        coreApi.propertyManager().getEntity(entityZone, entity -> {
            if(entity != null) {
                mapApi.data().selectEntity(entity);
            } else if(entityZone.getBuildingId() > 0) {
                selectBuilding(entityZone.getPropertyId(), entityZone.getBuildingId());
            } else {
                centerOnSelectedLocation();
            }
            mapApi.mapView().camera().setCameraFollowUser(false);
        });
    }

    /**
     * Centers on the selected building when its id is positive, otherwise on the selected
     * property; with neither, or no location, the camera stays where it is.
     */
    private void centerOnSelectedLocation() {
        SelectedLocation location = mapApi.mapView().data().getSelectedLocation();
        if(location != null && location.getBuildingId() > 0) {
            mapApi.mapView().camera().centerMapOnBuilding(location.getBuildingId());
            return;
        }

        if(location != null && location.getPropertyId() > 0) {
            mapApi.mapView().camera().centerMapOnProperty(location.getPropertyId());
        }
    }

    public LiveData<ConsumableEvents.Event<MapOverlayItem>> getShowMapOverlayItemDetailLiveData() {
        return showMapOverlayItemDetailLiveData;
    }

    public void selectMapOverlayItemDetail(MapOverlayItem mapOverlayItem) {
        showMapOverlayItemDetailLiveData.postValue(new ConsumableEvents.Event<>(mapOverlayItem));
    }

    public LiveData<ConsumableEvents.EmptyEvent> getShowTagsLiveData() {
        return showTagsLiveData;
    }

    /**
     * The method to show the my-tag view with view model method
     * */
    public void showMyTags(){
        showTagsLiveData.postValue(new ConsumableEvents.EmptyEvent());
    }

    /**
     * Lets tag observers reload after createCustomTag(), updateCustomTag(), deleteCustomTag() or
     * deleteCustomTags() succeeds.
     */
    public void postCustomTagEvent() {
        customTagEventUpdate.postValue(new ConsumableEvents.EmptyEvent());
    }

    public void showCreateTag() {
        showCreateTagLiveData.postValue(new ConsumableEvents.EmptyEvent());
    }

    public LiveData<ConsumableEvents.EmptyEvent> getShowCreateTagLiveData(){
        return showCreateTagLiveData;
    }

    public LiveData<ConsumableEvents.EmptyEvent> getCustomTagEvent() {
        return customTagEventUpdate;
    }

    public LiveData<Boolean> getCustomTagDisplay(){
        return customTagDisplay;
    }

    /**
     * Remembers the tag as selected before the edit view opens, so later actions know which tag it
     * is.
     */
    public void showEditTag(Tag tag) {
        selectedTag = tag;
        showEditTagLiveData.postValue(new ConsumableEvents.Event<>(tag));
    }

    public LiveData<ConsumableEvents.Event<Tag>> getShowEditTagLiveData(){
        return showEditTagLiveData;
    }

    public LiveData<SearchResult> getMultiLocationLiveData() {
        return multiLocationLiveData;
    }

    public void resetMultiLocationLiveData() {
        multiLocationLiveData.postValue(null);
    }


    public MutableLiveData<Zone> getZoneLiveData() {
        return zoneLiveData;
    }

    public String getmSearchQueryText() {
        return mSearchQueryText;
    }

    /**
     * Returns whether an entity was selected; null selects nothing and gives false.
     */
    public boolean updateMapStatusEntityNearest(Entity entity) {
        if (entity != null) {
            mapApi.data().selectEntity(entity);
            return true;
        }
        return false;
    }

    public void updateMapStatusEntitySpecific(Entity entity) {
        if (entity != null) {
            mapApi.data().selectEntity(entity);
        }
    }

    public SingleLiveEvent<Boolean> getNavigateToEntityDetails() {
        return navigateToEntityDetails;
    }

    /**
     * After a successful create it posts every stored tag, not just the current property's, and
     * opens the tag list. A null result posts nothing.
     */
    public void createTag(Tag tag) {
        tagsRepository.createTag(tag, (result) -> {
            if (result != null) {
                tagsRepository.fetchTags((tags) -> {
                    tagsLivedata.postValue(tags);
                    showTagsLiveData.postValue(new ConsumableEvents.EmptyEvent());
                });
            }
        });
    }

    /**
     * After a successful upsert it refreshes the full tag list, opens the tag list and updates the
     * tag in the itinerary when present. The itinerary update is called right after fetchTags is
     * started and does not wait for its callback.
     */
    public void updateTag(Tag tag) {
        tagsRepository.upsert(tag, (result) -> {
            if (result != null) {
                tagsRepository.fetchTags((tags) -> {
                    tagsLivedata.postValue(tags);
                    showTagsLiveData.postValue(new ConsumableEvents.EmptyEvent());
                });
                getItineraryManager().updateTagIfExistInItinerary(tag);
            }
        });
    }

    /**
     * A null zone or null tag info ends with callback(null); there the callback must be non-null.
     * The tag takes the selected property's id, not the zone's, plus the zone's building, floor
     * and coordinates. A repository result of -1 means the tag was not stored; any other value
     * becomes the tag id.
     */
    public void createCustomTag(TagInfo tagInfo, MercatorZone mercatorZone, Consumer<Tag> callback) {
        if(mercatorZone == null) {
            callback.accept(null);
            return;
        }

        if(tagInfo == null){
            callback.accept(null);
            return;
        }

        final Tag tag = new Tag("default", tagInfo.getTagName(),
                mapApi.data().getSelectedPropertyId(),
                mercatorZone.getBuildingId(),
                mercatorZone.getFloorId(),
                mercatorZone.getX(),
                mercatorZone.getY(),
                mercatorZone.getZ());
        tag.setTagIconId(tagInfo.getTagIconId());
        tag.setTagIconSize(tagInfo.getTagIconSize());
        tagsRepository.createCustomTag(tag, value -> {
            if(value != -1) {
                tag.setId(value);
                postCustomTagEvent();
                if(callback != null) {
                    callback.accept(tag);
                }
            } else {
                if(callback != null) {
                    callback.accept(null);
                }
            }
        });

    }


    /**
     * An empty or null name returns null at once. When no tag has the given id, the callback is
     * never called. Only the title and icon id are changed; the icon size stays as stored.
     */
    public void updateCustomTag(TagInfo tagInfo, Consumer<Tag> callback) {
        if(TextUtils.isEmpty(tagInfo.getTagName())) {
            if(callback != null) {
                callback.accept(null);
            }
            return;
        }

        tagsRepository.fetchTagById(tagInfo.getTagId(), tag -> {
            if(tag != null) {
                tag.setTitle(tagInfo.getTagName());
                tag.setTagIconId(tagInfo.getTagIconId());
                tagsRepository.upsert(tag, value -> {
                    if(value != null) {
                        if(callback != null) {
                            callback.accept(tag);
                        }
                        postCustomTagEvent();
                        return;
                    }

                    if(callback != null) {
                        callback.accept(null);
                    }
                });

            }
        });
    }

    /**
     * Looks the tag up by id first; a missing tag or a failed removal gives callback(null), and
     * success passes back the removed tag.
     */
    public void deleteCustomTag(int tagId, Consumer<Tag> callback) {

        tagsRepository.fetchTagById(tagId, tag -> {
            if (tag == null) {
                if(callback != null) {
                    callback.accept(null);
                }
                return;
            }

            tagsRepository.removeTag(tag, result -> {
                if (result) {
                    if(callback != null) {
                        callback.accept(tag);
                    }
                    postCustomTagEvent();
                    return;
                }

                if(callback != null) {
                    callback.accept(null);
                }

            });
        });
    }

    /**
     * The callback runs only on success and then gets true; on failure it is not called at all.
     */
    public void deleteCustomTags(ArrayList<Integer> tagIds, Consumer<Boolean> callback) {
        tagsRepository.removeTags(tagIds, result -> {
            if(result) {
                postCustomTagEvent();
                if(callback != null) {
                    callback.accept(result);
                }
            }
        });
    }

    /**
     * Fetches every stored tag, across properties, and passes the list to the optional callback.
     */
    public void requestAllCustomsTags(Consumer<List<Tag>> callback) {
        tagsRepository.fetchTags(tags -> {
            if(callback != null) {
                callback.accept(tags);
            }
        });
    }

    public void showAllCustomTagsOnMap(boolean isSelected) {
        customTagDisplay.postValue(isSelected);
    }

    public LiveData<Boolean> getShowTagOptionLiveData(){
        return showTagOptionLiveData;
    }

    /**
     * Only saves the preference; showTagOptionLiveData changes through the preference listener set
     * up in the constructor.
     */
    public void updateMapTagSetting(boolean enable) {
        if (mapSettingsPrefUtils != null) {
            mapSettingsPrefUtils.saveTagDisplaySetting(enable);
        }
    }

    public void showTagDetail(Tag tag) {
        selectedTag = tag;
        showTagDetailLiveData.postValue(new ConsumableEvents.Event<>(tag));
    }

    /**
     * selectedTag is set from the repository callback, and becomes null when no tag has this id;
     * the detail event then carries null.
     */
    public void showTagDetail(int tagId) {
        tagsRepository.fetchTagById(tagId, tag -> {
            selectedTag = tag;
            showTagDetailLiveData.postValue(new ConsumableEvents.Event<>(tag));
        });
    }

    public MutableLiveData<ConsumableEvents.Event<Tag>> getShowTagDetailLiveData(){
        return showTagDetailLiveData;
    }

    public LiveData<List<Tag>> getTagsListLiveData() {
        return tagsLivedata;
    }

    /**
     * Takes the tag out of the itinerary first, then removes it with no result callback. The tag
     * list event is posted without waiting for the removal.
     */
    public void deleteTag (Tag tag) {
        deleteTagFromItineraryList(tag);
        tagsRepository.removeTag(tag, null);
        showTagsLiveData.postValue(new ConsumableEvents.EmptyEvent());
    }

    /**
     * Compares tag ids and removes only the first stop that holds the tag. The loop stops right
     * after removal, so shifted indexes are never walked.
     */
    private void deleteTagFromItineraryList(Tag tag){
        ItineraryManager manager = getItineraryManager();
        List<ItineraryStop> itineraryList = manager.getItineraryStopsLiveData().getValue();
        if (itineraryList != null) {
            for (int index = 0; index < itineraryList.size(); index++) {
                ItineraryStop stop = itineraryList.get(index);
                if (stop.getTag() != null && stop.getTag().getId() == tag.getId()) {
                    manager.removeIdx(index);
                    break;
                }
            }
        }
    }

    public LiveData<Boolean> getTagsMapPinsVisibilityLiveData() {
        return tagsMapPinsVisibilityLiveData;
    }

    public void setTagsMapPinsVisibilityLiveData(Boolean isVisible) {
        tagsMapPinsVisibilityLiveData.postValue(isVisible);
    }

    public MutableLiveData<List<String>> getAlertsIdsList() {
        return alertsIdsList;
    }

    public MutableLiveData<Boolean> hasAlertAvailable() {
        return isAlertAvailable;
    }

    /**
     * Resolves deeplink destinations into searchable items of the given property
     */
    public static List<ISearchable> extractRoutingParams(CoreApi coreApi, int propertyId, List<DeeplinkData.Destination> destinations) {
        List<ISearchable> options = new ArrayList<>();
        for(DeeplinkData.Destination destination : destinations) {
            if("entity".equals(destination.getType())) {
                coreApi.propertyManager().getSearchEntityListByPropertyId(propertyId, entities -> {
                    for(SearchEntity entity : entities) {
                        for(EntityZone entityZone : entity.getEntityZones()) {
                            // A search entity matches when one zone has both the destination's
                            // entity id and building id. The break stops at the first matching
                            // zone, so each entity is added at most once per destination.
                            if(entityZone.getEntityId() == destination.entityId && entityZone.getBuildingId() == destination.buildingId) {
                                options.add(entity);
                                break;
                            }
                        }
                    }
                });
                continue;
            }

            if(DeeplinkData.Destination.TYPE_TAG.equals(destination.getType())){
                // Creates a Tag from the destination's coordinates
                try {
                    // Latitude and longitude are parsed from strings and converted to Mercator
                    // coordinates; a parse or conversion failure is swallowed and the destination
                    // is skipped.
                    Mercator mercator = MapCalc.toMercator(Double.parseDouble(destination.lat), Double.parseDouble(destination.lon));
                    MercatorZone mercatorZone = new MercatorZone(destination.propertyId, destination.buildingId, destination.floorId, mercator.getX(), mercator.getY(), mercator.getZ());
                    Tag tag = new Tag("default", "tag", mercatorZone);
                    options.add(tag);
                }
                catch (Exception e){
                }
            }

        }

        return options;
    }

    public LiveData<ConsumableEvents.Event<Entity>> getShowSelectedEntityDetailLiveData() {
        return showSelectedEntityDetailLiveData;
    }

    public LiveData<Tag> getShowSelectedTagLiveData() {
        return showSelectedTagLiveData;
    }

    public LiveData<List<SearchResultItem>> getRecentSearchItemsLiveData() {
        return recentSearchItemsLiveData;
    }

    public void setRecentSearchItemsLiveData(List<SearchResultItem> items) {
        recentSearchItemsLiveData.postValue(items);
    }

    /**
     * The return value is always false. The real answer arrives through the callback: true when
     * any tag of the selected location's property has exactly this title, with case counting.
     */
    public boolean isTagNameExist (String tagName, Consumer<Boolean> callback) {
        int curPropId = mapApi.data().getSelectedLocation().getPropertyId();
        tagsRepository.fetchTagsByProperty(curPropId, tags -> {
            callback.accept(tags.stream().anyMatch(tag -> tag.getTitle().equals(tagName)));
        });
        return false;
    }

    /**
     * Error details posted through routingRequestErrorEvent. Each factory fills the type, message
     * and blocking alert ids; the tag and entity overloads also set their subject, and any subject
     * not given stays null.
     */
    public static class RouteRequestError {
        public Entity subjectEntity;
        public Tag subjectTag;
        public CppRouteResponse.SDKErrorType errorType;
        public String errorMessage;
        public List<String> alertsBlockingThisRequest;

        public static RouteRequestError from(CppRouteResponse.SDKErrorType errorType, String errorMessage, List<String> alertsBlockingThisRequest) {
            RouteRequestError error = new RouteRequestError();

            error.errorType = errorType;
            error.errorMessage = errorMessage;
            error.alertsBlockingThisRequest = alertsBlockingThisRequest;
            return error;
        }

        public static RouteRequestError from(Tag tag, CppRouteResponse.SDKErrorType errorType, String errorMessage, List<String> alertsBlockingThisRequest) {
            RouteRequestError error = new RouteRequestError();

            error.errorType = errorType;
            error.errorMessage = errorMessage;
            error.alertsBlockingThisRequest = alertsBlockingThisRequest;
            error.subjectTag = tag;
            return error;
        }

        public static RouteRequestError from(Entity entity, CppRouteResponse.SDKErrorType errorType, String errorMessage, List<String> alertsBlockingThisRequest) {
            RouteRequestError error = new RouteRequestError();
            error.errorType = errorType;
            error.errorMessage = errorMessage;
            error.alertsBlockingThisRequest = alertsBlockingThisRequest;
            error.subjectEntity = entity;
            return error;
        }
    }
}
