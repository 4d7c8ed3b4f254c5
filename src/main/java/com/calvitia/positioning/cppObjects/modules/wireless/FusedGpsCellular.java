/*
 * Delivers fused location results from a GoogleApiClient to two groups of LocationCallback
 * subscribers: continuous updates and one-shot requests. Each group is a LocationState that holds
 * its request, a dispatching callback that passes each result to a copied snapshot of the
 * registered subscribers, and a Handler used for retries. Requests go through tryRequestUpdates,
 * which succeeds only once the client is connected and the group has a subscriber; until then,
 * runnables repost themselves every 100 ms. Without fine location permission, subscribers get a
 * null result instead of updates, and on connect a location settings check is started.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.HashSet;
import java.util.Set;

/**
 * Serves as its own connection listener and settings-result callback for the GoogleApiClient built
 * in connectClient.
 */
public class FusedGpsCellular implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult> {

    //region data members
    private GoogleApiClient apiClient;
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    /**
     * Integer division gives a fastest interval of 500 ms, half the 1000 ms update interval.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
            = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    public static final int REQUEST_CHECK_SETTINGS = 0x20;
    /**
     * Continuous-update group; its subscribers stay registered until they are removed.
     */
    LocationState locationState = new LocationState();
    /**
     * One-shot group; its subscriber set is emptied after each delivered result.
     */
    LocationState oneShotState = new LocationState();
    private Context context;
    //endregion

    //region constructor
    public FusedGpsCellular(final Context context) {

        this.context = context;
        locationState.oneShot = false;
        oneShotState.oneShot = true;

        // connectClient only starts the connection; requests made before it completes are retried
        // until isConnected is true.
        connectClient();

        // The anonymous callback reads the state through this captured local.
        final LocationState state = locationState;
        locationState.callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                // Iterating a copy lets a subscriber register or unregister during dispatch
                // without a ConcurrentModificationException on the HashSet.
                for (LocationCallback callback : new HashSet<>(state.callbacks)) {
                    if (callback != null) {
                        callback.onLocationResult(locationResult);
                    }
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {

                for (LocationCallback callback : new HashSet<>(state.callbacks)) {
                    if (callback != null) {
                        callback.onLocationAvailability(locationAvailability);
                    }
                }
            }
        };


        final LocationState oneShot = oneShotState;
        oneShotState.callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                // The snapshot is taken and the set cleared before dispatch, so each one-shot
                // subscriber gets at most one result, and a callback added during dispatch waits
                // for the next request.
                Set<LocationCallback> pending = new HashSet<>(oneShot.callbacks);
                oneShot.callbacks.clear();
                for (LocationCallback callback : pending) {
                    if (callback != null) {
                        callback.onLocationResult(locationResult);
                    }
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {

                // Availability changes do not clear the one-shot set; only a location result does.
                for (LocationCallback callback : new HashSet<>(oneShot.callbacks)) {
                    if (callback != null) {
                        callback.onLocationAvailability(locationAvailability);
                    }
                }
            }
        };
    }
    //endregion

    public void registerLocationCallback(LocationCallback callback) {
        // Null is ignored, and because the set is a HashSet, registering the same callback twice
        // keeps one entry; registering does not start updates, which needs startLocationUpdates.
        if (callback != null) {
            locationState.callbacks.add(callback);
        }
    }
    public void unRegisterLocationCallback(LocationCallback callback) {
        if (callback != null) {
            locationState.callbacks.remove(callback);
            // Removing the last subscriber stops the fused updates, so a later subscriber needs
            // startLocationUpdates again.
            if (locationState.callbacks.size() == 0) {
                stopLocationUpdates();
            }
        }
    }

    public void getLocationOneShot(LocationCallback callback) {

        // Unlike registerLocationCallback, a null callback is stored here; dispatch skips it.
        oneShotState.callbacks.add(callback);
        // The request is built once and reused: a single high-accuracy update with a zero
        // interval.
        if (oneShotState.request == null) {
            oneShotState.request = LocationRequest.create()
                    .setNumUpdates(1)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(0);
        }
        connectClient();
        // The first attempt runs 100 ms later on the one-shot handler, not inline.
        oneShotState.handler.postDelayed(oneShotRunnable, 100);
    }

    private Runnable oneShotRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 100 ms, with no limit, until the client is connected and the
            // one-shot set is non-empty.
            if (!tryRequestUpdates(oneShotState)) {
                oneShotState.handler.postDelayed(oneShotRunnable, 100);
            }
        }
    };

    public void startLocationUpdates() {
        // Built lazily once: high accuracy, one update per 1000 ms, no faster than one per 500 ms.
        if (locationState.request == null) {
            locationState.request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)
                    .setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        }
        connectClient();
        // When the client is not ready, updatesRunnable retries every 100 ms; retryCount rises on
        // every attempt, whether or not it succeeds.
        if (!tryRequestUpdates(locationState)) {
            locationState.retryCount++;
            locationState.handler.postDelayed(updatesRunnable, 100);
            return;
        }
        locationState.retryCount++;
    }

    private Runnable updatesRunnable = new Runnable() {
        @Override
        public void run() {

            if (!tryRequestUpdates(locationState)) {
                locationState.retryCount++;
                locationState.handler.postDelayed(updatesRunnable, 100);
                return;
            }
            locationState.retryCount++;
        }
    };

    /**
     * Returns false only when updates cannot be requested yet (no subscribers, or no connected
     * client); it returns true even without permission, because subscribers have then already
     * received null.
     */
    private boolean tryRequestUpdates(LocationState state) {
        if (state == null || state.callbacks.size() == 0) {
            return false;
        }

        if (apiClient == null || !apiClient.isConnected()) {
            return false;
        }

        // Only fine location permission is checked; coarse permission alone takes the null-result
        // branch.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Results arrive on the looper of the thread that created this object, since each
            // LocationState's Handler is created with the no-argument constructor.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, state.request, state.callback, state.handler.getLooper());
        } else {
            // A null LocationResult tells each subscriber that no location can be provided.
            for (LocationCallback callback : new HashSet<>(state.callbacks)) {
                if (callback != null) {
                    callback.onLocationResult(null);
                }
            }
            // The one-shot set is cleared so the next getLocationOneShot starts fresh; continuous
            // subscribers stay registered.
            if (state.oneShot) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, state.callback);
                state.callbacks.clear();
            }
        }
        return true;
    }

    public void stopLocationUpdates() {

        // If the client is not connected, nothing is removed and the method returns silently.
        if (apiClient == null || !apiClient.isConnected()) {
            return;
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationState.callback);
    }

    private void connectClient() {

        // Any exception from building or connecting is swallowed; the retry paths then keep seeing
        // an unready client through tryRequestUpdates.
        try {
            if (apiClient == null) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
            if (!apiClient.isConnected()) {
                apiClient.connect();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        // The settings check is built from the one-shot request, and setAlwaysShow asks for the
        // settings dialog to be shown.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(oneShotState.request);

        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(this);
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {

            case LocationSettingsStatusCodes.SUCCESS:
                break;

            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                break;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Per-group state shared between the public methods, the retry runnables and the dispatching
     * callback.
     */
    final static class LocationState {
        private LocationCallback callback;
        private LocationRequest request;
        private boolean oneShot;
        private Set<LocationCallback> callbacks = new HashSet<>();
        /**
         * new Handler() binds to the current thread's Looper, so FusedGpsCellular must be
         * constructed on a thread that has one.
         */
        private Handler handler = new Handler();
        private int retryCount = 0;
    }
}
