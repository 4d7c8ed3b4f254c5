/*
 * Connects the core library's inertial sensor callback to Android sensors. It builds an
 * InertialSensorListeners with itself as the target, so every reading that listener receives comes
 * back through addSensorData and is passed on to the private API. The start, stop and data calls
 * from the core are wrapped so that no exception from them reaches the caller. The missing-sensor
 * and magnetometer accuracy methods delegate straight through.
 */
package com.calvitia.positioning.cppObjects.modules.sensors;

import android.content.Context;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.InertialSensorCallback;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.FloatVector;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaPrivateApi;

import java.util.List;

public class CalvitiaSensors implements InertialSensorCallback {

    private final InertialSensorListeners inertialSensorListeners;
    private final CalvitiaPrivateApi privateApi;

    public CalvitiaSensors(Context context, CalvitiaPrivateApi privateApi) {
        this.privateApi = privateApi;
        // Passing this lets the listener call addSensorData. Sensor lookup happens inside this
        // constructor, so getMissingSensors already has an answer right after construction.
        inertialSensorListeners = new InertialSensorListeners(context, this);
    }

    @Override
    public void startListening() {
        try {
            inertialSensorListeners.startListening();
        } catch (Exception ex) {
        }
    }

    @Override
    public void stopListening() {
        try {
            inertialSensorListeners.stopListening();
        } catch (Exception ex) {
        }
    }

    /**
     * Receives one reading per sensor event and hands it to the private API unchanged. The
     * timestamp is the event's nanosecond timestamp widened to double.
     */
    @Override
    public void addSensorData(Common.SensorType type, double timestamp, FloatVector fv, int accuracy) {
        try {
            privateApi.addSensorData(type, timestamp, fv, accuracy);
        } catch (Exception ex) {
        }

    }

    public void unRegisterListeners() {
        inertialSensorListeners.stopListening();
    }

    public void setMissingSensorsCallback(CoreApi.SensorManager.MissingSensorsCallback missingSensorsCallback) {
        inertialSensorListeners.setMissingSensorsCallback(missingSensorsCallback);
    }

    public List<Common.SensorType> getMissingSensors() {
        return inertialSensorListeners.getMissingSensors();
    }

    public void addMagnetometerAccuracyListener(CoreApi.SensorManager.MagnetometerAccuracyListener magnetometerAccuracyListener) {
        inertialSensorListeners.addMagnetometerAccuracyListener(magnetometerAccuracyListener);
    }

    public void removeMagnetometerAccuracyListener(CoreApi.SensorManager.MagnetometerAccuracyListener magnetometerAccuracyListener) {
        inertialSensorListeners.removeMagnetometerAccuracyListener(magnetometerAccuracyListener);
    }
}
