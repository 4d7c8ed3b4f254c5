// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A place to route from or to: a name and one or more entity zones (e.g. the doors of a shop);
 * routing uses the zone nearest to the other end.
 */
public class CppWaypoint {
    private String name = "";
    private final CppEntityZoneVector entityZones = new CppEntityZoneVector();

    public CppWaypoint() {
    }

    public CppWaypoint(String name) {
        setName(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name != null ? name : "";
    }

    public void addEntityZone(CppEntityZone entityZone) {
        entityZones.add(entityZone);
    }

    public CppEntityZoneVector getEntityZones() {
        return entityZones;
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        JsonArray zones = new JsonArray();
        for (CppEntityZone zone : entityZones) {
            JsonObject z = new JsonObject();
            z.addProperty("propertyId", zone.getPropertyId());
            z.addProperty("buildingId", zone.getBuildingId());
            z.addProperty("floorId", zone.getFloorId());
            z.addProperty("entityId", zone.getEntityId());
            zones.add(z);
        }
        json.add("entityZones", zones);
        return json;
    }
}
