/*
 * Keeps the route planner's ordered list of stops in LiveData, saves each change through
 * PreferenceManager, and turns the list into routing requests. Each mutator copies the current
 * list, edits the copy, then saves and posts it, so observers never see a list changed in place.
 * Rejected edits and invalid routes are reported as one-shot events on a separate messages
 * LiveData. addAll sends each stop through add while batchStops holds a running copy, so the
 * checks see stops added earlier in the same batch. Routing first checks the start, then the
 * destination, then property and zone rules, and only then builds a request.
 */
package com.calvitia.ui.managers;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.MapAnalyticsActionType;
import com.calvitia.corepositioning.cppObjects.swig.Zone;
import com.calvitia.map.MapApi;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.RouteRequest;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.positioning.coreObjects.WaypointHelper;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.search.SearchRepository;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.models.beans.map.ItineraryStop;
import com.calvitia.ui.models.beans.map.RouteOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ItineraryManager {

    /**
     * Application context only, taken in the constructor so the manager does not hold on to an
     * activity.
     */
    private Context context;
    private final MapApi mapApi;
    private final CoreApi coreApi;
    private final SearchRepository searchRepository;
    /**
     * Compared against the last stop's name in isInvalidDestination to reject a route that ends at
     * the user's own location.
     */
    private String myLocationLabel;
    private String genericAddErrorMessage;
    private String duplicateFoundMessage;
    private String limitMessage;
    private String setStartPointMessage;
    private String setDestinationMessage;

    /**
     * User-facing messages wrapped as events, so observers can consume each one once.
     */
    private MutableLiveData<ConsumableEvents.Event<String>> messages = new MutableLiveData<>();
    /**
     * Starts as an empty list, so getValue() is non-null before reset's posted list is dispatched.
     */
    private MutableLiveData<List<ItineraryStop>> stops = new MutableLiveData<List<ItineraryStop>>(new ArrayList<>());
    /**
     * Non-null only while addAll runs; while it is set, add and containsStop read it instead of
     * stops.getValue().
     */
    private List<ItineraryStop> batchStops;

    /**
     * Resolves every message string once, then calls reset to load the saved itinerary.
     */
    public ItineraryManager(Context context, MapApi mapApi, SearchRepository searchRepository) {
        this.context = context.getApplicationContext();
        this.mapApi = mapApi;
        this.coreApi = mapApi.getCoreApi();
        this.searchRepository = searchRepository;
        Context appContext = context.getApplicationContext();
        myLocationLabel = appContext.getResources().getString(R.string.plan_my_route_my_location);
        genericAddErrorMessage = appContext.getString(R.string.error_generic_add_item);
        duplicateFoundMessage = appContext.getResources().getString(R.string.itinerary_duplicate_found);
        limitMessage = appContext.getResources().getString(R.string.itinerary_limit_msg);
        setStartPointMessage = appContext.getResources().getString(R.string.err_routing_set_start_point);
        setDestinationMessage = appContext.getResources().getString(R.string.err_routing_set_destination);
        // reset posts rather than sets, so until the main thread dispatches it, getValue() still
        // returns the initial empty list.
        reset();
    }


    public LiveData<ConsumableEvents.Event<String>> subscribeToMessages() {
        return messages;
    }

    public void reset() {
        // Falls back to "my location" followed by an empty destination when getItineraryList gives
        // null. Arrays.asList is fixed-size, so every mutator below copies the list before editing
        // it.
        List<ItineraryStop> stopsList = PreferenceManager.getInstance(context).getItineraryList(mapApi, searchRepository);
        if (null == stopsList) {
            List<ItineraryStop> mStops = Arrays.asList(ItineraryStop.createFromMyLocation(context.getResources()), ItineraryStop.createEmptyStop());
            stops.postValue(mStops);
        } else {
            stops.postValue(stopsList);
        }
    }

    /**
     * Returns false and posts a message when the stop is null or unnamed, equals an existing stop,
     * or the list already has 8 entries; on success it saves, posts and logs an ADD_TO_ITINERARY
     * analytics event.
     */
    public boolean add(ItineraryStop stop) {
        if (null == stop || null == stop.getName() || stop.getName().isEmpty()) {
            messages.postValue(new ConsumableEvents.Event<>(genericAddErrorMessage));
            return false;
        }
        if (null != stop && containsStop(stop)) {
            messages.postValue(new ConsumableEvents.Event<>(duplicateFoundMessage));
            return false;
        }

        // getValue() returns the last value delivered on the main thread. A list posted with
        // postValue but not yet dispatched is not seen here, so addAll keeps its own running list.
        List<ItineraryStop> currentStops = null != batchStops ? batchStops : stops.getValue();

        // Counted before empty placeholders are filtered out, so a trailing empty destination uses
        // up one of the 8 slots.
        int currentCount = currentStops.size();

        if (currentCount >= 8) {
            messages.postValue(new ConsumableEvents.Event<>(limitMessage));
            return false;
        }

        // Empty placeholders are dropped and the new stop is appended, so it takes the place of an
        // empty destination. Example: [my location, empty] plus B gives [my location, B].
        List<ItineraryStop> filteredStops = currentStops.stream()
                .filter(Objects::nonNull)
                .filter(ItineraryManager::isNotEmptyStop)
                .collect(Collectors.toList());
        filteredStops.add(stop);

        // A lone stop gets an empty destination after it, keeping both a start and a destination
        // slot. Example: [] plus A gives [A, empty].
        if (filteredStops.size() == 1) {
            filteredStops.add(ItineraryStop.createEmptyStop());
        }

        PreferenceManager.getInstance(context).saveItineraryList(filteredStops);
        stops.postValue(filteredStops);
        // Updated only inside addAll, so the next add in the batch builds on this result rather
        // than on the older LiveData value.
        if (null != batchStops) {
            batchStops = filteredStops;
        }
        CalvitiaAnalyticsApi.getInstance().addMapAnalyticsEvent(stop.getSearchable(), MapAnalyticsActionType.ADD_TO_ITINERARY);
        return true;
    }

    private static boolean isNotEmptyStop(ItineraryStop stop) {
        return !stop.isEmptyStop();
    }

    /**
     * The parameter shadows the field, hence this.stops. Each stop's result is ignored, so a
     * failure shows only as a posted message. The finally block clears batchStops even if add
     * throws, so later single adds read LiveData again.
     */
    public void addAll(List<ItineraryStop> stops) {
        batchStops = new ArrayList<>(this.stops.getValue());
        try {
            for (ItineraryStop stop : stops) {
                add(stop);
            }
        } finally {
            batchStops = null;
        }
    }

    /**
     * Matches with equals against a copy of the batch list when addAll is running, otherwise the
     * current LiveData list.
     */
    private boolean containsStop(ItineraryStop stop) {
        for (ItineraryStop itineraryStop : new ArrayList<>(null != batchStops ? batchStops : stops.getValue())) {
            if (itineraryStop.equals(stop)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the whole list as given, with no duplicate, limit or empty-stop checks.
     */
    public void setAll(List<ItineraryStop> list) {
        stops.postValue(list);
        PreferenceManager.getInstance(context).saveItineraryList(list);
    }

    /**
     * The duplicate check also covers the stop already at idx, so setting the same stop again
     * posts the duplicate message. A null stop skips the check and is stored. idx must be inside
     * the list or List.set throws.
     */
    public void set(int idx, ItineraryStop stop) {
        if (null != stop && containsStop(stop)) {
            messages.postValue(new ConsumableEvents.Event<>(duplicateFoundMessage));
            return;
        }

        List<ItineraryStop> currentStops = new ArrayList<>(stops.getValue());
        currentStops.set(idx, stop);
        stops.postValue(currentStops);
        PreferenceManager.getInstance(context).saveItineraryList(currentStops);
    }

    /**
     * Reads the last dispatched value, so a list that has been posted but not yet delivered is not
     * seen.
     */
    public ItineraryStop get(int idx) {
        List<ItineraryStop> stops = getItineraryStopsLiveData().getValue();
        if (null == stops) return null;
        return stops.get(idx);
    }

    public LiveData<List<ItineraryStop>> getItineraryStopsLiveData() {
        return stops;
    }

    /**
     * Keeps at least two slots: with more than two stops the entry is removed; with exactly two it
     * is replaced by an empty stop and null is saved; with fewer an empty stop is appended.
     * Example: [A, B] with idx 0 gives [empty, B]. An index past the end changes nothing.
     */
    public void removeIdx(int idx) {
        List<ItineraryStop> currentStops = new ArrayList<>(stops.getValue());
        if (idx >= currentStops.size()) {
            return;
        }
        if (currentStops.size() > 2) {
            currentStops.remove(idx);
            PreferenceManager.getInstance(context).saveItineraryList(currentStops);
        } else if (currentStops.size() == 2) {
            // set to empty stop
            ItineraryStop empty = ItineraryStop.createEmptyStop();
            currentStops.set(idx, empty);
            PreferenceManager.getInstance(context).saveItineraryList(null);
        } else {
            ItineraryStop empty = ItineraryStop.createEmptyStop();
            currentStops.add(empty);
            PreferenceManager.getInstance(context).saveItineraryList(null);

        }
        stops.postValue(currentStops);
    }

    /**
     * Matches on name only and removes the first stop whose name equals the waypoint's name,
     * through removeIdx.
     */
    public void removeEntity(Waypoint entity) {
        List<ItineraryStop> currentStops = new ArrayList<>(stops.getValue());
        for (int i = 0; i < currentStops.size(); i++) {
            if (currentStops.get(i).getName().equals(entity.getName())) {
                removeIdx(i);
                break;
            }
        }
    }

    /**
     * Removes the first equal stop. If none are left, it restores my location plus an empty
     * destination; if one is left, it appends an empty destination. Unlike removeIdx, it saves the
     * resulting list rather than null.
     */
    public void removeStop(ItineraryStop stop) {
        List<ItineraryStop> currentStops = new ArrayList<>(stops.getValue());
        currentStops.remove(stop);
        if (currentStops.isEmpty()) {
            ItineraryStop mFromMyLoc = ItineraryStop.createFromMyLocation(context.getResources());
            ItineraryStop mEmpty = ItineraryStop.createEmptyStop();
            currentStops.add(mFromMyLoc);
            currentStops.add(mEmpty);
        } else if (currentStops.size() == 1) {
            currentStops.add(ItineraryStop.createEmptyStop());
        }
        PreferenceManager.getInstance(context).saveItineraryList(currentStops);
        stops.postValue(currentStops);
    }

    /**
     * Moves the stop at i to position e by adjacent swaps, so the stops between shift by one.
     * Example: [A, B, C, D] with i 0 and e 2 gives [B, C, A, D]. Either index out of range changes
     * nothing.
     */
    public void move(int i, int e) {
        List<ItineraryStop> currentStops = new ArrayList<>(stops.getValue());
        if (currentStops.size() <= i || currentStops.size() <= e) return;
        if (i < e) {
            for (int idx = i; idx < e; idx++) {
                Collections.swap(currentStops, idx, idx + 1);
            }
        } else {
            for (int idx = i; idx > e; idx--) {
                Collections.swap(currentStops, idx, idx - 1);
            }
        }
        PreferenceManager.getInstance(context).saveItineraryList(currentStops);
        stops.postValue(currentStops);
    }

    /**
     * Invalid when the list is empty or the first stop's name is empty. It posts no message;
     * processRoutingRequest posts the start-point message.
     */
    public boolean isInvalidStart() {
        List<ItineraryStop> currentStops = new ArrayList<>(stops.getValue());
        if (currentStops.isEmpty()) return true;
        ItineraryStop first = currentStops.get(0);
        return first.getName().equals("");
    }

    public boolean isInvalidDestination() {
        List<ItineraryStop> currentStops = new ArrayList<>(stops.getValue());

        // Fewer than two stops, or an empty last name, means no destination has been chosen yet.
        if (currentStops.size() < 2 || currentStops.get(currentStops.size() - 1).getName().equals("")) {
            String invalidMessage = context.getResources().getString(R.string.choose_destination);
            messages.postValue(new ConsumableEvents.Event<>(invalidMessage));
            return true;
        }

        if (currentStops.get(currentStops.size() - 1).getName().equals(myLocationLabel)) {
            String invalidMyLocation = context.getResources().getString(R.string.invalid_my_location_message);
            messages.postValue(new ConsumableEvents.Event<>(invalidMyLocation));
            return true;
        }

        // Used only when the first stop is not my location; every stop must then share the
        // selected property.
        SelectedLocation selectedLocation = mapApi.mapView().data().getSelectedLocation();

        // With a my-location start, the origin zone comes from a tag marked as start point,
        // otherwise from the location manager's current user zone.
        IZone currentUserZone = null;
        if(isFirstStopMyLocation()){
            ItineraryStop firstStop = currentStops.get(0);
            if(firstStop.getTag()!=null && firstStop.getTag().isSetAsStartPoint()) {
                currentUserZone = new Zone(firstStop.getTag().getPropertyId(), firstStop.getTag().getBuildingId(), firstStop.getTag().getFloorId());
            } else{
                currentUserZone = coreApi.locationManager().getCurrentUserZone();
            }
        }


        // With a my-location start, a stop fails only if it carries a tag and the tag's property
        // id is -1 or the origin zone is null or has property id -1; stops without a tag pass.
        // Otherwise every stop, including the first, must match the selected property. The first
        // failure posts its message and returns true.
        for (ItineraryStop mStop : currentStops) {
            if(isFirstStopMyLocation()) {
                if (mStop.getTag() !=null && (mStop.getTag().getPropertyId() == -1 || currentUserZone == null || currentUserZone.getPropertyId() == -1)) {
                    String invalidProperty = context.getResources().getString(R.string.tag_routing_not_supported);
                    messages.postValue(new ConsumableEvents.Event<>(invalidProperty));
                    return true;
                }
            } else {
                if (mStop.getPropertyId() != selectedLocation.getPropertyId()) {
                    String invalidProperty = context.getResources().getString(R.string.not_in_current_property_message);
                    messages.postValue(new ConsumableEvents.Event<>(invalidProperty));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads a copy of the last dispatched list; an empty list counts as not my location.
     */
    private boolean isFirstStopMyLocation() {
        List<ItineraryStop> currentStops = new ArrayList<>(stops.getValue());
        if (currentStops.isEmpty()) return false;
        ItineraryStop first = currentStops.get(0);
        return first.isMyLocation();
    }

    /**
     * Runs the start check and then isInvalidDestination, which posts its own messages, before
     * building the request from the stored route options. It returns without a message when no
     * property is selected.
     */
    public void processRoutingRequest(RoutingRequestCallback callback) {
        if (isInvalidStart()) {
            messages.postValue(new ConsumableEvents.Event<>(setStartPointMessage));
            return;
        }

        if (isInvalidDestination()) {
            return;
        }

        int size = stops.getValue().size();
        if (size > 1) {
            if (!mapApi.mapView().data().getSelectedLocation().isPropertySelected())
                return;

            RouteOptions options = PreferenceManager.getInstance(context).getRouteOptions();
            com.calvitia.positioning.coreObjects.RouteOptions mRouteOptions = new com.calvitia.positioning.coreObjects.RouteOptions();
            mRouteOptions.setOptimizeRoute(options.isShortestRoute());
            mRouteOptions.setFromCurrentLocation(isFirstStopMyLocation());

            mRouteOptions.setAccessibility(options.isAccessibilityRequired());
            mRouteOptions.setIncludeElevators(options.isAllowElevators());
            mRouteOptions.setIncludeEscalators(options.isAllowEscalators());
            mRouteOptions.setIncludeStairs(options.isAllowStairs());

            RouteRequest.Builder builder = new RouteRequest.Builder()
                    .setRouteOptions(mRouteOptions);

            ItineraryStop first = stops.getValue().get(0);
            // When the route does not start at the current location, the first stop's searchable
            // becomes the start waypoint.
            if(!mRouteOptions.getFromCurrentLocation() && null != first && null != first.getSearchable()) {
                builder.setStartWaypoint(WaypointHelper.from(first.getSearchable()));
            } else if (mRouteOptions.getFromCurrentLocation() && null != first && null != first.getSearchable() && null != first.getTag() && first.getTag().isSetAsStartPoint()) {
                // set tag as start point
                builder.setStartWaypoint(WaypointHelper.from(first.getSearchable()));
                // Feeds the tag's first location to assisted positioning as user input, but only
                // when coreApi is a CalvitiaCoreApi and the tag has locations.
                if (coreApi instanceof CalvitiaCoreApi && null != first.getSearchable() && null != first.getSearchable().getLocations() && !first.getSearchable().getLocations().isEmpty()) {
                    ((CalvitiaCoreApi) coreApi).assistedPositioning()
                            .setAssistPosSelectedCurrentLocation(AssistPosInputType.kUser, first.getSearchable().getLocations().get(0));
                }
            }

            // Each later stop that has a searchable and a non-empty name becomes a destination in
            // list order; empty placeholders are skipped.
            for (int i = 0; i < size - 1; i++) {
                ItineraryStop itineraryStop = stops.getValue().get(i + 1);
                if (null != itineraryStop && null != itineraryStop.getSearchable() && !itineraryStop.getName().isEmpty()) {
                    builder.addDestinationWaypoint(WaypointHelper.from(itineraryStop.getSearchable()));
                }
            }

            RouteRequest request = builder.build();
            // The NAVIGATE analytics event is logged against the first stop's searchable.
            if (null != first && null != first.getSearchable()) {
                CalvitiaAnalyticsApi.getInstance().addMapAnalyticsEvent(first.getSearchable(),
                        MapAnalyticsActionType.NAVIGATE);
            }
            mapApi.wayfinding().requestRouting(request, callback);

        } else {
            messages.postValue(new ConsumableEvents.Event<>(setDestinationMessage));
        }
    }

    /**
     * Routes from a tag to a single searchable, always from the current location, and skips the
     * itinerary checks. It proceeds when the destination's building id or the tag's property id is
     * at least 0; otherwise it posts the set-destination message.
     */
    public void processRoutingRequest(Tag tag, ISearchable searchable, RoutingRequestCallback callback) {
        IZone origin = new Zone(tag.getPropertyId(), tag.getBuildingId(), tag.getFloorId());
        if(searchable.getBuildingId() >= 0 || origin.getPropertyId() >= 0) {

            RouteOptions options = PreferenceManager.getInstance(context).getRouteOptions();
            com.calvitia.positioning.coreObjects.RouteOptions mRouteOptions = new com.calvitia.positioning.coreObjects.RouteOptions();
            mRouteOptions.setOptimizeRoute(options.isShortestRoute());
            mRouteOptions.setFromCurrentLocation(true);
            mRouteOptions.setAccessibility(options.isAccessibilityRequired());
            mRouteOptions.setIncludeElevators(options.isAllowElevators());
            mRouteOptions.setIncludeEscalators(options.isAllowEscalators());
            mRouteOptions.setIncludeStairs(options.isAllowStairs());

            RouteRequest.Builder builder = new RouteRequest.Builder()
                    .setRouteOptions(mRouteOptions).setStartWaypoint(WaypointHelper.from(tag))
                    .addDestinationWaypoint(WaypointHelper.from(searchable));


            RouteRequest request = builder.build();
            // Assisted positioning is seeded with the tag's first location only when coreApi is a
            // CalvitiaCoreApi.
            if (coreApi instanceof CalvitiaCoreApi && !tag.getLocations().isEmpty()) {
                ((CalvitiaCoreApi) coreApi).assistedPositioning()
                        .setAssistPosSelectedCurrentLocation(AssistPosInputType.kUser,tag.getLocations().get(0));
            }
            CalvitiaAnalyticsApi.getInstance().addMapAnalyticsEvent(tag,
                    MapAnalyticsActionType.NAVIGATE);
            mapApi.wayfinding().requestRouting(request, callback);
        }else {
            messages.postValue(new ConsumableEvents.Event<>(setDestinationMessage));
        }
    }

    /**
     * Static, so it reads only the given list, adds the emergency flag, and neither validates nor
     * posts messages. With fewer than two stops the request carries options only. Destinations
     * always start at index 1, so a my-location first stop is dropped and any other first stop
     * becomes the start waypoint. Stops without a searchable are skipped. Example: [my location,
     * A, B] gives a route from the current location to A then B.
     */
    public static RouteRequest createRequest(Context context, List<ItineraryStop> stops, boolean emergencyRouting) {
        RouteOptions options = PreferenceManager.getInstance(context).getRouteOptions();
        com.calvitia.positioning.coreObjects.RouteOptions mRouteOptions = new com.calvitia.positioning.coreObjects.RouteOptions();
        mRouteOptions.setOptimizeRoute(options.isShortestRoute());
        mRouteOptions.setAccessibility(options.isAccessibilityRequired());
        mRouteOptions.setIncludeElevators(options.isAllowElevators());
        mRouteOptions.setIncludeEscalators(options.isAllowEscalators());
        mRouteOptions.setIncludeStairs(options.isAllowStairs());
        mRouteOptions.setEmergency(emergencyRouting);
        RouteRequest.Builder builder = new RouteRequest.Builder();
        if (stops.size() >= 2) {
            int startIdx;
            ItineraryStop first = stops.get(0);

            if (first.isMyLocation()) {
                mRouteOptions.setFromCurrentLocation(true);
                startIdx = 1;
            } else {
                mRouteOptions.setFromCurrentLocation(false);
                startIdx = 1;
                ISearchable searchable = first.getSearchable();
                if (null != searchable) {
                    builder.setStartWaypoint(WaypointHelper.from(searchable));
                }
            }

            List<ItineraryStop> subList = stops.subList(startIdx, stops.size());

            for (ItineraryStop subStop : subList) {
                ISearchable searchable = subStop.getSearchable();
                if (null != searchable) {
                    builder.addDestinationWaypoint(WaypointHelper.from(searchable));
                }
            }
        }
        return builder.setRouteOptions(mRouteOptions).build();
    }

    /**
     * Gives the new tag to the first stop whose tag id matches, then posts the copied list.
     * anyMatch stops at that first match, so later stops with the same id keep their old tag.
     * Because the copy is shallow, setTag also changes the stop object in the current value. The
     * change is not saved through PreferenceManager.
     */
    public boolean updateTagIfExistInItinerary(Tag tag) {
        List<ItineraryStop> stopsList = new ArrayList<>(stops.getValue());
        boolean anyMatch = stopsList.stream()
                .anyMatch(it ->  updateTagIfMatches(tag, stopsList, it));
        return anyMatch;
    }

    private boolean updateTagIfMatches(Tag tag, List<ItineraryStop> stopsList, ItineraryStop it) {
        if(it.getTag()!=null && it.getTag().id==tag.id){
            it.setTag(tag);
            stops.postValue(stopsList);
            return true;
        }
        return false;
    }
}
