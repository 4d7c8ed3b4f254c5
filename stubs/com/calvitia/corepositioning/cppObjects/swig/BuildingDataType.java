// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** Building data item types the engine reads (the project's BuildingDataTable uses the same numbers). */
public enum BuildingDataType {
    /** A building's floors and entities (JSON, see README). */
    BUILDING_INDOOR_DATA(900);

    private final int value;

    BuildingDataType(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
