/*
 * Passes each LocationManager update unchanged to the caller's Listener; provider status, enable
 * and disable events are ignored.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class PlatformLocationListener implements LocationListener {
    final FusedGpsLocationManager manager;
    final FusedGpsLocationManager.Listener listener;

    PlatformLocationListener(FusedGpsLocationManager manager, FusedGpsLocationManager.Listener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Runs on the main thread, because requestPlatformUpdates registers this listener with the
        // main looper.
        listener.onNewLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

}
