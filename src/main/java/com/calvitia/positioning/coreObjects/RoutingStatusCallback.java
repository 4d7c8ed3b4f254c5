package com.calvitia.positioning.coreObjects;

import java.util.List;

/**
 * Progress of navigation along a route; called on the main thread.
 */
public interface RoutingStatusCallback {
    /**
     * True when navigation starts on the route.
     */
    void onRoutingStatus(boolean isRoutingActive, Route route);

    /**
     * The user passed (or starts at) the key point current; upcoming is the next key point (null
     * after the last).
     */
    void onRouteInstruction(RouteNode current, RouteNode upcoming);

    void onUserProgressAlongRoute(RouteUserProgress routeUserProgress);

    /**
     * A route the engine made anew on the way.
     */
    void onRouteRecalculation(Route route);

    /**
     * The user reached segment reached; passed are the segments before it, upcoming those after it.
     */
    void onRouteSegmentReached(RouteSegment reached, List<RouteSegment> passed, List<RouteSegment> upcoming);

    /**
     * Navigation ends here.
     */
    void onDestinationReached(Waypoint waypoint);
}
