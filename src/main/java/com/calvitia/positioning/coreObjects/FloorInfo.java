/*
 * Wraps an engine floor record and reads its ids, number and names from it on each call;
 * BuildingInfo builds these wrappers and sorts them with compareTo for its lowest-first floor
 * list.
 */
package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppFloorInfo;

/**
 * A floor of a building, from the engine. Ordered by floor number (lowest first), then building
 * and floor id.
 */
public class FloorInfo implements Comparable<FloorInfo> {
    private final CppFloorInfo cppFloorInfo;

    public FloorInfo(CppFloorInfo cppFloorInfo) {
        this.cppFloorInfo = cppFloorInfo;
    }

    public int getFloorId() {
        return cppFloorInfo.getFloorId();
    }

    public int getBuildingId() {
        return cppFloorInfo.getBuildingId();
    }

    /**
     * 0 for the ground floor, negative below it.
     */
    public int getFloorNumber() {
        return cppFloorInfo.getFloorNumber();
    }

    public String getShortName() {
        return cppFloorInfo.getShortName();
    }

    public String getLongName() {
        return cppFloorInfo.getLongName();
    }

    @Override
    public int compareTo(FloorInfo other) {
        // Floor number decides first, so -1 sorts before 2; on a tie such as 0 in buildings 3 and
        // 5, the lower building id comes first, then the lower floor id.
        int result = Integer.compare(getFloorNumber(), other.getFloorNumber());
        if (result == 0) {
            result = Integer.compare(getBuildingId(), other.getBuildingId());
        }
        return result != 0 ? result : Integer.compare(getFloorId(), other.getFloorId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FloorInfo)) return false;
        // Equality and hashCode use the floor id alone, ignoring building and floor number.
        return getFloorId() == ((FloorInfo) o).getFloorId();
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(getFloorId());
    }
}
