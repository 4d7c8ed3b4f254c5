// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** How the engine runs: from sensors and GPS, from a simulator path, or calibrating (never set by the stand-in). */
public enum SdkMode {
    SDK_NAVIGATION, SDK_SIMULATOR, SDK_CALIBRATION
}
