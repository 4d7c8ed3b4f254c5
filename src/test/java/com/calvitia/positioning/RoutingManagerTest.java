/*
 * Tests routing on the sample campus: route requests between places, navigation driven by
 * simulated fused locations, distance and time estimates, and refusal without the routing feature.
 * Answer and Navigation record what the routing callbacks report. The helpers place, location and
 * estimate turn the callback APIs into blocking calls through futures and SdkHost.await. route
 * returns a RoutingResponse on success or an SDKErrorType on error, so tests either cast the
 * result or compare it with an error constant.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;
import com.calvitia.corepositioning.cppObjects.swig.InstructionType;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.corepositioning.cppObjects.swig.RouteSegmentType;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.EntityZone;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Routes, navigation and walking estimates (CoreApi.routingManager()) on the sample campus.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingManagerTest {
    /**
     * What a routing request answered: the response, or the error.
     */
    private static final class Answer implements RoutingRequestCallback {
        /**
         * Completed by whichever callback fires first. It holds a RoutingResponse or an
         * SDKErrorType, and any later completion is ignored.
         */
        final CompletableFuture<Object> result = new CompletableFuture<>();
        /**
         * Written before result is completed, so it can be read once result is done. It stays null
         * on success.
         */
        List<String> alerts;

        @Override
        public void onSuccess(RoutingResponse routingResponse) {
            result.complete(routingResponse);
        }

        @Override
        public void onError(CppRouteResponse.SDKErrorType errorType, List<String> alertsBlockingThisRequest) {
            alerts = alertsBlockingThisRequest;
            result.complete(errorType);
        }
    }

    /**
     * What navigation reported, in order.
     */
    private static final class Navigation implements RoutingStatusCallback {
        /**
         * Copy-on-write lists, because callbacks arrive on SDK threads while the test thread polls
         * them through SdkHost.waitFor.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<RouteUserProgress> progress = new CopyOnWriteArrayList<>();
        /**
         * Volatile fields for the same reason: they are written by callbacks and read on the test
         * thread.
         */
        volatile Route activeRoute;
        volatile Waypoint reached;

        @Override
        public void onRoutingStatus(boolean isRoutingActive, Route route) {
            activeRoute = route;
            // Records only the flag, so the event sequence can be compared as plain strings.
            events.add("status " + isRoutingActive);
        }

        @Override
        public void onRouteInstruction(RouteNode current, RouteNode upcoming) {
            events.add("instruction");
        }

        @Override
        public void onUserProgressAlongRoute(RouteUserProgress routeUserProgress) {
            // Progress updates are kept apart from events, so the event sequence does not depend
            // on how many updates arrive.
            progress.add(routeUserProgress);
        }

        @Override
        public void onRouteRecalculation(Route route) {
            events.add("recalculation");
        }

        @Override
        public void onRouteSegmentReached(RouteSegment reached, List<RouteSegment> passed,
                                          List<RouteSegment> upcoming) {
            events.add("segment");
        }

        @Override
        public void onDestinationReached(Waypoint waypoint) {
            reached = waypoint;
            events.add("destination");
        }
    }

    /**
     * Blocks until the request answers. The result is a RoutingResponse or an SDKErrorType.
     */
    private static Object route(CoreApi coreApi, RouteRequest request) {
        Answer answer = new Answer();
        coreApi.routingManager().requestRouting(request, answer);
        return SdkHost.await(answer.result);
    }

    /**
     * Looks up the first place in property 1 whose name matches exactly, and throws AssertionError
     * if there is none so the failure names the missing place.
     */
    private static SearchEntity place(CoreApi coreApi, String name) {
        CompletableFuture<List<SearchEntity>> places = new CompletableFuture<>();
        coreApi.propertyManager().getSearchEntityListByPropertyId(1, places::complete);
        return SdkHost.await(places).stream().filter(p -> p.getName().equals(name)).findFirst()
                .orElseThrow(() -> new AssertionError("No place " + name));
    }

    /**
     * Uses only the first of the place's locations. An empty list would throw.
     */
    private static MercatorZone location(CoreApi coreApi, SearchEntity place) {
        CompletableFuture<List<MercatorZone>> locations = new CompletableFuture<>();
        place.getLocations(coreApi, locations::complete);
        return SdkHost.await(locations).get(0);
    }

    /**
     * The lambda receives the callback to pass on, e.g. cb ->
     * routing.getDistanceTimeEstimate(place, null, cb). The result is null when the callback
     * delivers null.
     */
    private static DistanceTime estimate(Consumer<Consumer<DistanceTime>> request) {
        CompletableFuture<DistanceTime> estimate = new CompletableFuture<>();
        request.accept(estimate::complete);
        return SdkHost.await(estimate);
    }

    /**
     * Builds a waypoint whose only zone is entity 2999 on floor 202 of building 20, an entity the
     * campus lacks. It is used to provoke the invalid start and destination errors.
     */
    private static Waypoint nowhere() {
        return WaypointHelper.from(new SearchEntity(Common.MapDataType.BUILDING, "nowhere", "Nowhere", "", "", "",
                Collections.emptySet(), Collections.emptySet(), "",
                Collections.singletonList(new EntityZone(1, 20, 202, 2999))));
    }

    @Test
    public void aRouteBetweenBuildingsChangesFloorsInsideAndWalksAcrossOutside() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        SearchEntity library = place(coreApi, "Arts Library");
        SearchEntity computerLab = place(coreApi, "Computer Lab S202");

        Object answer = route(coreApi, new RouteRequest.Builder()
                .setStartWaypoint(WaypointHelper.from(library))
                .addDestinationWaypoint(WaypointHelper.from(computerLab))
                .setRouteOptions(new RouteOptions())
                .build());

        // The cast assumes success; an error constant here would throw ClassCastException.
        Route route = ((RoutingResponse) answer).getCurRoute();
        List<RouteSegment> segments = route.getSegments();
        // Down the stairs from the library and out of the Arts Building on its ground floor, across
        // the campus, into Science Hall on its ground floor and up the stairs to the lab.
        assertEquals(Arrays.asList(RouteSegmentType.ROUTE_WITHIN_BUILDING, RouteSegmentType.ROUTE_WITHIN_BUILDING,
                        RouteSegmentType.ROUTE_WITHIN_PROPERTY, RouteSegmentType.ROUTE_WITHIN_BUILDING,
                        RouteSegmentType.ROUTE_WITHIN_BUILDING),
                segments.stream().map(RouteSegment::getSegmentType).collect(Collectors.toList()));
        // Segments are given as building/floor pairs, and -1/-1 marks the outdoor walk across the
        // property.
        assertEquals(Arrays.asList("10/102", "10/101", "-1/-1", "20/201", "20/202"), segments.stream()
                .map(s -> s.getBuildingId() + "/" + s.getFloorId()).collect(Collectors.toList()));
        // The instruction that ends a segment sits on its last node, so the final segment ends
        // with DESTINATION.
        assertEquals(Arrays.asList(InstructionType.STAIRS_DOWN, InstructionType.EXIT_BUILDING,
                        InstructionType.ENTER_BUILDING, InstructionType.STAIRS_UP, InstructionType.DESTINATION),
                segments.stream().map(s -> lastNode(s).getInstruction(SdkHost.app()).instructionType)
                        .collect(Collectors.toList()));
        // The route starts and ends at the entity ids of the library and the lab.
        assertEquals(1006, route.getStartRouteNode().getEntityId());
        assertEquals(2006, route.getDestinationRouteNode().getEntityId());
        assertEquals("Computer Lab S202", route.getDestinationName());

        // The walk: a straight line on the ground at 1.2 m/s, as the (zone to zone) estimate.
        MercatorZone from = location(coreApi, library);
        MercatorZone to = location(coreApi, computerLab);
        // The straight-line distance between the two places' first locations.
        double meters = coreApi.utilities().getDistance(from, to);
        DistanceTime walk = route.requestEstimate();
        // For 150 m at 1.2 m/s, the time is 150 / 1.2 / 60 ≈ 2.083 minutes.
        assertEquals(150.0, walk.getDistanceMeters(), 0.1);
        assertEquals(meters, walk.getDistanceMeters(), 0.01);
        assertEquals(meters / 1.2 / 60, walk.getTimeMinutes(), 0.001);
        // The zone-to-zone estimate with a null third argument gives the same straight-line
        // distance as the route.
        DistanceTime zoneToZone = estimate(cb -> coreApi.routingManager().getDistanceTimeEstimate(from, to, null, cb));
        assertEquals(meters, zoneToZone.getDistanceMeters(), 0.01);

        // Bad input: a destination or start the map does not have, no destination at all.
        assertEquals(CppRouteResponse.SDKErrorType.INVALID_DESTINATION, route(coreApi, new RouteRequest.Builder()
                .setStartWaypoint(WaypointHelper.from(library)).addDestinationWaypoint(nowhere()).build()));
        assertEquals(CppRouteResponse.SDKErrorType.INVALID_START_PT, route(coreApi, new RouteRequest.Builder()
                .setStartWaypoint(nowhere()).addDestinationWaypoint(WaypointHelper.from(computerLab)).build()));
        // A request with no destination at all gets INVALID_DESTINATION, the same error as an
        // unknown destination.
        assertEquals(CppRouteResponse.SDKErrorType.INVALID_DESTINATION, route(coreApi, new RouteRequest.Builder()
                .setStartWaypoint(WaypointHelper.from(library)).build()));
    }

    /**
     * Assumes the segment has at least one node; an empty node list would throw.
     */
    private static RouteNode lastNode(RouteSegment segment) {
        return segment.getRouteNodes().get(segment.getRouteNodes().size() - 1);
    }

    @Test
    public void navigationFollowsTheUsersPositionsToTheDestination() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        CoreApi.RoutingManager routing = coreApi.routingManager();
        SearchEntity roomA102 = place(coreApi, "Room A102");
        MercatorZone roomLocation = location(coreApi, roomA102);
        // With no start waypoint and these options, the route must begin at the user's position,
        // which is confirmed later by isStartAtUserLocation.
        RouteRequest fromTheUser = new RouteRequest.Builder()
                .setRouteOptions(new RouteOptions(true, false))
                .addDestinationWaypoint(WaypointHelper.from(roomA102))
                .build();

        // Before any position there is nothing to route or estimate from.
        assertEquals(CppRouteResponse.SDKErrorType.UNKNOWN_USER_POSITION_WAYFINDING, route(coreApi, fromTheUser));
        // Without a position, an estimate from the user (null origin) delivers null instead of a
        // value.
        assertNull(estimate(cb -> routing.getDistanceTimeEstimate(roomA102, null, cb)));

        // The user is just inside the main entrance of the Arts Building, 31 m from the room.
        List<Position> positions = new CopyOnWriteArrayList<>();
        coreApi.locationManager().addPositionChangeListener(positions::add);
        // Coordinates are Mercator x/y with an accuracy of 5. Waiting until exactly one position
        // arrives makes sure the engine has the fix before the next requests.
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(-8190845.33, 5700590, 5));
        assertTrue(SdkHost.waitFor(() -> positions.size() == 1, 5_000));
        double meters = coreApi.utilities().getDistance(positions.get(0), roomLocation);
        // Estimating to the place and estimating to its location both measure from the user's
        // position and give the same distance.
        assertEquals(meters, estimate(cb -> routing.getDistanceTimeEstimate(roomA102, null, cb))
                .getDistanceMeters(), 0.01);
        assertEquals(meters, estimate(cb -> routing.getDistanceTimeEstimate(roomLocation, null, cb))
                .getDistanceMeters(), 0.01);

        Route route = ((RoutingResponse) route(coreApi, fromTheUser)).getCurRoute();
        assertTrue(route.isStartAtUserLocation());
        assertEquals(meters, route.requestEstimate().getDistanceMeters(), 0.01);
        Navigation navigation = new Navigation();
        // Navigation first reports active status and an instruction, then progress. The first
        // remaining distance matches the full distance within 0.5 m.
        routing.startNavigation(route, navigation);
        assertTrue(SdkHost.waitFor(() -> !navigation.progress.isEmpty(), 5_000));
        assertSame(route, navigation.activeRoute);
        assertEquals(Arrays.asList("status true", "instruction"), navigation.events);
        assertEquals(meters, navigation.progress.get(0).getDistanceTimeToEndOfRoute().getDistanceMeters(), 0.5);

        // Half way, then at the room.
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt((-8190845.33 + roomLocation.getX()) / 2,
                (5700590 + roomLocation.getY()) / 2, 5));
        // At the midpoint the remaining distance halves, e.g. about 15.5 m for 31 m, within 0.5 m.
        assertTrue(SdkHost.waitFor(() -> navigation.progress.size() == 2, 5_000));
        assertEquals(meters / 2, navigation.progress.get(1).getDistanceTimeToEndOfRoute().getDistanceMeters(), 0.5);
        // Reaching the room adds a second instruction and then the destination event.
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(roomLocation.getX(), roomLocation.getY(), 5));
        assertTrue(SdkHost.waitFor(() -> navigation.reached != null, 5_000));
        assertEquals("Room A102", navigation.reached.getName());
        assertEquals(Arrays.asList("status true", "instruction", "instruction", "destination"), navigation.events);

        // Back at the entrance: stopped navigation hears of no more positions (the second fix
        // at the room is only there to know that the engine has handled the first).
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(-8190845.33, 5700590, 5));
        // The fourth position is this return to the entrance, which confirms it was handled before
        // navigation restarts from here.
        assertTrue(SdkHost.waitFor(() -> positions.size() == 4, 5_000));
        Navigation stopped = new Navigation();
        // A fresh recorder on the same route gets one progress update from the current position.
        routing.startNavigation(route, stopped);
        assertTrue(SdkHost.waitFor(() -> !stopped.progress.isEmpty(), 5_000));
        // Once positions reach 6, both later fixes have been handled, so a single progress entry
        // and no destination show that stopped navigation ignored them.
        routing.stopNavigation();
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(roomLocation.getX(), roomLocation.getY(), 5));
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(roomLocation.getX(), roomLocation.getY(), 5));
        assertTrue(SdkHost.waitFor(() -> positions.size() == 6, 5_000));
        assertEquals(1, stopped.progress.size());
        assertNull(stopped.reached);
    }

    @Test
    public void withoutTheRoutingFeatureRoutingIsRefused() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        // Grants only the positioning and map features, and skips initialization.
        SdkHost.grantFeatures("positioning", "map");
        Answer answer = new Answer();

        // An empty request is enough, because the missing feature is checked first.
        coreApi.routingManager().requestRouting(new RouteRequest.Builder().build(), answer);

        // getNow does not wait, so the error callback must have run inside requestRouting itself.
        assertEquals(CppRouteResponse.SDKErrorType.NO_ROUTING_PERMISSIONS, answer.result.getNow(null));
        assertNull(answer.alerts);
    }
}
