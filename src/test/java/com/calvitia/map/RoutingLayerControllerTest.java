/*
 * Drives map wayfinding end to end on the sample campus (property 1): it looks up places by name,
 * requests a route, and checks which routing layers hold markers and lines. It then switches to
 * the route and to its last segment, clears all routes, and navigates from a delivered user
 * position. The helpers make the SDK's callback calls blocking by completing a CompletableFuture
 * and waiting on it while simulated time passes. A Navigation recorder and a map-notification
 * listener collect what the SDK reports. The notification listener is static state, so it is
 * removed in a finally block.
 */
package com.calvitia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.carto.vectorelements.VectorElementVector;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;
import com.calvitia.map.listeners.CalvitiaMapNotification;
import com.calvitia.map.listeners.interfaces.OnMapNotifiedListener;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.positioning.coreObjects.RouteRequest;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RouteUserProgress;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.positioning.coreObjects.WaypointHelper;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wayfinding on the map (MapApi.wayfinding(), drawn by RoutingLayerController) on the sample campus.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingLayerControllerTest {

    /** What navigation reported, in order. */
    private static final class Navigation implements RoutingStatusCallback {
        /**
         * Callbacks may land on another thread while the test thread polls this list in wait
         * conditions, hence a copy-on-write list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onRoutingStatus(boolean isRoutingActive, Route route) {
            // Only the active flag is kept, so starting navigation shows up as "status true".
            events.add("status " + isRoutingActive);
        }

        @Override
        public void onRouteInstruction(RouteNode current, RouteNode upcoming) {
            events.add("instruction");
        }

        @Override
        public void onUserProgressAlongRoute(RouteUserProgress routeUserProgress) {
            events.add("progress");
        }

        @Override
        public void onRouteRecalculation(Route route) {
            events.add("recalculation");
        }

        @Override
        public void onRouteSegmentReached(RouteSegment reached, List<RouteSegment> passed, List<RouteSegment> upcoming) {
            events.add("segment");
        }

        @Override
        public void onDestinationReached(Waypoint waypoint) {
            events.add("destination");
        }
    }

    private static RoutingResponse route(MapApi mapApi, RouteRequest request) {
        // Typed Object so that both outcomes can complete it: a RoutingResponse on success, the
        // SDK error type on failure.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        mapApi.wayfinding().requestRouting(request, new RoutingRequestCallback() {
            @Override
            public void onSuccess(RoutingResponse routingResponse) {
                answer.complete(routingResponse);
            }

            @Override
            public void onError(CppRouteResponse.SDKErrorType errorType, List<String> alerts) {
                answer.complete(errorType);
            }
        });
        // Blocks until one of the two callbacks fires, letting time pass so the SDK's routing work
        // can finish.
        Object result = SdkHost.awaitWhileTimePasses(answer);
        // An error outcome fails the test with the error type in the message, instead of a
        // ClassCastException on the cast below.
        if (!(result instanceof RoutingResponse)) {
            throw new AssertionError("Routing failed: " + result);
        }
        return (RoutingResponse) result;
    }

    private static SearchEntity place(CoreApi coreApi, String name) {
        CompletableFuture<List<SearchEntity>> places = new CompletableFuture<>();
        // The search list of property 1, the plotted campus, completes the future through the
        // callback.
        coreApi.propertyManager().getSearchEntityListByPropertyId(1, places::complete);
        // The first exact name match wins if names repeat; no match throws an AssertionError that
        // names the missing place.
        return SdkHost.awaitWhileTimePasses(places).stream().filter(p -> p.getName().equals(name)).findFirst()
                .orElseThrow(() -> new AssertionError("No place " + name));
    }

    private static VectorElementMapLayer floorRouting(MapApi mapApi, int buildingId, int floorId) {
        // Walks property layers to the building, then the floor, then that floor's routing layer,
        // e.g. building 10, floor 102 for the library.
        return mapApi.mapView().layers().getBuildingLayers(buildingId).getFloorLayer(floorId).getRoutingLayer();
    }

    /** The kinds of element a layer holds, e.g. "[Marker, Line]". */
    private static String drawn(VectorElementMapLayer layer) {
        // The element kinds are read in layer order, so a floor with a start marker and a line
        // reads "[Marker, Line]", and an empty layer reads "[]".
        VectorElementVector all = layer.getAll();
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            kinds.add(all.get(i).getClass().getSimpleName());
        }
        return kinds.toString();
    }

    @Test
    public void aRouteIsDrawnSwitchedClearedAndNavigated() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        CalvitiaMapApi mapApi = SdkHost.mapBehindLicence(coreApi);
        SdkHost.plotProperty(mapApi, 1);
        // Every notification type is recorded, so the routing instruction raised during navigation
        // can be awaited further down.
        List<CalvitiaMapNotification.Type> notified = new CopyOnWriteArrayList<>();
        OnMapNotifiedListener notifications = (type, data) -> notified.add(type);
        CalvitiaMapNotification.addListener(notifications);
        try {
            SearchEntity library = place(coreApi, "Arts Library");
            SearchEntity computerLab = place(coreApi, "Computer Lab S202");
            RoutingResponse response = route(mapApi, new RouteRequest.Builder()
                    .setStartWaypoint(WaypointHelper.from(library))
                    .addDestinationWaypoint(WaypointHelper.from(computerLab))
                    .setRouteOptions(new RouteOptions())
                    .build());

            // Down from the library (10/102), across the campus, up to the lab (20/202): each
            // segment's line once, the start and destination markers where the route begins and ends.
            assertTrue(response.isSuccessful());
            // The property-level layer holds the outdoor part of the route, between the two
            // buildings.
            VectorElementMapLayer campusRouting = mapApi.mapView().layers().getPropertyLayer(1).getRoutingLayer();
            // The layers are listed in walking order, so the markers appear first and last in the
            // expected list.
            List<String> drawnRoute = Arrays.asList(drawn(floorRouting(mapApi, 10, 102)),
                    drawn(floorRouting(mapApi, 10, 101)), drawn(campusRouting),
                    drawn(floorRouting(mapApi, 20, 201)), drawn(floorRouting(mapApi, 20, 202)));
            assertEquals(Arrays.asList("[Marker, Line]", "[Line]", "[Line]", "[Line]", "[Marker, Line]"), drawnRoute);

            // Switching to the route again draws it afresh; switching to its last segment shows the lab's floor.
            Route route = response.getCurRoute();
            // Switching to the route already shown must reproduce exactly the same five layers
            // captured above.
            mapApi.wayfinding().switchRoute(route);
            assertEquals(drawnRoute, Arrays.asList(drawn(floorRouting(mapApi, 10, 102)),
                    drawn(floorRouting(mapApi, 10, 101)), drawn(campusRouting),
                    drawn(floorRouting(mapApi, 20, 201)), drawn(floorRouting(mapApi, 20, 202))));
            mapApi.wayfinding().switchRouteSegment(route.getLastRouteSegment());
            // The floor change happens asynchronously, so the test polls for up to 5000 ms until
            // building 20 reports floor 202.
            assertTrue(SdkHost.waitWhileTimePasses(() -> Integer.valueOf(202)
                    .equals(mapApi.mapView().layers().getBuildingLayers(20).getCurrentFloorId()), 5_000));

            // Clearing must empty every layer that the route used, the campus layer included.
            mapApi.wayfinding().clearAllRoutes();
            assertEquals(Arrays.asList("[]", "[]", "[]", "[]", "[]"), Arrays.asList(drawn(floorRouting(mapApi, 10, 102)),
                    drawn(floorRouting(mapApi, 10, 101)), drawn(campusRouting),
                    drawn(floorRouting(mapApi, 20, 201)), drawn(floorRouting(mapApi, 20, 202))));

            // Navigation from the user, just inside the Arts Building's main entrance, to Room A102.
            List<Position> positions = new CopyOnWriteArrayList<>();
            // This listener only counts delivered positions, so later waits can tell when a
            // location has been processed.
            coreApi.locationManager().addPositionChangeListener(positions::add);
            // The routing request below sets no start waypoint, so one position must have arrived
            // before it is sent.
            SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(-8190845.33, 5700590, 5));
            assertTrue(SdkHost.waitWhileTimePasses(() -> positions.size() == 1, 5_000));
            Route toRoom = route(mapApi, new RouteRequest.Builder()
                    .setRouteOptions(new RouteOptions(true, false))
                    .addDestinationWaypoint(WaypointHelper.from(place(coreApi, "Room A102")))
                    .build()).getCurRoute();
            // The first segment's floor layer is the one that navigation redraws as the user
            // progresses.
            RouteSegment walk = toRoom.getSegments().get(0);
            VectorElementMapLayer walkLayer = floorRouting(mapApi, walk.getBuildingId(), walk.getFloorId());
            Navigation navigation = new Navigation();
            mapApi.wayfinding().startNavigation(toRoom, navigation);
            // The exact order is checked only after "progress" appears, since all three events
            // arrive asynchronously.
            assertTrue(SdkHost.waitWhileTimePasses(() -> navigation.events.contains("progress"), 5_000));
            assertEquals(Arrays.asList("status true", "instruction", "progress"), navigation.events);
            assertTrue(SdkHost.waitWhileTimePasses(() -> notified.contains(CalvitiaMapNotification.Type.routingInstruction), 5_000));
            // The walked part (none yet) in grey and the part ahead in blue replace the drawn route.
            assertEquals("[Line, Line]", drawn(walkLayer));

            // Stopped navigation hears of no more positions.
            mapApi.wayfinding().stopNavigation();
            // The count is taken after stopping navigation, so any later event would show up as a
            // difference.
            int heard = navigation.events.size();
            SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(-8190840, 5700600, 5));
            // The position listener still hears the new location, which proves it was delivered
            // even though navigation reports nothing.
            assertTrue(SdkHost.waitWhileTimePasses(() -> positions.size() == 2, 5_000));
            assertEquals(heard, navigation.events.size());
        } finally {
            // The listener is removed even when an assertion fails, so it does not collect
            // notifications in other tests.
            CalvitiaMapNotification.removeListener(notifications);
        }
    }
}
