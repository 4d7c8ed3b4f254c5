// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

/** The user's heading in degrees clockwise from north. */
public interface BearingCallback {
    void onUserBearingChange(float bearing);
}
