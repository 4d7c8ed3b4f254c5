// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.NavigationStatusCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Routes as plain paths: straight lines between the zones, split into segments where the zone
 * changes (a floor change halfway between two floors of one building; leaving and entering
 * buildings where the line crosses their outlines, on their default floors), going around the
 * places that active alerts block. Distances are metres on the ground, times are at walking speed.
 * Routing, estimates and navigation all block the caller while map data is looked up (and
 * downloaded when needed).
 */
public class CppRoutingManager {
    /** Metres per second. */
    static final double WALKING_SPEED = 1.2;
    /** Ground metres from the destination at which navigation ends. */
    static final double ARRIVAL_RADIUS_METERS = 5;
    /** Added to the distance to a segment of another floor or building when placing the user. */
    private static final double OTHER_ZONE_PENALTY_METERS = 1000;
    /** Web-mercator metres by which a route going around a blocked place keeps off its corners. */
    private static final double DETOUR_MARGIN = 2;

    private final CalvitiaPositioningCpp engine;
    /** Only the engine thread reads it after navigation starts. */
    private volatile Navigation navigation;

    CppRoutingManager(CalvitiaPositioningCpp engine) {
        this.engine = engine;
    }

    static DistanceTime walk(double meters) {
        return new DistanceTime((float) meters, (float) (meters / WALKING_SPEED / 60.0));
    }

    // region requests

    /** One route per destination: from the start (or the user) to the first, then on to each next. */
    public CppRouteResponse requestRouting(CppRouteRequest request) {
        CppRouteOptions options = request.getRouteOptions();
        List<CppWaypoint> destinations = request.getDestinationWaypoints();
        if (destinations.isEmpty()) {
            return error(CppRouteResponse.SDKErrorType.INVALID_DESTINATION);
        }
        MercatorZone firstTarget = anyLocation(destinations.get(0));
        if (firstTarget == null) {
            return error(CppRouteResponse.SDKErrorType.INVALID_DESTINATION);
        }
        MercatorZone from;
        CppWaypoint fromWaypoint = null;
        int fromEntityId = -1;
        if (options.getFromCurrentLocation()) {
            from = userZone();
            if (from == null) {
                return error(CppRouteResponse.SDKErrorType.UNKNOWN_USER_POSITION_WAYFINDING);
            }
        } else {
            fromWaypoint = request.getStartWaypoint();
            CppEntityZone zone = fromWaypoint != null ? nearestZone(fromWaypoint, firstTarget) : null;
            if (zone == null) {
                return error(CppRouteResponse.SDKErrorType.INVALID_START_PT);
            }
            from = normalize(zone.getLocation());
            fromEntityId = zone.getEntityId();
        }
        CppRouteVector routes = new CppRouteVector();
        for (CppWaypoint destination : destinations) {
            CppEntityZone zone = nearestZone(destination, from);
            if (zone == null) {
                return error(CppRouteResponse.SDKErrorType.INVALID_DESTINATION);
            }
            MercatorZone to = normalize(zone.getLocation());
            if (from.getPropertyId() <= 0 || to.getPropertyId() != from.getPropertyId()) {
                return error(CppRouteResponse.SDKErrorType.OUTSIDE_PROPERTY);
            }
            routes.add(buildRoute(from, fromWaypoint, fromEntityId, to, destination, zone.getEntityId(),
                    routes.isEmpty() && options.getFromCurrentLocation(), options));
            from = to;
            fromWaypoint = destination;
            fromEntityId = zone.getEntityId();
        }
        return new CppRouteResponse(routes, null);
    }

    /** From the user's position; null when it is unknown or no route can be made. */
    public DistanceTime requestEstimate(IMercatorZone destination, CppRouteOptions options) {
        return requestEstimate(userZone(), destination, options);
    }

    /** Null when no route can be made. */
    public DistanceTime requestEstimate(IMercatorZone source, IMercatorZone destination, CppRouteOptions options) {
        if (source == null || destination == null) {
            return null;
        }
        MercatorZone from = normalize(new MercatorZone(source.getPropertyId(), source.getBuildingId(), source.getFloorId(), source));
        MercatorZone to = normalize(new MercatorZone(destination.getPropertyId(), destination.getBuildingId(), destination.getFloorId(), destination));
        if (from.getPropertyId() <= 0 || to.getPropertyId() != from.getPropertyId()) {
            return null;
        }
        CppWaypoint target = new CppWaypoint();
        return buildRoute(from, null, -1, to, target, -1, false, options != null ? options : new CppRouteOptions()).getDistanceTime();
    }

    /** From the user's position to the waypoint's nearest zone; null when no route can be made. */
    public DistanceTime requestEstimate(CppWaypoint destination, CppRouteOptions options) {
        MercatorZone from = userZone();
        CppEntityZone zone = from != null && destination != null ? nearestZone(destination, from) : null;
        return zone != null ? requestEstimate(from, zone.getLocation(), options) : null;
    }

    private static CppRouteResponse error(CppRouteResponse.SDKErrorType errorType) {
        return new CppRouteResponse(new CppRouteVector(), errorType);
    }

    private MercatorZone userZone() {
        Position p = engine.getLastPosition();
        return p != null ? new MercatorZone(p.getPropertyId(), p.getBuildingId(), p.getFloorId(), p) : null;
    }

    /** A zone in a building but on no floor is put on the building's default floor. */
    private MercatorZone normalize(MercatorZone zone) {
        if (zone.getBuildingId() > 0 && zone.getFloorId() < 0) {
            CppBuildingInfo info = engine.getMapDataManager().getBuildingInfo(zone.getBuildingId());
            if (info != null) {
                return new MercatorZone(zone.getPropertyId(), zone.getBuildingId(), info.getDefaultFloorId(), zone);
            }
        }
        return zone;
    }

    private MercatorZone anyLocation(CppWaypoint waypoint) {
        for (CppEntityZone zone : waypoint.getEntityZones()) {
            MercatorZone location = engine.getMapDataManager().getEntityZoneLocation(zone);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /** The waypoint's zone (with its location found) nearest to the point; null when none is found. */
    private CppEntityZone nearestZone(CppWaypoint waypoint, IPoint point) {
        CppEntityZone best = null;
        double bestDistance = Double.MAX_VALUE;
        for (CppEntityZone zone : waypoint.getEntityZones()) {
            MercatorZone location = engine.getMapDataManager().getEntityZoneLocation(zone);
            if (location != null && Geo.groundDistance(point, location) < bestDistance) {
                best = zone;
                bestDistance = Geo.groundDistance(point, location);
            }
        }
        return best;
    }

    // endregion

    // region route building

    private static final class Draft {
        final RouteSegmentType type;
        final int buildingId;
        final int floorId;
        final Mercator start;
        final Mercator end;
        final InstructionType endInstruction;

        Draft(RouteSegmentType type, int buildingId, int floorId, IPoint start, IPoint end, InstructionType endInstruction) {
            this.type = type;
            this.buildingId = buildingId;
            this.floorId = floorId;
            this.start = new Mercator(start.getX(), start.getY());
            this.end = new Mercator(end.getX(), end.getY());
            this.endInstruction = endInstruction;
        }
    }

    private CppRoute buildRoute(MercatorZone a, CppWaypoint startWaypoint, int startEntityId,
                                MercatorZone b, CppWaypoint destination, int destinationEntityId,
                                boolean startAtUser, CppRouteOptions options) {
        List<Draft> drafts = new ArrayList<>();
        if (a.getBuildingId() > 0 && a.getBuildingId() == b.getBuildingId()) {
            addWithinBuilding(drafts, a, b, InstructionType.DESTINATION, options);
        } else {
            IPoint current = a;
            if (a.getBuildingId() > 0) {
                Mercator exit = Geo.crossing(a, b, outline(a.getBuildingId()), true);
                current = exit != null ? exit : a;
                addWithinBuilding(drafts, a, atDoorFloor(a, current), InstructionType.EXIT_BUILDING, options);
            }
            IPoint end = b;
            if (b.getBuildingId() > 0) {
                Mercator entry = Geo.crossing(current, b, outline(b.getBuildingId()), false);
                end = entry != null ? entry : b;
            }
            drafts.add(new Draft(RouteSegmentType.ROUTE_WITHIN_PROPERTY, -1, -1, current, end,
                    b.getBuildingId() > 0 ? InstructionType.ENTER_BUILDING : InstructionType.DESTINATION));
            if (b.getBuildingId() > 0) {
                addWithinBuilding(drafts, atDoorFloor(b, end), b, InstructionType.DESTINATION, options);
            }
        }

        int propertyId = a.getPropertyId();
        String startName = startWaypoint != null ? startWaypoint.getName() : "";
        CppRouteSegmentVector segments = new CppRouteSegmentVector();
        StringVector alertIds = new StringVector();
        double metersWithoutDetour = 0;
        int nodeId = 0;
        for (int i = 0; i < drafts.size(); i++) {
            Draft draft = drafts.get(i);
            MercatorVector path = pathAroundBlockedPlaces(propertyId, draft, alertIds);
            metersWithoutDetour += Geo.groundDistance(draft.start, draft.end);
            CppRouteNodeVector nodes = new CppRouteNodeVector();
            MercatorZone startZone = new MercatorZone(propertyId, draft.buildingId, draft.floorId, draft.start);
            MercatorZone endZone = new MercatorZone(propertyId, draft.buildingId, draft.floorId, draft.end);
            if (i == 0) {
                nodes.add(new CppRouteNode(nodeId++, startZone, startEntityId, startName, InstructionType.START, walk(0)));
            } else {
                nodes.add(new CppRouteNode(nodeId++, startZone, -1, "", null, null));
            }
            boolean last = i == drafts.size() - 1;
            nodes.add(new CppRouteNode(nodeId++, endZone, last ? destinationEntityId : -1,
                    last ? destination.getName() : "", draft.endInstruction,
                    walk(CppRouteSegment.pathLength(path, 0, path.get(0)))));
            segments.add(new CppRouteSegment(i, draft.type, propertyId, draft.buildingId, draft.floorId, path, nodes));
        }
        CppRoute route = new CppRoute(startWaypoint, destination, startAtUser, segments);
        route.setAlertDetour(alertIds, walk(metersWithoutDetour));
        return route;
    }

    /**
     * The draft's path: the straight line, or, when it crosses places that active alerts block on
     * the draft's floor (outdoors: the property's own places), the shortest way around them past
     * their corners; the alerts gone around are added to alertIds. A blocked place holding the
     * start or the end is walked through, as is one with no way around it.
     */
    private MercatorVector pathAroundBlockedPlaces(int propertyId, Draft draft, StringVector alertIds) {
        List<MercatorVector> obstacles = new ArrayList<>();
        List<String> crossedAlerts = new ArrayList<>();
        engine.getBlockedPlaces().forEach((alertId, zones) -> {
            for (int[] zone : zones) {
                MercatorVector polygon = blockedPolygon(propertyId, draft, zone);
                if (polygon != null && !Geo.isPointInPolygon(draft.start, polygon) && !Geo.isPointInPolygon(draft.end, polygon)) {
                    obstacles.add(polygon);
                    if (!isClear(draft.start, draft.end, List.of(polygon)) && !crossedAlerts.contains(alertId)) {
                        crossedAlerts.add(alertId);
                    }
                }
            }
        });
        MercatorVector path = new MercatorVector();
        path.add(draft.start);
        path.add(draft.end);
        if (crossedAlerts.isEmpty()) {
            return path;
        }
        List<Mercator> points = new ArrayList<>();
        points.add(draft.start);
        points.add(draft.end);
        for (MercatorVector polygon : obstacles) {
            Mercator centroid = Geo.centroid(polygon);
            for (Mercator corner : polygon) {
                double dx = corner.getX() - centroid.getX();
                double dy = corner.getY() - centroid.getY();
                double length = Math.hypot(dx, dy);
                points.add(new Mercator(corner.getX() + dx / length * DETOUR_MARGIN, corner.getY() + dy / length * DETOUR_MARGIN));
            }
        }
        // Shortest way from the start (0) to the end (1) among the corners, on clear lines only.
        double[] cost = new double[points.size()];
        int[] previous = new int[points.size()];
        boolean[] done = new boolean[points.size()];
        Arrays.fill(cost, Double.MAX_VALUE);
        Arrays.fill(previous, -1);
        cost[0] = 0;
        for (int next = 0; next >= 0 && next != 1; ) {
            done[next] = true;
            for (int j = 0; j < points.size(); j++) {
                double viaNext = cost[next] + Geo.groundDistance(points.get(next), points.get(j));
                if (!done[j] && viaNext < cost[j] && isClear(points.get(next), points.get(j), obstacles)) {
                    cost[j] = viaNext;
                    previous[j] = next;
                }
            }
            next = -1;
            for (int j = 0; j < points.size(); j++) {
                if (!done[j] && cost[j] < Double.MAX_VALUE && (next < 0 || cost[j] < cost[next])) {
                    next = j;
                }
            }
        }
        if (previous[1] < 0) {
            return path;
        }
        path.subList(0, 1).clear();
        for (int j = previous[1]; j >= 0; j = previous[j]) {
            path.add(0, points.get(j));
        }
        for (String alertId : crossedAlerts) {
            if (!alertIds.contains(alertId)) {
                alertIds.add(alertId);
            }
        }
        return path;
    }

    /** The outline of a blocked place {pid, bid, fid, eid} on the draft's floor; null elsewhere. */
    private MercatorVector blockedPolygon(int propertyId, Draft draft, int[] zone) {
        if (zone[0] != propertyId || (draft.buildingId > 0 ? zone[1] != draft.buildingId || zone[2] != draft.floorId : zone[1] > 0)) {
            return null;
        }
        CppEntity entity;
        if (zone[1] > 0) {
            CppBuildingData data = engine.getMapDataManager().loadBuildingData(zone[1], false);
            entity = data != null ? data.getEntity(zone[3]) : null;
        } else {
            CppPropertyData data = engine.getMapDataManager().getCachedPropertyData(propertyId);
            entity = data != null ? data.getEntity(zone[3]) : null;
        }
        return entity != null && entity.getGeometryType() == Common.GeometryType.POLYGON && entity.getGeometry().size() > 2
                ? entity.getGeometry() : null;
    }

    /** Whether the line a-b keeps out of every polygon. */
    private static boolean isClear(IPoint a, IPoint b, List<MercatorVector> polygons) {
        Mercator middle = new Mercator((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2);
        for (MercatorVector polygon : polygons) {
            if (Geo.crossing(a, b, polygon, true) != null || Geo.isPointInPolygon(middle, polygon)) {
                return false;
            }
        }
        return true;
    }

    /**
     * From a to b in one building: on one floor, or with a floor change halfway between two
     * floors.
     */
    private void addWithinBuilding(List<Draft> drafts, MercatorZone a, MercatorZone b, InstructionType endInstruction,
                                   CppRouteOptions options) {
        RouteSegmentType inBuilding = RouteSegmentType.ROUTE_WITHIN_BUILDING;
        if (a.getFloorId() == b.getFloorId()) {
            drafts.add(new Draft(inBuilding, a.getBuildingId(), a.getFloorId(), a, b, endInstruction));
        } else {
            Mercator middle = new Mercator((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2);
            drafts.add(new Draft(inBuilding, a.getBuildingId(), a.getFloorId(), a, middle, floorChange(a, b, options)));
            drafts.add(new Draft(inBuilding, b.getBuildingId(), b.getFloorId(), middle, b, endInstruction));
        }
    }

    /**
     * The point where a route leaves or enters the zone's building: on the building's default
     * (entrance) floor.
     */
    private MercatorZone atDoorFloor(MercatorZone zone, IPoint door) {
        CppBuildingInfo info = engine.getMapDataManager().getBuildingInfo(zone.getBuildingId());
        int floorId = info != null ? info.getDefaultFloorId() : zone.getFloorId();
        return new MercatorZone(zone.getPropertyId(), zone.getBuildingId(), floorId, door.getX(), door.getY());
    }

    private MercatorVector outline(int buildingId) {
        CppBuildingInfo info = engine.getMapDataManager().getBuildingInfo(buildingId);
        return info != null ? info.getBoundary().getBoundary() : new MercatorVector();
    }

    private InstructionType floorChange(IZone from, IZone to, CppRouteOptions options) {
        MapDataManager mapData = engine.getMapDataManager();
        CppFloorInfo fromFloor = mapData.getFloorInfo(from.getFloorId());
        CppFloorInfo toFloor = mapData.getFloorInfo(to.getFloorId());
        boolean up = fromFloor != null && toFloor != null && toFloor.getFloorNumber() > fromFloor.getFloorNumber();
        if (!options.getAccessibility() && options.getIncludeStairs()) {
            return up ? InstructionType.STAIRS_UP : InstructionType.STAIRS_DOWN;
        }
        if (!options.getAccessibility() && options.getIncludeEscalators()) {
            return up ? InstructionType.ESCALATOR_UP : InstructionType.ESCALATOR_DOWN;
        }
        return up ? InstructionType.ELEVATOR_UP : InstructionType.ELEVATOR_DOWN;
    }

    // endregion

    // region navigation

    private static final class Navigation {
        final CppRoute route;
        final NavigationStatusCallback callback;
        int segmentIndex;
        /** Engine thread: status and first instruction sent; positions count from then on. */
        boolean announced;

        Navigation(CppRoute route, NavigationStatusCallback callback) {
            this.route = route;
            this.callback = callback;
        }
    }

    /**
     * Follows the user along the route: status and the first instruction at once, then progress,
     * reached segments, the key point ahead once one is passed, and arrival (which ends
     * navigation) as positions come in. Callbacks run on the engine thread.
     */
    public void startNavigationMode(CppRoute route, NavigationStatusCallback callback) {
        Navigation started = new Navigation(route, callback);
        navigation = started;
        engine.runOnEngineThread(() -> {
            if (navigation != started) {
                return;
            }
            callback.onRoutingStatus(true, route);
            callback.onRouteInstruction(route.getStartRouteNode(), keyPointEnding(route, 0));
            started.announced = true;
            Position last = engine.getLastPosition();
            if (last != null) {
                onPosition(last);
            }
        });
    }

    /** Ends navigation without further callbacks. */
    public void stopNavigationMode() {
        navigation = null;
    }

    private static CppRouteNode keyPointEnding(CppRoute route, int segmentIndex) {
        if (segmentIndex >= route.getSegments().size()) {
            return null;
        }
        CppRouteNodeVector nodes = route.getSegments().get(segmentIndex).getRouteNodes();
        return nodes.get(nodes.size() - 1);
    }

    /** Engine thread: a new position while navigating. */
    void onPosition(Position position) {
        Navigation nav = navigation;
        if (nav == null || !nav.announced) {
            return;
        }
        CppRoute route = nav.route;
        CppRouteSegmentVector segments = route.getSegments();
        int bestSegment = nav.segmentIndex;
        int bestEdge = 0;
        Mercator bestPoint = null;
        double bestCost = Double.MAX_VALUE;
        for (int s = nav.segmentIndex; s < segments.size(); s++) {
            CppRouteSegment segment = segments.get(s);
            boolean sameZone = segment.getSegmentType() == RouteSegmentType.ROUTE_WITHIN_PROPERTY
                    ? position.getBuildingId() <= 0
                    : segment.getBuildingId() == position.getBuildingId() && segment.getFloorId() == position.getFloorId();
            MercatorVector path = segment.getPath();
            for (int i = 0; i < path.size() - 1; i++) {
                Mercator point = Geo.nearestOnSegment(position, path.get(i), path.get(i + 1));
                double cost = Geo.groundDistance(position, point) + (sameZone ? 0 : OTHER_ZONE_PENALTY_METERS);
                if (cost < bestCost) {
                    bestCost = cost;
                    bestSegment = s;
                    bestEdge = i;
                    bestPoint = point;
                }
            }
        }
        if (bestPoint == null) {
            return;
        }
        for (int s = nav.segmentIndex; s < bestSegment; s++) {
            nav.callback.onRouteInstruction(keyPointEnding(route, s + 1), keyPointEnding(route, s + 2));
        }
        if (bestSegment > nav.segmentIndex) {
            nav.segmentIndex = bestSegment;
            nav.callback.onRouteSegmentReached(route, bestSegment);
        }
        double toNextKeyPoint = CppRouteSegment.pathLength(segments.get(bestSegment).getPath(), bestEdge, bestPoint);
        double toEnd = toNextKeyPoint;
        for (int s = bestSegment + 1; s < segments.size(); s++) {
            toEnd += segments.get(s).getDistanceTime().getDistanceMeters();
        }
        nav.callback.onUserProgressAlongRoute(new CppRouteUserProgress(route, bestSegment, bestEdge, bestPoint,
                walk(toNextKeyPoint), walk(toEnd)));
        if (bestSegment == segments.size() - 1 && toEnd <= ARRIVAL_RADIUS_METERS && navigation == nav) {
            navigation = null;
            nav.callback.onRouteInstruction(route.getDestinationRouteNode(), null);
            nav.callback.onDestinationReached(route.getDestinationWaypoint());
        }
    }

    // endregion
}
