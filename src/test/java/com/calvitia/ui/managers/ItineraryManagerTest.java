/*
 * Checks the itinerary manager of the map UI against real property data. Stops are drawn from the
 * core's POI search on property 1, added, refused, removed and moved, and the list is then read
 * back by a fresh manager to show that it is persisted. The last steps route between two stops
 * through the engine. The manager posts its changes to a LiveData, so every change is followed by
 * settle before names reads the list. The tests also pin the edge rules: duplicate stops and a
 * ninth stop are refused with a toast, and a move past the last index is ignored.
 */
package com.calvitia.ui.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.CalvitiaSdkController;
import com.calvitia.ui.R;
import com.calvitia.ui.UiHost;
import com.calvitia.ui.models.beans.map.ItineraryStop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ItineraryManagerTest {

    @Test
    public void stopsAreCheckedPersistedAndRoutedByTheEngine() throws Exception {
        // The activity comes up with property 1 loaded, which placesOfProperty1 searches.
        UiHost.HostActivity activity = UiHost.withProperty1();
        MapApi mapApi = activity.mapUiApi.getMapApi();
        ItineraryManager itinerary = activity.mapUiApi.itineraryManager();
        List<ItineraryStop> places = placesOfProperty1(mapApi);
        settle();
        // A new itinerary holds two entries: "My location" and an empty destination.
        assertEquals(Arrays.asList(SdkHost.app().getString(R.string.plan_my_route_my_location), ""), names(itinerary));

        // The first place replaces the empty destination; the same place again is refused.
        assertTrue(itinerary.add(places.get(0)));
        settle();
        // The same stop a second time returns false and leaves the list as it was.
        assertFalse(itinerary.add(places.get(0)));
        settle();
        // The map screen shows the manager's messages as toasts.
        assertEquals(SdkHost.app().getString(R.string.itinerary_duplicate_found), ShadowToast.getTextOfLatestToast());
        // Eight stops at most.
        for (int i = 1; i < 7; i++) {
            assertTrue(itinerary.add(places.get(i)));
            settle();
        }
        // Worked count: the first add replaced the empty destination, giving 2 entries, and the
        // loop adds places 1 to 6, giving 2 + 6 = 8.
        assertEquals(8, names(itinerary).size());
        // A ninth entry is refused, and the limit message is shown as a toast.
        assertFalse(itinerary.add(places.get(7)));
        settle();
        assertEquals(SdkHost.app().getString(R.string.itinerary_limit_msg), ShadowToast.getTextOfLatestToast());

        // Remove the second stop, then move the first place to the end.
        itinerary.removeIdx(1);
        settle();
        // Worked move: after the removal the list is [My location, p1, p2, p3, p4, p5, p6]; moving
        // index 1 to index 6 gives [My location, p2, p3, p4, p5, p6, p1], which the next asserts
        // check.
        itinerary.move(1, 6);
        settle();
        List<String> expected = new ArrayList<>(names(itinerary));
        assertEquals(places.get(2).getName(), expected.get(1));
        assertEquals(places.get(1).getName(), expected.get(6));

        // A new manager (the app started again) reads the list back, with its places.
        ItineraryManager reopened = new ItineraryManager(SdkHost.app(), mapApi,
                ((CalvitiaSdkController) activity.mapUiApi).getSearchRepository());
        // The reopened manager's restored list reaches its LiveData only after the main looper
        // runs.
        settle();
        assertEquals(expected, names(reopened));
        // The restored stop carries its searchable entity, not just its display name.
        assertEquals(places.get(1).getSearchable().getName(), reopened.get(6).getSearchable().getName());

        // From the first place to the last: the engine's route comes back to the caller.
        reopened.setAll(Arrays.asList(places.get(0), places.get(3)));
        settle();
        // The callback completes the future on success or failure, so awaiting it gives either the
        // route or an AssertionError naming the error type.
        CompletableFuture<RoutingResponse> routed = new CompletableFuture<>();
        reopened.processRoutingRequest(new RoutingRequestCallback() {
            @Override
            public void onSuccess(RoutingResponse routingResponse) {
                routed.complete(routingResponse);
            }

            @Override
            public void onError(CppRouteResponse.SDKErrorType errorType, List<String> alerts) {
                routed.completeExceptionally(new AssertionError("Routing failed: " + errorType));
            }
        });
        RoutingResponse response = SdkHost.await(routed);
        assertTrue(response.isSuccessful());
        assertFalse(response.getRoutes().isEmpty());
        // setAll replaced the whole list, "My location" included, so the route starts at place 0
        // and not at the user.
        assertFalse(response.getCurRoute().isStartAtUserLocation());
        assertEquals(places.get(0).getName(), response.getCurRoute().getStartName());
        assertEquals(places.get(3).getName(), response.getCurRoute().getDestinationName());
    }

    @Test
    public void aRemovedStopStaysRemovedWhenTheAppStartsAgain() throws Exception {
        UiHost.HostActivity activity = UiHost.withProperty1();
        MapApi mapApi = activity.mapUiApi.getMapApi();
        ItineraryManager itinerary = activity.mapUiApi.itineraryManager();
        List<ItineraryStop> places = placesOfProperty1(mapApi);
        settle();
        for (int i = 0; i < 3; i++) {
            assertTrue(itinerary.add(places.get(i)));
            settle();
        }

        // removeStop removes by stop rather than by index.
        itinerary.removeStop(places.get(1));
        settle();
        List<String> expected = names(itinerary);
        assertFalse(expected.contains(places.get(1).getName()));

        ItineraryManager reopened = new ItineraryManager(SdkHost.app(), mapApi,
                ((CalvitiaSdkController) activity.mapUiApi).getSearchRepository());
        settle();
        // The fresh manager must not bring back the removed stop.
        assertEquals(expected, names(reopened));
    }

    @Test
    public void aMoveBeyondTheLastStopIsIgnored() {
        SdkHost.coreApi();
        ItineraryManager itinerary = CalvitiaSdkController.newInstance(SdkHost.app()).itineraryManager();
        settle();
        List<String> before = names(itinerary);

        // before.size() is one past the last valid index; for a two-entry list that is move(0, 2).
        itinerary.move(0, before.size());
        settle();

        assertEquals(before, names(itinerary));
    }

    /** Eight named places on floors of property 1 as itinerary stops, found through the core's POI search. */
    private static List<ItineraryStop> placesOfProperty1(MapApi mapApi) {
        CompletableFuture<List<? extends ISearchable>> found = new CompletableFuture<>();
        // The search callback completes the future directly through the method reference.
        mapApi.getCoreApi().propertyManager().searchPoi(1, null, found::complete);
        // Keeps only named SearchEntity results on a floor id above 0, drops equal stops with
        // distinct, and takes the first 8.
        List<ItineraryStop> stops = SdkHost.await(found).stream()
                .filter(s -> s instanceof SearchEntity && s.getFloorId() > 0 && s.getName() != null && !s.getName().isEmpty())
                .map(s -> ItineraryStop.createFromSearchEntity((SearchEntity) s))
                .distinct()
                .limit(8)
                .collect(Collectors.toList());
        // Exactly 8 are needed, because the first test reads up to index 7.
        assertEquals(8, stops.size());
        return stops;
    }

    private static List<String> names(ItineraryManager itinerary) {
        // getValue gives the last value delivered, so callers must settle first to see the
        // manager's latest change.
        return itinerary.getItineraryStopsLiveData().getValue().stream()
                .map(ItineraryStop::getName).collect(Collectors.toList());
    }

    /** Delivers what the manager posted to its LiveData (the main thread's next pass). */
    private static void settle() {
        // idle runs the tasks already due on the main looper without moving its clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
