// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/**
 * What to route: a start waypoint (unused when the options start at the user's position) and the
 * destinations in visiting order.
 */
public class CppRouteRequest {
    private CppWaypoint startWaypoint;
    private final CppWaypointVector destinationWaypoints = new CppWaypointVector();
    private CppRouteOptions routeOptions = new CppRouteOptions();

    public CppRouteRequest() {
    }

    public CppWaypoint getStartWaypoint() {
        return startWaypoint;
    }

    public void setStartWaypoint(CppWaypoint startWaypoint) {
        this.startWaypoint = startWaypoint;
    }

    public void addDestinationWaypoint(CppWaypoint waypoint) {
        destinationWaypoints.add(waypoint);
    }

    public CppWaypointVector getDestinationWaypoints() {
        return destinationWaypoints;
    }

    public CppRouteOptions getRouteOptions() {
        return routeOptions;
    }

    public void setRouteOptions(CppRouteOptions routeOptions) {
        this.routeOptions = routeOptions != null ? routeOptions : new CppRouteOptions();
    }
}
