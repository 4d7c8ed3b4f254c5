package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppRouteUserProgress;

/**
 * Where the user is along a route under navigation.
 */
public class RouteUserProgress {
    private final Route route;
    private final CppRouteUserProgress cppRouteUserProgress;

    RouteUserProgress(Route route, CppRouteUserProgress cppRouteUserProgress) {
        this.route = route;
        this.cppRouteUserProgress = cppRouteUserProgress;
    }

    CppRouteUserProgress getCppRouteUserProgress() {
        return cppRouteUserProgress;
    }

    /**
     * The segment of the route the user is on.
     */
    public RouteSegment getCurrentSegment() {
        return route.getSegments().get(cppRouteUserProgress.getSegmentIndex());
    }

    /**
     * To the key point ending the current segment.
     */
    public DistanceTime getDistanceTimeToNextKeyPoint() {
        return DistanceTime.from(cppRouteUserProgress.getDistanceTimeToNextKeyPoint());
    }

    public DistanceTime getDistanceTimeToEndOfRoute() {
        return DistanceTime.from(cppRouteUserProgress.getDistanceTimeToEndOfRoute());
    }
}
