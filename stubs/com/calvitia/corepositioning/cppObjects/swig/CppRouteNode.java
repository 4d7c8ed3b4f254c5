// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/**
 * A point of a route segment. Key points carry an instruction (start, floor change, leaving or
 * entering a building, destination) and the walk to them from the previous key point.
 */
public class CppRouteNode {
    private final int nodeId;
    private final MercatorZone location;
    private final int entityId;
    private final String name;
    private final InstructionType instructionType;
    private final DistanceTime distanceTime;

    CppRouteNode(int nodeId, MercatorZone location, int entityId, String name,
                 InstructionType instructionType, DistanceTime distanceTime) {
        this.nodeId = nodeId;
        this.location = location;
        this.entityId = entityId;
        this.name = name;
        this.instructionType = instructionType;
        this.distanceTime = distanceTime;
    }

    /** Unique within its route, counting from 0 along it. */
    public int getNodeId() {
        return nodeId;
    }

    public int getPropertyId() {
        return location.getPropertyId();
    }

    public int getBuildingId() {
        return location.getBuildingId();
    }

    public int getFloorId() {
        return location.getFloorId();
    }

    public MercatorZone getLocation() {
        return location;
    }

    /** The entity at the start or destination node; -1 elsewhere. */
    public int getEntityId() {
        return entityId;
    }

    /** The waypoint name at the start or destination node; "" elsewhere. */
    public String getName() {
        return name;
    }

    public boolean isKeyPoint() {
        return instructionType != null;
    }

    /** Null for nodes that are not key points. */
    public InstructionType getInstructionType() {
        return instructionType;
    }

    /** Key points: the walk from the previous key point (zero at the start); null otherwise. */
    public DistanceTime getDistanceTime() {
        return distanceTime;
    }
}
