// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.LicenceStatus;

/** Changes of the licence status. */
public interface LicenceStatusCallback {
    void onLicenceStatusChanged(LicenceStatus status);
}
