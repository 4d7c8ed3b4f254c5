/*
 * Tests the sensor manager: missing sensors reported by their localized names, the valid blue dot
 * status and its listeners, and magnetometer accuracy forwarding. Robolectric's shadow sensor
 * manager supplies the device sensors. The test then takes the listener the SDK registered with
 * the platform and calls onAccuracyChanged on it directly. GPS fixes of different accuracy move
 * the blue dot status between states.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.ValidBlueDotCallback;
import com.calvitia.corepositioning.cppObjects.swig.ValidBlueDotErrorType;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SensorManagerTest {
    /** Inside the Arts Building (10). */
    private static final double ARTS_X = -8190845;
    /**
     * Mercator x/y passed to SdkHost.gpsFix.
     */
    private static final double ARTS_Y = 5700610;

    @Test
    public void missingSensorsMagnetometerAccuracyAndBlueDotStateReachTheApp() throws Exception {
        // Sensors are added before the CoreApi is created, and no gravity sensor is added, so
        // gravity is the only one reported missing.
        ShadowSensorManager sensors = shadowOf((SensorManager) SdkHost.app().getSystemService(Context.SENSOR_SERVICE));
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);
        // Waits for the licence check, then registers callbacks before granting the licence, so
        // the listeners see every status from the start.
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        CoreApi.SensorManager sensorManager = coreApi.sensorManager();

        AtomicReference<List<String>> missing = new AtomicReference<>();
        sensorManager.setMissingSensorsCallback(missing::set);
        List<ValidBlueDotErrorType> blueDot = new CopyOnWriteArrayList<>();
        List<ValidBlueDotErrorType> blueDotAfterRemoval = new CopyOnWriteArrayList<>();
        ValidBlueDotCallback blueDotListener = blueDot::add;
        assertTrue(sensorManager.addValidBlueDotStatusListener(blueDotListener));
        // This listener's reference is not kept, so it is never removed and records every status.
        assertTrue(sensorManager.addValidBlueDotStatusListener(blueDotAfterRemoval::add));
        List<Integer> accuracies = new CopyOnWriteArrayList<>();
        CoreApi.SensorManager.MagnetometerAccuracyListener accuracyListener = accuracies::add;
        sensorManager.addMagnetometerAccuracyListener(accuracyListener);
        SdkHost.grantLicence(SdkHost.engine(coreApi));

        assertEquals(Arrays.asList(SdkHost.app().getString(R.string.sensor_gravity)), missing.get());
        assertTrue(SdkHost.waitFor(() -> init.successes == 1, 20_000));
        assertTrue(SdkHost.waitFor(() -> blueDot.contains(ValidBlueDotErrorType.kNoError), 5_000));
        // An accuracy of 80 makes the blue dot kUnreliableData, and the later fix with accuracy 5
        // restores kNoError.
        SdkHost.gpsFix(coreApi, ARTS_X, ARTS_Y, 80);
        assertTrue(SdkHost.waitFor(() -> blueDot.contains(ValidBlueDotErrorType.kUnreliableData), 5_000));
        assertEquals(ValidBlueDotErrorType.kUnreliableData, sensorManager.getValidBlueDotStatus());

        // Waits until the SDK has registered a platform listener for the magnetometer. Only the
        // first registered listener is used.
        assertTrue(SdkHost.waitFor(() -> anyListener(sensors) != null && sensors.hasListener(anyListener(sensors), magnetometer), 5_000));
        SensorEventListener platformListener = anyListener(sensors);
        platformListener.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        // Accuracy changes on sensors other than the magnetometer are not forwarded.
        platformListener.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals(Arrays.asList(SensorManager.SENSOR_STATUS_ACCURACY_LOW), accuracies);

        assertTrue(sensorManager.removeValidBlueDotStatusListener(blueDotListener));
        sensorManager.removeMagnetometerAccuracyListener(accuracyListener);
        SdkHost.gpsFix(coreApi, ARTS_X, ARTS_Y, 5);
        // The kept listener sees kNoError, kUnreliableData, kNoError, while the removed one stops
        // at two entries.
        assertTrue(SdkHost.waitFor(() -> blueDotAfterRemoval.size() == 3, 5_000));
        assertEquals(ValidBlueDotErrorType.kNoError, blueDotAfterRemoval.get(2));
        assertEquals(Arrays.asList(ValidBlueDotErrorType.kNoError, ValidBlueDotErrorType.kUnreliableData), blueDot);
        // After removal, the accuracy listener receives nothing more.
        platformListener.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals(1, accuracies.size());
    }

    @Test
    public void withoutInertialSensorsEverySensorIsNamedAndTheBlueDotIsInvalid() {
        CoreApi coreApi = SdkHost.coreApi();
        AtomicReference<List<String>> missing = new AtomicReference<>();

        // Before initialize has bound the service the manager answers with defaults.
        coreApi.sensorManager().setMissingSensorsCallback(missing::set);
        // Before initialization the callback is not called, the status defaults to kNoError and
        // adding a listener is refused.
        assertNull(missing.get());
        assertEquals(ValidBlueDotErrorType.kNoError, coreApi.sensorManager().getValidBlueDotStatus());
        assertFalse(coreApi.sensorManager().addValidBlueDotStatusListener(state -> { }));

        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        // Set again after initialization, the callback is answered at once with all five names in
        // a fixed order.
        coreApi.sensorManager().setMissingSensorsCallback(missing::set);

        assertEquals(Arrays.asList(
                SdkHost.app().getString(R.string.sensor_accelerometer),
                SdkHost.app().getString(R.string.sensor_magnetometer),
                SdkHost.app().getString(R.string.sensor_gyroscope),
                SdkHost.app().getString(R.string.sensor_barometer),
                SdkHost.app().getString(R.string.sensor_gravity)), missing.get());
        assertEquals(ValidBlueDotErrorType.kMissingInertialSensors, coreApi.sensorManager().getValidBlueDotStatus());
    }

    /**
     * Returns null while nothing is registered, so the waitFor condition can poll it safely.
     */
    private static SensorEventListener anyListener(ShadowSensorManager sensors) {
        List<SensorEventListener> listeners = sensors.getListeners();
        return listeners.isEmpty() ? null : listeners.get(0);
    }
}
