/*
 * Runs the runtime permission flow for location, plus Bluetooth advertise and scan on API 31 and
 * newer, and once it succeeds starts network-provider location updates. processPermissionChecks
 * chooses between proceeding, a disclosure dialog, a rationale dialog and a go-to-settings dialog.
 * The host activity must forward its permission results to onRequestPermissionsResult, which
 * either finishes or loops back into processPermissionChecks. A "permission_fully_denied" flag in
 * the default shared preferences carries the denial state across launches. Each location fix is
 * reverse-geocoded on a background thread into the city and long names returned by the getters, a
 * snackbar tracks whether a provider is on, and updates stop when the activity is destroyed.
 */
package com.calvitia.positioning.util;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.material.snackbar.Snackbar;
import com.calvitia.positioning.R;
import com.calvitia.positioning.util.interfaces.DialogListener;
import com.calvitia.positioning.util.interfaces.OnPermissionsReadyCallback;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PermissionChecks {
    private LocationManager locationManager;
    private LocationListener locationListener;
    AppCompatActivity activity;
    private String cityName;
    private String locationLongName;
    private OnPermissionsReadyCallback callback;

    /**
     * Both codes are final and set from literals, so they are constant expressions usable as
     * switch labels in onRequestPermissionsResult. The retry code marks a request made after a
     * rationale, and a denial of that request is treated as final.
     */
    private final int requestCodeNormal = 103;
    private final int requestCodeRetry = 104;

    public PermissionChecks(AppCompatActivity activity, View root, OnPermissionsReadyCallback callback) {
        this.activity = activity;
        this.callback = callback;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Indefinite snackbar that offers the system location settings; the listener shows it when
        // a provider is disabled and hides it when one is enabled.
        final Snackbar snackbar = Snackbar.make(root, activity.getString(R.string.request_location), Snackbar.LENGTH_INDEFINITE).setAction(activity.getString(R.string.enable),
                view -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(intent);
                });
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull final Location location) {
                // A new Geocoder and single-thread executor per fix keep the lookup off the
                // callback thread; shutdown lets the queued task finish and then ends the thread.
                final Geocoder geocoder = new Geocoder(activity.getApplicationContext(), Locale.getDefault());
                final ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> resolveAddress(geocoder, location));
                executor.shutdown();
            }

            // Asks for at most one address. When one is found, the long name joins locality, admin
            // area and country with ", ", and string concatenation writes any null part as the
            // text "null". An empty result or an IOException leaves the previous names unchanged.
            private void resolveAddress(Geocoder geocoder, Location location) {
                try {
                    List<Address> addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        cityName = addresses.get(0).getLocality();
                        locationLongName = addresses.get(0).getLocality() + ", "
                                + addresses.get(0).getAdminArea() + ", "
                                + addresses.get(0).getCountryName();
                    }
                } catch (IOException e) {
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {
                snackbar.dismiss();
            }

            @Override
            public void onProviderDisabled(String provider) {
                snackbar.show();
            }
        };
        // Removing updates on ON_DESTROY stops the listener, which refers to the activity, from
        // receiving fixes after the activity is gone.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                locationManager.removeUpdates(locationListener);
            }
        });
    }

    /**
     * Reports whether the GPS provider is switched on in system settings; no runtime permission is
     * checked.
     */
    public boolean hasLocationGPSPermission() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Typical sequence: on the first call no rationale is due, so the disclosure dialog requests
     * with the normal code. A denial loops back here, the rationale is now due, and its OK
     * requests with the retry code. A second denial sets the fully-denied flag, and the next pass
     * only offers the app settings screen. Granting at any step clears the flag.
     */
    public void processPermissionChecks() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= 31) {
            permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN};
        } else {
            permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
        }

        boolean allPermissionsGranted = true;
        // Stops at the first permission that is not granted; every one in the array must be
        // granted to proceed.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break;
            }
        }

        // The callback fires before updates start, and the flag is cleared so that a later revoke
        // starts the flow from the beginning.
        if (allPermissionsGranted) {
            callback.onLocationPermissionisGranted();
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            saveFullyDenied(false);
        } else {
            boolean fullyDenied = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("permission_fully_denied", false);
            // With the flag set no request is made; the only way forward is the app details
            // screen, where the user can grant permissions by hand, and a later run of this method
            // picks up the change.
            if (fullyDenied) {
                String msg = activity.getResources().getString(R.string.permission_location_disabled_msg);
                String btn = activity.getResources().getString(R.string.open_settings);

                CalvitiaDialog.show(activity, msg, btn, new DialogListener() {
                    @Override
                    public void OnPositiveClick(Dialog dialog) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void OnNegativeClick(Dialog dialog) {

                    }
                });
                return;
            }

            // shouldShowRequestPermissionRationale is true after the user has denied once without
            // choosing not to be asked again. On API 31+ only BLUETOOTH_ADVERTISE is consulted for
            // Bluetooth; BLUETOOTH_SCAN is not checked here.
            boolean shouldShowLocation = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            String msg = null;

            // Both flags give the combined text and a single flag gives its own text; neither
            // leaves msg null, which sends the flow to the disclosure dialog.
            if (Build.VERSION.SDK_INT >= 31) {
                boolean shouldShowBluetooth = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_ADVERTISE);

                if (shouldShowLocation && shouldShowBluetooth) {
                    msg = activity.getResources().getString(R.string.permission_location_and_bluetooth_rationale_message);
                } else if (shouldShowLocation) {
                    msg = activity.getResources().getString(R.string.permission_location_rationale_message);
                } else if (shouldShowBluetooth) {
                    msg = activity.getResources().getString(R.string.permission_bluetooth_rationale_message);
                }
            } else {
                if (shouldShowLocation) {
                    msg = activity.getResources().getString(R.string.permission_location_rationale_message);
                }
            }

            final String displayMessage = msg;
            // This dialog is not cancelable and hides its negative button, so OK, which starts the
            // retry request, is the only way out.
            if (displayMessage != null) {
                String btn = activity.getResources().getString(android.R.string.ok);

                CalvitiaDialog.show(activity, displayMessage, btn, new DialogListener() {
                    @Override
                    public void OnPositiveClick(Dialog dialog) {
                        // Requests use the retry code whenever a rationale was shown.
                        // A denial after that sets the fully-denied flag.
                        requestPermissions(true, permissions);
                    }

                    @Override
                    public void OnNegativeClick(Dialog dialog) {

                    }
                });
            } else {
                // This branch runs only when displayMessage is null, so the request goes out with
                // the normal code and a denial does not yet count as final.
                PermissionDisclosureDialogFragment fragment = PermissionDisclosureDialogFragment.newInstance();
                fragment.setListener(() -> requestPermissionsWithCode(displayMessage != null, permissions));
                fragment.show(activity.getSupportFragmentManager(), PermissionDisclosureDialogFragment.TAG);
            }
        }
    }


    /**
     * Thin wrapper that forwards to requestPermissions unchanged.
     */
    private void requestPermissionsWithCode(boolean isRetry, String[] permissions) {
        requestPermissions(isRetry, permissions);
    }

    /**
     * The code chosen here comes back in onRequestPermissionsResult, where it decides whether a
     * denial sets the flag.
     */
    private void requestPermissions(boolean isRetry, String[] permissions) {
        if (isRetry) {
            ActivityCompat.requestPermissions(activity, permissions, requestCodeRetry);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCodeNormal);
        }
    }


    /**
     * @return true if response is consumed
     */
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the two codes set by this class are handled; any other code returns false so the
        // caller can route it elsewhere.
        switch (requestCode) {
            case requestCodeNormal:
            case requestCodeRetry: {
                // An empty result array arrives when the request was interrupted; it is consumed
                // without changing the flag or asking again.
                if (grantResults.length == 0) {
                    return true;
                }
                boolean allGranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }

                // One denied entry is enough to count as failure, for example location granted but
                // Bluetooth scan denied on API 31+.
                if (allGranted) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                    callback.onLocationPermissionisGranted();
                    saveFullyDenied(false);
                } else {
                    // Only a denial on the retry code, that is after a rationale, is stored as
                    // final. In both cases the flow restarts, which shows the next dialog at once.
                    if (requestCode == requestCodeRetry) {
                        saveFullyDenied(true);
                    }
                    processPermissionChecks();
                }

                return true;
            }
        }
        return false;
    }

    /**
     * apply updates the in-memory preferences immediately and writes to disk in the background, so
     * the next processPermissionChecks already sees the new value.
     */
    private void saveFullyDenied(boolean fullyDenied) {
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit()
                .putBoolean("permission_fully_denied", fullyDenied)
                .apply();
    }

    /**
     * Both names are written from the geocoding thread and stay null until the first lookup that
     * finds an address.
     */
    public String getCityName() {
        return cityName;
    }

    public String getLocationLongName() {
        return locationLongName;
    }

    /**
     * Checks the adapter state, not runtime permissions: it returns false when the device has no
     * adapter and true when Bluetooth is already on. Otherwise it shows an enable prompt and
     * returns false at once, without waiting for the user's answer.
     */
    public boolean checkBluetoothPermissions() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        } else {
            if (adapter.isEnabled()) {
                return true;
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getApplicationContext().getString(R.string.enable_bluetooth_improve_accuracuy))
                        .setPositiveButton(activity.getApplicationContext().getString(R.string.enable), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // From API 31 the user is sent to the Bluetooth settings screen;
                                // on older versions the adapter is asked to turn on directly.
                                if (Build.VERSION.SDK_INT >= 31) {
                                    activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                                } else {
                                    adapter.enable();
                                }
                            }
                        })
                        .setNegativeButton(activity.getApplicationContext().getString(R.string.desable), new DialogInterface.OnClickListener() {
                            // No action; the builder's button closes the dialog by itself.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                final Dialog dialog = builder.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                dialog.show();
                return false;
            }
        }
    }
}
