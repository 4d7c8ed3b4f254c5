/*
 * Collects a start, destinations and options into one engine request through the Builder, then
 * pairs that request with the Java options; RoutingManager later sends the engine request and
 * hands the Java options to the response.
 */
package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppRouteRequest;

/**
 * What to route: options, a start (unused when the options start at the current location) and
 * the destinations in visiting order. Made with {@link Builder}.
 */
public class RouteRequest {
    private final CppRouteRequest cppRouteRequest;
    private final RouteOptions routeOptions;

    private RouteRequest(CppRouteRequest cppRouteRequest, RouteOptions routeOptions) {
        this.cppRouteRequest = cppRouteRequest;
        this.routeOptions = routeOptions;
    }

    CppRouteRequest getCppRouteRequest() {
        return cppRouteRequest;
    }

    RouteOptions getRouteOptions() {
        return routeOptions;
    }

    /**
     * Null waypoints are left out.
     */
    public static class Builder {
        private final CppRouteRequest cppRouteRequest = new CppRouteRequest();
        private RouteOptions routeOptions = new RouteOptions();

        public Builder setRouteOptions(RouteOptions routeOptions) {
            // A null argument resets to the defaults, so build never converts null options, which
            // would give the engine's defaults instead.
            this.routeOptions = routeOptions != null ? routeOptions : new RouteOptions();
            return this;
        }

        public Builder setStartWaypoint(Waypoint waypoint) {
            cppRouteRequest.setStartWaypoint(waypoint != null ? waypoint.getCppWaypoint() : null);
            return this;
        }

        public Builder addDestinationWaypoint(Waypoint waypoint) {
            if (waypoint != null) {
                // Each call appends, so the order of these calls is the visiting order.
                cppRouteRequest.addDestinationWaypoint(waypoint.getCppWaypoint());
            }
            return this;
        }

        public RouteRequest build() {
            // Options are written only here, so they may be set after the waypoints; every build
            // call reuses and returns the same engine request.
            cppRouteRequest.setRouteOptions(RouteOptions.toCpp(routeOptions));
            return new RouteRequest(cppRouteRequest, routeOptions);
        }
    }
}
