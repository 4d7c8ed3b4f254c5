// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** One leg of a routing response: from a start to one destination, as segments. */
public class CppRoute {
    private final CppWaypoint startWaypoint;
    private final CppWaypoint destinationWaypoint;
    private final boolean startAtUserLocation;
    private final CppRouteSegmentVector segments;
    private final DistanceTime distanceTime;
    /** The alerts whose blocked places the route goes around. */
    private StringVector alertIds = new StringVector();
    private DistanceTime distanceTimeWithoutDetour;

    CppRoute(CppWaypoint startWaypoint, CppWaypoint destinationWaypoint, boolean startAtUserLocation,
             CppRouteSegmentVector segments) {
        this.startWaypoint = startWaypoint;
        this.destinationWaypoint = destinationWaypoint;
        this.startAtUserLocation = startAtUserLocation;
        this.segments = segments;
        float meters = 0;
        for (CppRouteSegment segment : segments) {
            meters += segment.getDistanceTime().getDistanceMeters();
        }
        this.distanceTime = CppRoutingManager.walk(meters);
    }

    /** Null when the route starts at the user's position. */
    public CppWaypoint getStartWaypoint() {
        return startWaypoint;
    }

    public CppWaypoint getDestinationWaypoint() {
        return destinationWaypoint;
    }

    public boolean isStartAtUserLocation() {
        return startAtUserLocation;
    }

    /** The start waypoint's name; "" when the route starts at the user's position. */
    public String getStartName() {
        return startWaypoint != null ? startWaypoint.getName() : "";
    }

    public String getDestinationName() {
        return destinationWaypoint.getName();
    }

    public CppRouteSegmentVector getSegments() {
        return segments;
    }

    public CppRouteNode getStartRouteNode() {
        return segments.get(0).getRouteNodes().get(0);
    }

    public CppRouteNode getDestinationRouteNode() {
        CppRouteNodeVector nodes = segments.get(segments.size() - 1).getRouteNodes();
        return nodes.get(nodes.size() - 1);
    }

    /** The walk along the whole route. */
    public DistanceTime getDistanceTime() {
        return distanceTime;
    }

    void setAlertDetour(StringVector alertIds, DistanceTime distanceTimeWithoutDetour) {
        this.alertIds = alertIds;
        this.distanceTimeWithoutDetour = distanceTimeWithoutDetour;
    }

    /** Whether the route goes around places that active alerts block. */
    public boolean hasAlertDetour() {
        return !alertIds.isEmpty();
    }

    /** Ids of the alerts whose blocked places the route goes around; empty without a detour. */
    public StringVector getAlertIds() {
        return alertIds;
    }

    /** The walk the route would be straight through the blocked places. */
    public DistanceTime getDistanceTimeWithoutDetour() {
        return distanceTimeWithoutDetour;
    }
}
