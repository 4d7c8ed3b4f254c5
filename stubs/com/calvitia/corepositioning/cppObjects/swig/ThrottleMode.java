// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** Wi-Fi scan throttling as the project detects it. */
public enum ThrottleMode {
    THROTTLED, UNTHROTTLED_SCANS, UNTHROTTLED_SYSTEM, SCANNING_UNAVAILABLE, UNKNOWN_THROTTLE
}
