package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppFloorInfo;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteNode;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteSegment;
import com.calvitia.corepositioning.cppObjects.swig.MapDataManager;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.corepositioning.cppObjects.swig.RouteSegmentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A part of a route within one zone: outdoors in a property (building and floor -1), or on one
 * floor of a building.
 */
public class RouteSegment {
    private final CppRouteSegment cppRouteSegment;
    private final List<RouteNode> routeNodes = new ArrayList<>();

    RouteSegment(Route route, CppRouteSegment cppRouteSegment) {
        this.cppRouteSegment = cppRouteSegment;
        for (CppRouteNode cppNode : cppRouteSegment.getRouteNodes()) {
            routeNodes.add(new RouteNode(route, cppNode));
        }
    }

    public int getPropertyId() {
        return cppRouteSegment.getPropertyId();
    }

    public int getBuildingId() {
        return cppRouteSegment.getBuildingId();
    }

    public int getFloorId() {
        return cppRouteSegment.getFloorId();
    }

    public RouteSegmentType getSegmentType() {
        return cppRouteSegment.getSegmentType();
    }

    public MercatorVector getPath() {
        return cppRouteSegment.getPath();
    }

    /**
     * The part of the path the user has walked, by the progress given.
     */
    public MercatorVector getVisitedPath(RouteUserProgress progress) {
        return cppRouteSegment.getVisitedPath(progress != null ? progress.getCppRouteUserProgress() : null);
    }

    /**
     * The part of the path still ahead of the user, by the progress given.
     */
    public MercatorVector getUpcomingPath(RouteUserProgress progress) {
        return cppRouteSegment.getUpcomingPath(progress != null ? progress.getCppRouteUserProgress() : null);
    }

    public List<RouteNode> getRouteNodes() {
        return Collections.unmodifiableList(routeNodes);
    }

    /**
     * The walk to each key point of the segment from the key point before it, by node id.
     */
    public Map<Integer, DistanceTime> getKeyPointDistanceTimes() {
        Map<Integer, DistanceTime> distanceTimes = new LinkedHashMap<>();
        for (RouteNode node : routeNodes) {
            DistanceTime distanceTime = node.getDistanceTime();
            if (node.isKeyPoint() && distanceTime != null) {
                distanceTimes.put(node.getNodeId(), distanceTime);
            }
        }
        return distanceTimes;
    }

    /**
     * Null when the node is no key point of this segment.
     */
    public DistanceTime getDistanceTimeByKeyPointNodeId(int nodeId) {
        return getKeyPointDistanceTimes().get(nodeId);
    }

    /**
     * The floor's short name (its number when it has none); "" outdoors.
     */
    public String getFloorNumber() {
        if (getFloorId() < 0) {
            return "";
        }
        CppFloorInfo floorInfo = MapDataManager.getInstance().getFloorInfo(getFloorId());
        if (floorInfo == null) {
            return "";
        }
        String shortName = floorInfo.getShortName();
        return shortName != null && !shortName.isEmpty() ? shortName : String.valueOf(floorInfo.getFloorNumber());
    }
}
