package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppEntityZoneDistance;

/**
 * An entity near the user, as the engine lists them for assisted positioning.
 */
public class EntityZoneDistance {
    private final CppEntityZoneDistance cppEntityZoneDistance;

    public EntityZoneDistance(CppEntityZoneDistance cppEntityZoneDistance) {
        this.cppEntityZoneDistance = cppEntityZoneDistance;
    }

    public EntityZone getEntityZone() {
        return cppEntityZoneDistance.getEntityZone() != null ? new EntityZone(cppEntityZoneDistance.getEntityZone()) : null;
    }
}
