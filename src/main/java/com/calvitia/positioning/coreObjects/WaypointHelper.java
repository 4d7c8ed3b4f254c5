package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppEntityZone;
import com.calvitia.corepositioning.cppObjects.swig.CppWaypoint;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;

import java.util.List;

/**
 * Makes waypoints of searchables.
 */
public class WaypointHelper {
    private WaypointHelper() {
    }

    /**
     * A waypoint of the searchable's name and zones; null for a null searchable or one without
     * zones. A zone of no entity (a tag, for example) gets the searchable's location on the same
     * floor, since the engine cannot look it up.
     */
    public static Waypoint from(ISearchable searchable) {
        if (searchable == null || searchable.getEntityZones() == null || searchable.getEntityZones().isEmpty()) {
            return null;
        }
        CppWaypoint cppWaypoint = new CppWaypoint(searchable.getName());
        List<MercatorZone> locations = null;
        for (EntityZone zone : searchable.getEntityZones()) {
            if (zone == null) {
                continue;
            }
            if (zone.getEntityId() >= 0 || zone.cppEntityZone.getLocation() != null) {
                cppWaypoint.addEntityZone(zone.cppEntityZone);
                continue;
            }
            if (locations == null) {
                locations = searchable.getLocations();
            }
            MercatorZone location = locations == null ? null : locations.stream()
                    .filter(l -> l.getPropertyId() == zone.getPropertyId() && l.getBuildingId() == zone.getBuildingId()
                            && l.getFloorId() == zone.getFloorId())
                    .findFirst().orElse(null);
            cppWaypoint.addEntityZone(new CppEntityZone(zone.getPropertyId(), zone.getBuildingId(),
                    zone.getFloorId(), zone.getEntityId(), location));
        }
        return new Waypoint(cppWaypoint);
    }
}
