// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** Why the blue dot cannot be trusted (kNoError when it can). */
public enum ValidBlueDotErrorType {
    kNoError, kUnreliableData, kMissingInertialSensors, kMissingBarometer, kAlwaysDisable
}
