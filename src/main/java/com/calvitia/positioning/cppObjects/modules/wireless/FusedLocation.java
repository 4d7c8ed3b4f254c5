package com.calvitia.positioning.cppObjects.modules.wireless;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.calvitia.positioning.R;

import java.util.Calendar;

/**
 * Wraps the Google Play services fused location API with three entry points: a fixed number of
 * updates (getCurrentLocation), a stored fix accepted by age and accuracy (getLastKnownLocation),
 * and a one-shot request on a separate polled client (getLocationOneShot).
 */
public class FusedLocation implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{
    /*
     * Callback fired once the requested number of updates have been received
     */
    public Callback             mCallback                   = null;

    /*
     * Update frequency in milliseconds
     */
    public static final long    UPDATE_INTERVAL_IN_MILLISECONDS = 1 * 1000;

    /*
     * The fastest update frequency, in milliseconds
     */
    public static final long    FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 500;

    /*
     * Constant to identify log entries
     */
    public static final String  TAG = "FusedLocation";

    /*
     * Google api client used for location updates
     */
    private GoogleApiClient     googleApiClient             = null;

    /*
     * The Location Request
     */
    protected LocationRequest   mLocationRequest;

    /*
     * Last best location
     */
    private Location            lastLocation                = null;

    /*
     * Context used for location services and dialogs
     */
    private Context             context;

    /*
     * Location accuracy priority to use
     */
    private int                 priority                    = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

    /*
     * If this operation is currently running
     */
    private boolean             inProgress                  = false;

    /*
     * Number of location updates received
     */
    private int                 updateCount                 = 0;

    /*
     * The age of the last location to require that we ask google for an updated location rather than use stored one
     */
    private long                maxLocationAgeMs            = 1000 * 5;

    /*
     * The maximum accuracy required to get a stored location and not request one
      */
    private float               maxAccuracy                 = 50.0f;

    /*
     * Number of updates required before callback is fired
     */
    private int                 requiredUpdates             = 1;

    /*
     * Setting this to true means that the before requesting fast google update it will try to get a last location from google and will return it if fresh enough
     */
    private boolean             fromLastKnown               = false;

    /*
     * Location request used when polling in one shot mode
      */
    LocationRequest             pollRequest                 = null;

    /*
     * Handler for one shot mode polling
     */
    Handler                     handler                     = new Handler();

    /*
     * Location request to use in one shot mode
      */
    LocationRequest             oneShotRequest              = null;

    /*
     * Google api client to use for one shot mode
     */
    GoogleApiClient             oneShotClient               = null;

    int pollCount                                           = 0;

    /*
     * Create a callback interface to return the location result
     */
    public interface Callback {
        void onLocationResult(Location location);
    }

    /**
     * onLocationChanged and onConnected call mCallback without a null check, so a callback must be
     * set before any location can arrive; only onConnectionFailed tolerates null.
     */
    public FusedLocation(Context rContext, Callback callback)
    {
        context = rContext;
        mCallback = callback;
    }

    /**
     * The callback fires after updateCount updates with the most accurate fix seen, not the
     * latest; a count of 1 or less fires on the first update.
     */
    public void getCurrentLocation(int updateCount)
    {
        requiredUpdates = updateCount;

        // Must run before buildGoogleApiClient, because createLocationRequest reads priority.
        updatePriority();
        buildGoogleApiClient();
        fromLastKnown = false;
        inProgress = true;
        // With neither network nor GPS enabled the client is never connected, so the callback
        // gets null at once.
        if (canGetLocation())
        {
            googleApiClient.connect();
        }
        else
        {
            reset();
            mCallback.onLocationResult(null);
        }
    }

    /**
     * requiredUpdates is not set here, so the fallback to live updates keeps the count from the
     * previous getCurrentLocation call, or 1 if there was none.
     */
    public void getLastKnownLocation(long maxAgeMs, float maxAccuracy)
    {
        maxLocationAgeMs = maxAgeMs;
        this.maxAccuracy = maxAccuracy;

        updatePriority();
        buildGoogleApiClient();
        fromLastKnown = true;
        inProgress = true;
        if (canGetLocation())
        {
            googleApiClient.connect();
        }
        else
        {
            reset();
            mCallback.onLocationResult(null);
        }
    }

    /*
     * Requests a single location, polling until the one shot client is connected
     */
    public void getLocationOneShot()
    {
        // Built once and reused on later calls.
        if (oneShotRequest == null)
        {
            oneShotRequest = LocationRequest.create()
                                     .setNumUpdates(1)
                                     .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                     .setInterval(0);
        }

        // The client is created and connected only once; later calls just start polling again.
        if (oneShotClient == null)
        {
            if (!canGetLocation())
            {
                // Passes through onLocationChanged, so a null counts as an update and can be
                // delivered to the callback.
                onLocationChanged(null);
                return;
            }

            oneShotClient = new GoogleApiClient.Builder(context)
                                    .addApi(LocationServices.API)
                                    .build();
            oneShotClient.connect();
        }

        // pollRunnable reposts itself every 100 ms until oneShotClient is connected.
        handler.postDelayed(pollRunnable, 100);
    }

    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient()
    {
        // A new client is built on every request, with this instance registered for connection and
        // location callbacks.
        googleApiClient = new GoogleApiClient.Builder(context)
                                  .addConnectionCallbacks(this)
                                  .addOnConnectionFailedListener(this)
                                  .addApi(LocationServices.API)
                                  .build();

        createLocationRequest();
    }

    /*
     * Set the parameters for the location request
     */
    protected void createLocationRequest()
    {
        // Updates may arrive as often as every 500 ms even though 1000 ms is requested.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(priority);
    }

    /*
     * Requests location updates from the FusedLocationApi.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates()
    {
        try
        {
            // Without location permission the exception is caught and the callback gets null.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
        }
        catch (SecurityException securityException)
        {
            reset();
            mCallback.onLocationResult(null);
        }
    }

    /*
     * Removes location updates from the FusedLocationApi.
     */
    public void stopLocationUpdates()
    {
        if (googleApiClient != null)
        {
            // Updates are removed only from a connected client, but reset still runs so the state
            // is cleared either way.
            if (googleApiClient.isConnected())
            {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        }

        reset();
    }

    /*
     * Runs when a GoogleApiClient object successfully connects to fused location api.
     */
    @Override
    @SuppressLint({"MissingPermission"})
    public void onConnected(Bundle connectionHint)
    {
        if (fromLastKnown)
        {
            //try to get a recent location
            try
            {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            }
            catch (SecurityException securityException)
            {
            }

            long timeDiff = -1;

            if (lastLocation != null)
            {
                // Age in ms is wall-clock time minus fix time. For example, now 10000 and a fix at
                // 7000 give 3000, which is under the default 5000.
                timeDiff = Calendar.getInstance().getTime().getTime() - lastLocation.getTime();  //Age of the stored location
            }

            // The age must be strictly below the limit and the accuracy radius at or below the
            // limit. For example, 3000 ms and 20 m pass against 5000 ms and 50 m.
            if ((lastLocation != null) && (timeDiff < maxLocationAgeMs) && (lastLocation.getAccuracy() <= maxAccuracy)) //it is recent enough and accurate enough so return it
            {
                mCallback.onLocationResult(lastLocation);
                // reset disconnects the client, so no updates are started on this path.
                reset();
            }
            else //we didn't have a fresh enough or accurate enough location so request regular google one
            {
                // The rejected stored fix is dropped, so only live updates are compared.
                lastLocation = null;
                startLocationUpdates();
            }
        }
        else
        {
            startLocationUpdates();
        }
    }

    /*
     * Runs when the connection to Google Api client is suspended
     */
    @Override
    public void onConnectionSuspended(int cause)
    {
        // Reconnecting runs onConnected again, which requests updates again.
        googleApiClient.connect();
    }

    /*
     * Runs when connection to Google Api client can't be established
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        if (mCallback != null)
        {
            mCallback.onLocationResult(null);
        }
    }

    /*
     * Runs when a new location has been found
     */
    @Override
    public void onLocationChanged(Location location)
    {
        // Every call counts, including the null passed from the one-shot paths.
        updateCount++;

        if (lastLocation == null)
        {
            lastLocation = location;//Save the location
        }
        else
        {
            // A smaller accuracy value means a tighter radius; on a tie the newer fix wins.
            if (location != null && location.getAccuracy() <= lastLocation.getAccuracy())
            {
                lastLocation = location;//Save the location if it is more accurate than we have seen
            }
        }

        if (updateCount >= requiredUpdates)//once we have enough updates we can return the result
        {
            // The callback must run before stopLocationUpdates, because reset clears lastLocation
            // and updateCount.
            mCallback.onLocationResult(lastLocation);
            stopLocationUpdates();
        }
        else
        {
            // Only the field changes here; the active mLocationRequest keeps its priority until
            // the next request is built.
            updatePriority();
        }
    }

    /*
     * Returns requested number of locations (so that when you ask for it you know it is a fresh one)
     */
    public Location getLocation(int updateCount)
    {
        // Returns lastLocation only if at least updateCount updates have arrived since the last
        // reset. After the callback has fired, reset has already run, so this returns null.
        if (this.updateCount >= updateCount)
        {
            return lastLocation;
        }
        else
        {
            return null;
        }
    }

    /**
     * Displays an alert dialog with the option to go to Location settings to enable location services.
     */
    public void showSettingsAlert()
    {
        // Showing a dialog needs an Activity context; any other context returns without showing
        // anything.
        if (!(context instanceof Activity))
        {
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getString(R.string.gps_settings));
        alertDialog.setMessage(context.getString(R.string.gps_not_enabled) + " " + context.getString(R.string.app_uses_gps_go_to_settings_menu));
        alertDialog.setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /*
     * Set this instance back to it's initial status
     */
    public void reset()
    {
        updateCount = 0;
        lastLocation = null;
        inProgress = false;
        fromLastKnown = false;

        if (googleApiClient != null)
        {
            googleApiClient.disconnect();
        }
    }

    /*
    * Returns if it is ok to use locations given set up
    * */
    public boolean canGetLocation()
    {
        // Either provider being enabled is enough to try.
        return isNetworkEnabled() || isGPSEnabled();

    }

    /**
     * @return true if the network is enabled and able to be used
     */
    public boolean isNetworkEnabled()
    {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @return true if the gps is enabled and able to be used
     */
    public boolean isGPSEnabled()
    {
        LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    /*
     * Sets the priority to be used based on what type of location the phone has available
     */
    private void updatePriority()
    {
            //check what type of location service we have available
            if (isGPSEnabled())
            {
                // GPS is preferred for the best accuracy; PRIORITY_NO_POWER only receives fixes
                // requested by other apps.
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            }
            else if (isNetworkEnabled())
            {
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            }
            else
            {
                priority = LocationRequest.PRIORITY_NO_POWER;
            }
    }

    /*
     * If the fused location is in the process of getting a location
     */
    public boolean isInProgress()
    {
        return inProgress;
    }

    /*
     * Polls until the one shot client is connected, then requests location updates
     */
    private Runnable pollRunnable = new Runnable()
    {
        @Override
        @SuppressWarnings("MissingPermission")
        public void run()
        {
            // Built once; it asks for a single update, so each registration ends after one fix.
            if (pollRequest == null)
            {
                pollRequest = LocationRequest.create()
                                      .setNumUpdates(1)
                                      .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                      .setInterval(1000)
                                      .setFastestInterval(500);
            }

            //if google isn't connected yet
            if ((oneShotClient == null) || !oneShotClient.isConnected())
            {
                //try again in a sampling period
                pollCount++;

                // There is no retry limit; polling continues until the client connects.
                handler.postDelayed(pollRunnable, 100);
            }
            else //we are connected so determine the location now
            {
                //with permission check
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED )
                {
                    // Looper.myLooper() is the handler's thread here, so results are delivered on
                    // the thread that created this instance.
                    LocationServices.FusedLocationApi.requestLocationUpdates(oneShotClient, pollRequest, new LocationCallback()
                    {
                        @Override
                        public void onLocationResult(LocationResult locationResult)
                        {
                            onLocationChanged(locationResult.getLastLocation());
                        }

                        @Override
                        public void onLocationAvailability(LocationAvailability locationAvailability)
                        {
                        }
                    }, Looper.myLooper());
                }
                else
                {
                    //the application does not have permission so no location can be given.
                    onLocationChanged(null);
                }

                pollCount++;
            }
        }
    };
}
