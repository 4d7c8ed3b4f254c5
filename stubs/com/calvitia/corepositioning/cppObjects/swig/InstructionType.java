// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** What to do at a route node. */
public enum InstructionType {
    START, ELEVATOR_UP, ELEVATOR_DOWN, STAIRS_UP, STAIRS_DOWN, ESCALATOR_UP, ESCALATOR_DOWN, ENTER_BUILDING, EXIT_BUILDING, DESTINATION
}
