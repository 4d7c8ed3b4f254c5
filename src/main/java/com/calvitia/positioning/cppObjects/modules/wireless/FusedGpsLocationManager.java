/*
 * Supplies locations to Listener callers through FusedLocationProviderClient, with LocationManager
 * as a fallback. One-shot lookups ask for the current location and, when that yields null or
 * fails, fall back to the last known location. Continuous updates register a FusedLocationCallback
 * per listener; when fused reports no location or unavailability, that callback calls
 * requestPlatformUpdates, which moves the listener to LocationManager updates. Two maps keyed by
 * the caller's listener track fused callbacks and platform listeners so removeUpdates and stopAll
 * can unregister both kinds.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static com.google.android.gms.location.LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
import static com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FusedGpsLocationManager {

    /**
     * 10 seconds, or 10000 ms; used as both the fused update interval and the LocationManager
     * minimum time.
     */
    static final long MIN_UPDATE_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(10);
    private static boolean simulateLocation = false;
    /**
     * Platform listeners created by requestPlatformUpdates, keyed by the caller's Listener.
     */
    final HashMap<Listener, LocationListener> platformListeners = new HashMap<>();
    private final FusedLocationProviderClient fusedClient;
    private final HashMap<Listener, LocationCallback> fusedCallbacks = new HashMap<>();
    /**
     * Null-checked before each use.
     */
    final LocationManager locationManager;

    public FusedGpsLocationManager(Context context) {

        fusedClient = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }


    @SuppressLint("MissingPermission")
    public void oneShotLocation(final Listener listener, boolean highAccuracy) {

        // The LocationManager path runs only when fusedClient is null.
        if (fusedClient != null) {
            int prio = highAccuracy ? PRIORITY_HIGH_ACCURACY : PRIORITY_BALANCED_POWER_ACCURACY;
            // Priority follows highAccuracy, and the null cancellation token means the request
            // cannot be cancelled from here.
            Task<Location> cLoc = fusedClient.getCurrentLocation(prio, null);
            cLoc.addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    deliverFusedLocation(listener, location);
                }
            });
            cLoc.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    onFusedFailure(listener, e);
                }
            });
        } else if (locationManager != null) {
            // highAccuracy selects the GPS provider; otherwise the network provider is used.
            String prov = highAccuracy ? GPS_PROVIDER : NETWORK_PROVIDER;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and later, the result runs directly on the delivering thread and a
                // null location falls back to the last known one; older versions pass results
                // straight to the listener with no null fallback, on the calling thread's looper.
                locationManager.getCurrentLocation(prov, null, Runnable::run, location -> deliverPlatformLocation(listener, location));
            } else locationManager.requestSingleUpdate(prov, listener::onNewLocation, null);
        }
    }

    private void deliverFusedLocation(final Listener listener, Location loc) {
        // A null current location triggers a last-location lookup, which may itself return null.
        if (loc == null) {
            oneShotLastLocation(listener);
            return;
        }
        listener.onNewLocation(loc);
    }

    @SuppressLint("MissingPermission")
    private void onFusedFailure(final Listener listener, Exception e) {
        oneShotLastLocation(listener);
    }

    private void deliverPlatformLocation(final Listener listener, Location loc) {
        if (loc == null) {
            oneShotLastLocation(listener);
            return;
        }
        listener.onNewLocation(loc);
    }

    /**
     * The listener may receive null, also when the fused task fails.
     */
    @SuppressLint("MissingPermission")
    public void oneShotLastLocation(Listener listener) {
        // On the fused path, null is passed when no location is cached or the task fails; on the
        // platform path only the GPS provider's last known location is read.
        if (fusedClient != null) {
            Task<Location> task = fusedClient.getLastLocation();
            task.addOnSuccessListener(listener::onNewLocation);
            task.addOnFailureListener(e -> listener.onNewLocation(null));
        } else if (locationManager != null) {
            listener.onNewLocation(locationManager.getLastKnownLocation(GPS_PROVIDER));
        }
    }

    @SuppressLint({"MissingPermission"})
    public void requestUpdates(final Listener listener) {
        // The fused client is used without a null check, so this method depends on it being
        // present.
        Context context = fusedClient.getApplicationContext();

        // An entry in either map counts as a running request, so calling again with the same
        // listener, even after a switch to platform updates, adds nothing.
        boolean isRequestRunning = platformListeners.get(listener) != null || fusedCallbacks.get(listener) != null;
        if (!isRequestRunning) {
            final Listener listener1 = new Listener() {
                @Override
                public void onNewLocation(Location location) {
                    if (simulateLocation) {
                        String currentBuild = "release";
                        if (currentBuild.toLowerCase().contains("release")) {
                            //just making sure that simulated locations will not be delivered
                            //on release build.
                            simulateLocation = false;
                        } else {

                            Random r = new Random();
                            int coord = r.nextInt(5);

                            //for testing purposes simulate a slight movement in location
                            double[] lats = {43.59395, 43.593951, 43.593952, 43.593953, 43.593954};
                            double[] lons = {-79.642161, -79.642162, -79.642163, -79.642164, -79.642165};

                            location.setLatitude(lats[coord]);
                            location.setLongitude(lons[coord]);
                        }
                    }
                    listener.onNewLocation(location);
                }
            };
            // High accuracy, one update per 10 seconds.
            final LocationRequest request = LocationRequest.create()
                    .setPriority(PRIORITY_HIGH_ACCURACY)
                    .setInterval(MIN_UPDATE_INTERVAL_MILLIS);


            // The callback holds the caller's listener, so fused results go directly to it and
            // fallbacks are keyed to the same listener.
            FusedLocationCallback fusedCallback = new FusedLocationCallback(this, context, listener);
            // Updates are delivered on the main thread.
            fusedClient.requestLocationUpdates(request, fusedCallback, Looper.getMainLooper());
            // The key is the caller's listener, so removeUpdates can find it.
            fusedCallbacks.put(listener, fusedCallback);
        }
    }

    /**
     * Both maps are checked, so this removes the listener whichever source it is on; an unknown
     * listener is a no-op.
     */
    public void removeUpdates(Listener listener) {
        if (fusedClient != null) {
            LocationCallback callback = fusedCallbacks.get(listener);
            if (callback != null) {
                fusedClient.removeLocationUpdates(callback);
                fusedCallbacks.remove(listener);
            }
        }
        if (locationManager != null) {
            LocationListener loco = platformListeners.get(listener);
            if (loco != null) {
                locationManager.removeUpdates(loco);
                platformListeners.remove(listener);
            }
        }
    }

    public void stopAll() {

        if (fusedClient != null) {

            // Each fused callback and platform listener is unregistered before its map is cleared,
            // leaving nothing running.
            for (LocationCallback callback : fusedCallbacks.values()) {
                fusedClient.removeLocationUpdates(callback);
            }
            fusedCallbacks.clear();
        }

        if (locationManager != null) {
            for (LocationListener loco : platformListeners.values()) {
                locationManager.removeUpdates(loco);
            }
            platformListeners.clear();
        }
    }

    /**
     * Called by FusedLocationCallback when fused yields nothing; without fine or coarse permission
     * it does nothing, and the fused request stays in place.
     */
    void requestPlatformUpdates(final Context context, final Listener listener) {
        final LocationListener platformListener = new PlatformLocationListener(this, listener);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // LocationManager picks a provider that meets fine accuracy; updates need at least 10
            // s and 1 m between them.
            Criteria cri = new Criteria();
            cri.setAccuracy(Criteria.ACCURACY_FINE);
            // Removing first unregisters the listener's fused callback and any earlier platform
            // listener, so the listener is not served twice.
            removeUpdates(listener);
            locationManager.requestLocationUpdates(MIN_UPDATE_INTERVAL_MILLIS, 1f, cri, platformListener, Looper.getMainLooper());
            platformListeners.put(listener, platformListener);
        }
    }

    /**
     * Receives each location; one-shot paths may pass null.
     */
    public interface Listener {
        void onNewLocation(Location location);
    }
}
