// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** An entity zone and its distance from the user in metres on the ground. */
public class CppEntityZoneDistance {
    private final CppEntityZone entityZone;
    private final double distanceMeters;

    public CppEntityZoneDistance(CppEntityZone entityZone, double distanceMeters) {
        this.entityZone = entityZone;
        this.distanceMeters = distanceMeters;
    }

    public CppEntityZone getEntityZone() {
        return entityZone;
    }

    public double getDistanceMeters() {
        return distanceMeters;
    }
}
