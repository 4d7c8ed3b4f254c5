// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.Common;

/** The outcome of CalvitiaPositioningCpp.initialize(). */
public interface CalvitiaInitializationCallback {
    void onSuccess();

    void onFailure(Common.SDKErrorType errorType, String message);
}
