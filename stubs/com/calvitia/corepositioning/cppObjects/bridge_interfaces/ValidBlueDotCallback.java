// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.ValidBlueDotErrorType;

/** Whether the blue dot can be trusted, and why not. */
public interface ValidBlueDotCallback {
    void onValidBlueDotStateChange(ValidBlueDotErrorType errorType);
}
