package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppRoute;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteNode;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One leg of a routing response, from its start to one destination, as segments (each on one
 * floor of a building, or outdoors). Two routes are equal when they wrap the same engine route.
 */
public class Route {
    private final RoutingManager routingManager;
    private final RouteOptions routeOptions;
    private final CppRoute cppRoute;
    private final List<RouteSegment> segments = new ArrayList<>();

    Route(RoutingManager routingManager, RouteOptions routeOptions, CppRoute cppRoute) {
        this.routingManager = routingManager;
        this.routeOptions = routeOptions;
        this.cppRoute = cppRoute;
        for (CppRouteSegment cppSegment : cppRoute.getSegments()) {
            segments.add(new RouteSegment(this, cppSegment));
        }
    }

    CppRoute getCppRoute() {
        return cppRoute;
    }

    RoutingManager getRoutingManager() {
        return routingManager;
    }

    RouteOptions getRouteOptions() {
        return routeOptions;
    }

    public List<RouteSegment> getSegments() {
        return Collections.unmodifiableList(segments);
    }

    /**
     * Null for a route without segments.
     */
    public RouteSegment getStartRouteSegment() {
        return segments.isEmpty() ? null : segments.get(0);
    }

    /**
     * Null for a route without segments.
     */
    public RouteSegment getLastRouteSegment() {
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    /**
     * Null for a route without segments.
     */
    public RouteNode getStartRouteNode() {
        RouteSegment first = getStartRouteSegment();
        return first != null && !first.getRouteNodes().isEmpty() ? first.getRouteNodes().get(0) : null;
    }

    /**
     * Null for a route without segments.
     */
    public RouteNode getDestinationRouteNode() {
        RouteSegment last = getLastRouteSegment();
        if (last == null || last.getRouteNodes().isEmpty()) {
            return null;
        }
        return last.getRouteNodes().get(last.getRouteNodes().size() - 1);
    }

    /**
     * The wrapper of one of this route's engine nodes; null for null.
     */
    RouteNode getRouteNode(CppRouteNode cppRouteNode) {
        if (cppRouteNode == null) {
            return null;
        }
        for (RouteSegment segment : segments) {
            for (RouteNode node : segment.getRouteNodes()) {
                if (node.getNodeId() == cppRouteNode.getNodeId()) {
                    return node;
                }
            }
        }
        return new RouteNode(this, cppRouteNode);
    }

    public boolean isStartAtUserLocation() {
        return cppRoute.isStartAtUserLocation();
    }

    /**
     * The start waypoint's name, else the CMS name of the start entity; "" when the route starts
     * at the user's location.
     */
    public String getStartName() {
        String name = cppRoute.getStartName();
        if ((name == null || name.isEmpty()) && !isStartAtUserLocation()) {
            name = routingManager.getEntityName(getStartRouteNode());
        }
        return name != null ? name : "";
    }

    /**
     * The destination waypoint's name, else the CMS name of the destination entity.
     */
    public String getDestinationName() {
        String name = cppRoute.getDestinationName();
        if (name == null || name.isEmpty()) {
            name = routingManager.getEntityName(getDestinationRouteNode());
        }
        return name != null ? name : "";
    }

    /**
     * The walk along the whole route.
     */
    public DistanceTime requestEstimate() {
        return DistanceTime.from(cppRoute.getDistanceTime());
    }

    public boolean isSuccessful() {
        return !segments.isEmpty();
    }

    /**
     * Whether the engine routed around places that active alerts block.
     */
    public boolean hasAlertDetour() {
        return cppRoute.hasAlertDetour();
    }

    /**
     * The walk without the detour around alerts; null when the route takes none.
     */
    public DistanceTime getDetourDistanceTime() {
        return hasAlertDetour() ? DistanceTime.from(cppRoute.getDistanceTimeWithoutDetour()) : null;
    }

    /**
     * Ids of the alerts whose places the route goes around.
     */
    public List<String> getAlertIds() {
        return new ArrayList<>(cppRoute.getAlertIds());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Route)) return false;
        return cppRoute == ((Route) o).cppRoute;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(cppRoute);
    }
}
