package com.calvitia.positioning.util.interfaces;

/**
 * Called once the location permissions are granted.
 */
public interface OnPermissionsReadyCallback {
    void onLocationPermissionisGranted();
}
