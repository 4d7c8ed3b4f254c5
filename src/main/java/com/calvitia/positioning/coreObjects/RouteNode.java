package com.calvitia.positioning.coreObjects;

import android.content.Context;

import com.calvitia.corepositioning.cppObjects.swig.CppRouteNode;
import com.calvitia.corepositioning.cppObjects.swig.InstructionType;
import com.calvitia.positioning.R;

/**
 * A point of a route segment. Key points carry an instruction (start, floor change, leaving or
 * entering a building, destination).
 */
public class RouteNode {
    private final Route route;
    private final CppRouteNode cppRouteNode;

    RouteNode(Route route, CppRouteNode cppRouteNode) {
        this.route = route;
        this.cppRouteNode = cppRouteNode;
    }

    /**
     * Unique within the route, counting from 0 along it.
     */
    public int getNodeId() {
        return cppRouteNode.getNodeId();
    }

    public int getPropertyId() {
        return cppRouteNode.getPropertyId();
    }

    public int getBuildingId() {
        return cppRouteNode.getBuildingId();
    }

    public int getFloorId() {
        return cppRouteNode.getFloorId();
    }

    /**
     * The entity at the start or destination node; -1 elsewhere.
     */
    public int getEntityId() {
        return cppRouteNode.getEntityId();
    }

    public boolean isKeyPoint() {
        return cppRouteNode.isKeyPoint();
    }

    /**
     * Key points: the walk from the key point before (zero at the start); null otherwise.
     */
    DistanceTime getDistanceTime() {
        return DistanceTime.from(cppRouteNode.getDistanceTime());
    }

    /**
     * The walk from the user's position to this node; when the user's position is unknown, the
     * walk from the key point before (null for nodes that are no key points).
     */
    public DistanceTime requestEstimate() {
        DistanceTime estimate = route.getRoutingManager().requestEstimate(cppRouteNode.getLocation(), route.getRouteOptions());
        return estimate != null ? estimate : getDistanceTime();
    }

    /**
     * What to do at this node. Nodes that are no key points give an empty text, type null and no
     * icon (drawableResId 0).
     */
    public Instruction getInstruction(Context context) {
        InstructionType type = cppRouteNode.getInstructionType();
        int textResId = textResId(type);
        String text = textResId != 0 ? context.getString(textResId) : "";
        return new Instruction(type, text, drawableResId(type));
    }

    /**
     * The direction arrow: down for the level changes going down, the destination pin at the end,
     * and the up arrow (straight ahead or up a level) for the others.
     */
    private static int drawableResId(InstructionType type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case ELEVATOR_DOWN:
            case STAIRS_DOWN:
            case ESCALATOR_DOWN:
                return R.drawable.ic_instruction_down;
            case DESTINATION:
                return R.drawable.ic_map_destination;
            default:
                return R.drawable.ic_instruction_up;
        }
    }

    private static int textResId(InstructionType type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case START:
                return R.string.instruction_start;
            case ELEVATOR_UP:
                return R.string.instruction_elevator_up;
            case ELEVATOR_DOWN:
                return R.string.instruction_elevator_down;
            case STAIRS_UP:
                return R.string.instruction_stairs_up;
            case STAIRS_DOWN:
                return R.string.instruction_stairs_down;
            case ESCALATOR_UP:
                return R.string.instruction_escalator_up;
            case ESCALATOR_DOWN:
                return R.string.instruction_escalator_down;
            case ENTER_BUILDING:
                return R.string.instruction_enter_building;
            case EXIT_BUILDING:
                return R.string.instruction_exit_building;
            case DESTINATION:
                return R.string.instruction_destination;
            default:
                return 0;
        }
    }

    /**
     * An instruction as shown: its type, text and icon (0 for none).
     */
    public static class Instruction {
        public final InstructionType instructionType;
        public final String text;
        public final int drawableResId;

        public Instruction(InstructionType instructionType, String text, int drawableResId) {
            this.instructionType = instructionType;
            this.text = text;
            this.drawableResId = drawableResId;
        }
    }
}
