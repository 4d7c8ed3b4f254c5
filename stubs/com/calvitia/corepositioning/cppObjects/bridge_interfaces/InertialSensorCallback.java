// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.FloatVector;

/** Inertial sensors the engine asks the app to run, and their data. */
public interface InertialSensorCallback {
    void startListening();

    void stopListening();

    void addSensorData(Common.SensorType sensorType, double eventTimeSecs, FloatVector values, int accuracy);
}
