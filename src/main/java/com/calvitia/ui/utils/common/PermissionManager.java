/*
 * Checks whether the camera, fine-location and external-storage read permissions are granted and,
 * if not, starts the Android runtime request for them. Each check returns true only when the
 * permission is already held. Otherwise it returns false at once while the request runs
 * asynchronously, and the answer arrives later in the activity's permission callback under request
 * code 1 for camera, 0 for location, or REQUEST_READ_EXTERNAL_STORAGE for storage. When the system
 * says a rationale should be shown, an indefinite Snackbar explains the need and sends the request
 * only after the user taps OK.
 */
package com.calvitia.ui.utils.common;

import static androidx.core.app.ActivityCompat.requestPermissions;
import static androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.calvitia.ui.R;

public class PermissionManager {

    /**
     * Request code sent with the storage request, while the camera and location requests pass the
     * literals 1 and 0.
     */
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 2;

    /**
     * When a rationale is due and hasRationale is false, neither a Snackbar nor a request is made,
     * so the call simply returns false.
     */
    public static boolean checkCamera(final Activity activity, final boolean hasRationale) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                if (hasRationale) {
                    // The Snackbar is anchored to the first child of the activity's content frame,
                    // so the layout must already be set before this runs.
                    final View rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    Snackbar
                            .make(rootView, R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok,
                                    view -> requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1))
                            .show();
                }
            } else {
                requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
            }
            return false;
        }

        return true;
    }

    public static boolean checkLocation(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Unlike checkCamera, this method always shows the rationale Snackbar when the system
            // asks for one.
            if (shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                final View rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                Snackbar
                        .make(rootView, R.string.permission_location_rationale, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok,
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                            }
                        })
                        .show();
            } else {
                requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
            return false;
        }

        return true;
    }

    public static boolean checkExternalStorage(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                final View rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                Snackbar
                        .make(rootView, R.string.permission_external_storage, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok,
                                view -> requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE))
                        .show();
            } else {
                requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
            }
            return false;
        }

        return true;
    }
}
