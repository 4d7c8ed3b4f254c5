// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

/** Calibration-mode callbacks (the stand-in never calibrates, so it has none). */
public interface CalibrationCallback {
}
