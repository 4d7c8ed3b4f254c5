package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppEntityZone;
import com.calvitia.corepositioning.cppObjects.swig.CppWaypoint;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A place to route from or to: a name and one or more entity zones; routing uses the zone nearest
 * to the other end.
 */
public class Waypoint {
    private final CppWaypoint cppWaypoint;

    public Waypoint(CppWaypoint cppWaypoint) {
        this.cppWaypoint = cppWaypoint;
    }

    public CppWaypoint getCppWaypoint() {
        return cppWaypoint;
    }

    public String getName() {
        return cppWaypoint.getName();
    }

    /**
     * The building of the first zone; -1 without zones or outdoors.
     */
    public int getBuildingId() {
        return cppWaypoint.getEntityZones().isEmpty() ? -1 : cppWaypoint.getEntityZones().get(0).getBuildingId();
    }

    public Set<EntityZone> getEntityZones() {
        Set<EntityZone> zones = new LinkedHashSet<>();
        for (CppEntityZone zone : cppWaypoint.getEntityZones()) {
            zones.add(new EntityZone(zone));
        }
        return zones;
    }
}
