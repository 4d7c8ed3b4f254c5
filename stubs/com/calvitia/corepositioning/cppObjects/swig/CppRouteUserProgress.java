// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** Where the user is along a route under navigation. */
public class CppRouteUserProgress {
    private final CppRoute route;
    private final int segmentIndex;
    private final int pathIndex;
    private final Mercator projectedPoint;
    private final DistanceTime distanceTimeToNextKeyPoint;
    private final DistanceTime distanceTimeToEndOfRoute;

    CppRouteUserProgress(CppRoute route, int segmentIndex, int pathIndex, Mercator projectedPoint,
                         DistanceTime distanceTimeToNextKeyPoint, DistanceTime distanceTimeToEndOfRoute) {
        this.route = route;
        this.segmentIndex = segmentIndex;
        this.pathIndex = pathIndex;
        this.projectedPoint = projectedPoint;
        this.distanceTimeToNextKeyPoint = distanceTimeToNextKeyPoint;
        this.distanceTimeToEndOfRoute = distanceTimeToEndOfRoute;
    }

    public CppRoute getRoute() {
        return route;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public CppRouteSegment getCurrentSegment() {
        return route.getSegments().get(segmentIndex);
    }

    /** The user is on the edge from path vertex pathIndex to the next one of the current segment. */
    public int getPathIndex() {
        return pathIndex;
    }

    /** The user's position moved onto the path. */
    public Mercator getProjectedPoint() {
        return projectedPoint;
    }

    /** To the key point ending the current segment. */
    public DistanceTime getDistanceTimeToNextKeyPoint() {
        return distanceTimeToNextKeyPoint;
    }

    public DistanceTime getDistanceTimeToEndOfRoute() {
        return distanceTimeToEndOfRoute;
    }

    /** The key point ending the current segment. */
    public CppRouteNode getNextKeyPoint() {
        CppRouteNodeVector nodes = getCurrentSegment().getRouteNodes();
        return nodes.get(nodes.size() - 1);
    }
}
