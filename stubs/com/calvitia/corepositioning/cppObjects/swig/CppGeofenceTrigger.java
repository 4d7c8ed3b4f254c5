// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** A circular geofence: an id, a centre in a zone and a radius in metres on the ground. */
public class CppGeofenceTrigger {
    private final String geofenceId;
    private final MercatorZone center;
    private final double radiusMeters;

    public CppGeofenceTrigger(String geofenceId, MercatorZone center, double radiusMeters) {
        this.geofenceId = geofenceId;
        this.center = center;
        this.radiusMeters = radiusMeters;
    }

    public String getGeofenceId() {
        return geofenceId;
    }

    public MercatorZone getCenter() {
        return center;
    }

    public double getRadiusMeters() {
        return radiusMeters;
    }
}
