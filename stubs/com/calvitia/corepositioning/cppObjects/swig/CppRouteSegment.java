// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** A part of a route within one zone: outdoors in a property, or on one floor of a building. */
public class CppRouteSegment {
    private final int index;
    private final RouteSegmentType segmentType;
    private final int propertyId;
    private final int buildingId;
    private final int floorId;
    private final MercatorVector path;
    private final CppRouteNodeVector routeNodes;
    private final DistanceTime distanceTime;

    CppRouteSegment(int index, RouteSegmentType segmentType, int propertyId, int buildingId, int floorId,
                    MercatorVector path, CppRouteNodeVector routeNodes) {
        this.index = index;
        this.segmentType = segmentType;
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.path = path;
        this.routeNodes = routeNodes;
        this.distanceTime = CppRoutingManager.walk(pathLength(path, 0, path.get(0)));
    }

    /** Position of this segment in its route. */
    public int getIndex() {
        return index;
    }

    public RouteSegmentType getSegmentType() {
        return segmentType;
    }

    public int getPropertyId() {
        return propertyId;
    }

    /** -1 for ROUTE_WITHIN_PROPERTY segments. */
    public int getBuildingId() {
        return buildingId;
    }

    /** -1 for ROUTE_WITHIN_PROPERTY segments. */
    public int getFloorId() {
        return floorId;
    }

    public MercatorVector getPath() {
        return path;
    }

    public CppRouteNodeVector getRouteNodes() {
        return routeNodes;
    }

    /** The walk along the whole segment. */
    public DistanceTime getDistanceTime() {
        return distanceTime;
    }

    /** The part of the path the user has walked, by the progress given. */
    public MercatorVector getVisitedPath(CppRouteUserProgress progress) {
        MercatorVector visited = new MercatorVector();
        if (progress == null || progress.getSegmentIndex() < index) {
            return visited;
        }
        if (progress.getSegmentIndex() > index) {
            visited.addAll(path);
            return visited;
        }
        visited.addAll(path.subList(0, progress.getPathIndex() + 1));
        visited.add(progress.getProjectedPoint());
        return visited;
    }

    /** The part of the path still ahead of the user, by the progress given. */
    public MercatorVector getUpcomingPath(CppRouteUserProgress progress) {
        MercatorVector upcoming = new MercatorVector();
        if (progress == null || progress.getSegmentIndex() < index) {
            upcoming.addAll(path);
            return upcoming;
        }
        if (progress.getSegmentIndex() > index) {
            return upcoming;
        }
        upcoming.add(progress.getProjectedPoint());
        upcoming.addAll(path.subList(progress.getPathIndex() + 1, path.size()));
        return upcoming;
    }

    /** Ground metres from point (lying on edge pathIndex) to the end of the path. */
    static double pathLength(MercatorVector path, int pathIndex, IPoint point) {
        double length = 0;
        IPoint previous = point;
        for (int i = pathIndex + 1; i < path.size(); i++) {
            length += Geo.groundDistance(previous, path.get(i));
            previous = path.get(i);
        }
        return length;
    }
}
