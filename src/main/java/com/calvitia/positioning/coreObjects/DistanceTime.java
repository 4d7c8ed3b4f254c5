package com.calvitia.positioning.coreObjects;

/**
 * A walk: its distance in metres on the ground and the time it takes in minutes.
 */
public class DistanceTime {
    private final com.calvitia.corepositioning.cppObjects.swig.DistanceTime cppDistanceTime;

    public DistanceTime(com.calvitia.corepositioning.cppObjects.swig.DistanceTime cppDistanceTime) {
        this.cppDistanceTime = cppDistanceTime;
    }

    /**
     * Null for a null engine value.
     */
    static DistanceTime from(com.calvitia.corepositioning.cppObjects.swig.DistanceTime cppDistanceTime) {
        return cppDistanceTime != null ? new DistanceTime(cppDistanceTime) : null;
    }

    public float getDistanceMeters() {
        return cppDistanceTime.getDistanceMeters();
    }

    public float getTimeMinutes() {
        return cppDistanceTime.getTimeMinutes();
    }
}
