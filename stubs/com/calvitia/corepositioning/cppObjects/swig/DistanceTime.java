// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** A walking distance (metres on the ground) and the time it takes (minutes). */
public class DistanceTime {
    private final float distanceMeters;
    private final float timeMinutes;

    public DistanceTime(float distanceMeters, float timeMinutes) {
        this.distanceMeters = distanceMeters;
        this.timeMinutes = timeMinutes;
    }

    public float getDistanceMeters() {
        return distanceMeters;
    }

    public float getTimeMinutes() {
        return timeMinutes;
    }
}
