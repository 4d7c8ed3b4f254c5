// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

/** A geofence added with addGeofence(s) was entered or left. */
public interface GeofenceCallback {
    void onGeofenceEvent(int propertyId, String geofenceId, boolean entered);
}
