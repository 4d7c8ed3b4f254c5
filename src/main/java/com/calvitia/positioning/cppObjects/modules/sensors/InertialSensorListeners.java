/*
 * Looks up each sensor once at construction, registers them on a single background thread when
 * listening starts, and turns every event into a FloatVector for the owning CalvitiaSensors. That
 * owner creates this object with a reference to itself, so events loop back through its
 * addSensorData. Starting is asynchronous, while stopping unregisters at once. Registration and
 * stopListening share this object's monitor, so they cannot interleave. A stopped instance can be
 * started again because startListening replaces a shut-down executor.
 */
package com.calvitia.positioning.cppObjects.modules.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.FloatVector;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the accelerometer, magnetometer, gyroscope, barometer and gravity sensors and forwards
 * each event to CalvitiaSensors. A sensor the device lacks stays null and is reported by
 * getMissingSensors.
 */
public class InertialSensorListeners {

    private final Context context;
    private final SensorManager sensorManager;
    /**
     * Every sensor uses the fastest rate except the barometer, which gets normalSensorDelay in
     * registerSensors.
     */
    private int sensorDelay = SensorManager.SENSOR_DELAY_FASTEST;
    private final int normalSensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
    private ExecutorService executor;
    private final CalvitiaSensors calvitiaSensors;

    private Sensor accelerometer = null;
    private Sensor magnetometer = null;
    private Sensor gyroscope = null;
    private Sensor barometer = null;
    private Sensor gravity = null;
    /**
     * Because this is a set, adding the same listener twice still gives only one notification per
     * accuracy change.
     */
    private final Set<CoreApi.SensorManager.MagnetometerAccuracyListener> magnetometerAccuracyListeners = new HashSet<>();

    /**
     * One listener object serves all five sensors. It is also the key passed to
     * unregisterListener, so it must stay the same instance across start and stop.
     */
    private final SensorEventListener sensorListener = new SensorEventListener() {
        // Maps the Android sensor type to the core enum. Events from any other sensor type are
        // ignored.
        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                forwardSensorData(Common.SensorType.kAccelerometer, event);
            } else if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
                forwardSensorData(Common.SensorType.kMagnetometer, event);
            } else if (sensorType == Sensor.TYPE_GYROSCOPE) {
                forwardSensorData(Common.SensorType.kGyroscope, event);
            } else if (sensorType == Sensor.TYPE_PRESSURE) {
                forwardSensorData(Common.SensorType.kBarometer, event);
            } else if (sensorType == Sensor.TYPE_GRAVITY) {
                forwardSensorData(Common.SensorType.kGravity, event);
            }
        }

        // Only magnetometer accuracy changes are published. Each registered listener gets the new
        // value, in HashSet iteration order, which is unspecified.
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetometerAccuracyListeners.forEach(mal -> notifyAccuracyListener(accuracy, mal));
            }
        }

        private void notifyAccuracyListener(int accuracy, CoreApi.SensorManager.MagnetometerAccuracyListener magnetometerAccuracyListener) {
            magnetometerAccuracyListener.accept(accuracy);
        }

        // Copies event.values element by element into a native vector, so the vector has as many
        // entries as the event array. The event's own accuracy is passed along with it.
        private void forwardSensorData(Common.SensorType type, SensorEvent event) {
            FloatVector v = new FloatVector();
            for (int i = 0; i < event.values.length; i++) {
                v.add(event.values[i]);
            }
            calvitiaSensors.addSensorData(type, event.timestamp, v, event.accuracy);
        }
    };

    public InertialSensorListeners(Context context, CalvitiaSensors calvitiaSensors) {
        this.context = context;
        this.calvitiaSensors = calvitiaSensors;
        // Get an instance of the SensorManager
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        executor = Executors.newSingleThreadExecutor();

        // Each type is queried once for the null test and again for the assignment. A missing type
        // leaves its field null, and both missing-sensor methods report that.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            // no accelerometer
        } else {
            accelerometer = sensorManager.getDefaultSensor(
                    Sensor.TYPE_ACCELEROMETER);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
            // no magnetometer
        } else {
            magnetometer = sensorManager.getDefaultSensor(
                    Sensor.TYPE_MAGNETIC_FIELD);
        }

        if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
            // no gyroscope
        } else {
            gyroscope = sensorManager.getDefaultSensor(
                    Sensor.TYPE_GYROSCOPE);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) == null) {
            // no barometer
        } else {
            barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        }

        if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) == null) {
            // no gravity
        } else {
            gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        }
    }

    /**
     * Register the listener
     */
    public void startListening() {
        // Preventing case when stopListening called and the listeners can't be re-started after that
        if (executor.isShutdown()) {
            // After shutdownNow in stopListening, the old executor rejects new tasks, so a restart
            // needs a fresh one.
            executor = Executors.newSingleThreadExecutor();
        }
        // Returns before the sensors are registered, so the caller cannot tell when registration
        // completes.
        executor.execute(() -> registerSensors());
    }

    private synchronized void registerSensors() {
        // Waiting on this object's monitor is not interruptible, so the interrupt from shutdownNow
        // is only seen here, after stopListening releases the lock. Returning here keeps a late
        // task from registering again after a stop.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        // The null field of a missing sensor is passed as is. SensorManager rejects a null sensor
        // by returning false instead of registering it.
        sensorManager.registerListener(sensorListener, accelerometer, sensorDelay);
        sensorManager.registerListener(sensorListener, magnetometer, sensorDelay);
        sensorManager.registerListener(sensorListener, gyroscope, sensorDelay);
        sensorManager.registerListener(sensorListener, gravity, sensorDelay);
        sensorManager.registerListener(sensorListener, barometer, normalSensorDelay);
    }

    /**
     * Unregisters on the caller's thread. shutdownNow first drops a registration task that has not
     * started yet and interrupts one that is waiting, so it registers nothing.
     */
    public synchronized void stopListening() {
        if (executor != null && !executor.isShutdown())
            executor.shutdownNow();
        // Unregisters each sensor with the same listener instance that registered it.
        sensorManager.unregisterListener(sensorListener, accelerometer);
        sensorManager.unregisterListener(sensorListener, magnetometer);
        sensorManager.unregisterListener(sensorListener, gyroscope);
        sensorManager.unregisterListener(sensorListener, gravity);
        sensorManager.unregisterListener(sensorListener, barometer);
    }

    public void setMissingSensorsCallback(CoreApi.SensorManager.MissingSensorsCallback missingSensorsCallback) {
        // Calls the callback synchronously and once, with localized names in the fixed order
        // accelerometer, magnetometer, gyroscope, barometer, gravity. The callback is not stored,
        // and an empty list means all five sensors exist.
        List<String> missingSensors = new ArrayList<>();
        if (accelerometer == null) {
            missingSensors.add(context.getString(R.string.sensor_accelerometer));
        }
        if (magnetometer == null) {
            missingSensors.add(context.getString(R.string.sensor_magnetometer));
        }
        if (gyroscope == null) {
            missingSensors.add(context.getString(R.string.sensor_gyroscope));
        }
        if (barometer == null) {
            missingSensors.add(context.getString(R.string.sensor_barometer));
        }
        if (gravity == null) {
            missingSensors.add(context.getString(R.string.sensor_gravity));
        }
        missingSensorsCallback.accept(missingSensors);
    }

    public List<Common.SensorType> getMissingSensors() {
        // Makes the same checks but returns core enum values. For example, a device lacking only a
        // barometer and a gravity sensor gets [kBarometer, kGravity].
        List<Common.SensorType> missingSensors = new ArrayList<>();
        if (accelerometer == null) {
            missingSensors.add(Common.SensorType.kAccelerometer);
        }
        if (magnetometer == null) {
            missingSensors.add(Common.SensorType.kMagnetometer);
        }
        if (gyroscope == null) {
            missingSensors.add(Common.SensorType.kGyroscope);
        }
        if (barometer == null) {
            missingSensors.add(Common.SensorType.kBarometer);
        }
        if (gravity == null) {
            missingSensors.add(Common.SensorType.kGravity);
        }
        return missingSensors;
    }

    public void addMagnetometerAccuracyListener(CoreApi.SensorManager.MagnetometerAccuracyListener magnetometerAccuracyListener) {
        // Null is ignored, so the forEach in onAccuracyChanged never calls a null listener.
        if (magnetometerAccuracyListener != null) {
            magnetometerAccuracyListeners.add(magnetometerAccuracyListener);
        }
    }

    public void removeMagnetometerAccuracyListener(CoreApi.SensorManager.MagnetometerAccuracyListener magnetometerAccuracyListener) {
        magnetometerAccuracyListeners.remove(magnetometerAccuracyListener);
    }
}
