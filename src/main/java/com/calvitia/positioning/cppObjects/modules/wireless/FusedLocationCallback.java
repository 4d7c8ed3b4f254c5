/*
 * Passes each fused update's last location to the caller's Listener, and asks the manager to move
 * that listener to LocationManager updates whenever fused returns no location or reports that
 * location is unavailable.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.calvitia.positioning.core.utils.Logger;

final class FusedLocationCallback extends LocationCallback {
    final Context context;
    final FusedGpsLocationManager manager;
    final FusedGpsLocationManager.Listener listener;

    FusedLocationCallback(FusedGpsLocationManager manager, Context context, FusedGpsLocationManager.Listener listener) {
        this.manager = manager;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        Logger.vv("onLocationResult: %s", result);
        Location loc = result.getLastLocation();
        if (loc == null) {
            // requestPlatformUpdates also unregisters this callback from the fused client, if
            // permission is held.
            manager.requestPlatformUpdates(context, listener);
            return;
        }
        listener.onNewLocation(loc);
    }

    @Override
    public void onLocationAvailability(LocationAvailability availability) {
        boolean ok = availability.isLocationAvailable();
        // An available status changes nothing; only unavailability triggers the switch.
        if (!ok) manager.requestPlatformUpdates(context, listener);
    }
}
