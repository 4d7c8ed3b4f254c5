/*
 * Tests the Wi-Fi throttle mode that CalvitiaCoreApi exposes. It is null before initialisation and
 * already read from the platform once initialisation reaches the licence check. After that it
 * switches between -1 and 3 as Robolectric delivers scan-availability and scan-results broadcasts.
 * Each change reaches the registered listeners, in order, but never a listener that was removed
 * before the change. The second test stores a mode in shared preferences before start, to show
 * that a stored -1 outlives initialisation. Each expectation polls with SdkHost.waitFor, and the
 * listener lists are copy-on-write.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Wi-Fi scan mode (-1 unavailable, 3 unthrottled system scans on this platform level with
 * throttling off) as the platform's Wi-Fi broadcasts change it, and the listeners told of it.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiThrottleModeTest {

    @Test
    public void scanModeFollowsThePlatformAndReachesTheListeners() throws Exception {
        CalvitiaCoreApi coreApi = (CalvitiaCoreApi) SdkHost.coreApi();
        // No initialisation yet, so there is no mode.
        assertNull(coreApi.getWifiThrottleMode());
        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);
        // By the time the licence-check message is seen, the mode has already been set to 3.
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        assertEquals(Integer.valueOf(3), coreApi.getWifiThrottleMode());
        List<Integer> heard = new CopyOnWriteArrayList<>();
        List<Integer> heardAfterRemoval = new CopyOnWriteArrayList<>();
        // Method references act as listeners. The second one is added and removed before any
        // change, so heardAfterRemoval must end up empty.
        CalvitiaCoreApi.WifiThrottleChangeListener listener = heard::add;
        CalvitiaCoreApi.WifiThrottleChangeListener removed = heardAfterRemoval::add;
        coreApi.addWifiThrottleModeListener(listener);
        coreApi.addWifiThrottleModeListener(removed);
        coreApi.removeWifiThrottleModeListener(removed);
        // The broadcasts below are sent only after one successful initialisation.
        SdkHost.grantLicence(SdkHost.engine(coreApi));
        assertTrue(SdkHost.waitFor(() -> init.successes == 1, 20_000));

        // Scanning becomes unavailable: the unthrottled listener reports -1.
        Intent unavailable = new Intent(WifiManager.ACTION_WIFI_SCAN_AVAILABILITY_CHANGED)
                .putExtra(WifiManager.EXTRA_SCAN_AVAILABLE, false);
        // A broadcast sent before any receiver is registered would reach nobody, so this waits
        // until Robolectric's application has a receiver for this intent.
        assertTrue(SdkHost.waitFor(() -> shadowOf(SdkHost.app()).hasReceiverForIntent(unavailable), 5_000));
        SdkHost.app().sendBroadcast(unavailable);
        assertTrue(SdkHost.waitFor(() -> heard.size() == 1, 5_000));
        assertEquals(Integer.valueOf(-1), heard.get(0));
        assertEquals(Integer.valueOf(-1), coreApi.getWifiThrottleMode());

        // Results arrive again: the listener for unavailable scanning sets the mode from the platform.
        shadowOf((WifiManager) SdkHost.app().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(accessPoint()));
        // Signals fresh results, carrying the single access point set above.
        SdkHost.app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        assertTrue(SdkHost.waitFor(() -> heard.size() == 2, 5_000));
        // Results being available again restores mode 3.
        assertEquals(Integer.valueOf(3), coreApi.getWifiThrottleMode());

        // The unthrottled listener is back in charge and reports the next loss of scanning.
        SdkHost.waitFor(() -> shadowOf(SdkHost.app()).hasReceiverForIntent(unavailable), 5_000);
        // The same intent as the first loss, now handled once more by the unthrottled listener.
        SdkHost.app().sendBroadcast(unavailable);
        assertTrue(SdkHost.waitFor(() -> heard.size() == 3, 5_000));
        // Three changes in delivery order: lost, back, lost.
        assertEquals(Arrays.asList(-1, 3, -1), heard);
        assertTrue(heardAfterRemoval.isEmpty());
    }

    @Test
    public void aStoredUnavailableModeKeepsItsListenerAtTheNextStart() {
        // An earlier run lost scanning and stored -1 (unavailable).
        SdkHost.app().getSharedPreferences("CALVITIA_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("WIFI_SCAN_MODE", "-1").commit();
        // The core is created only after commit() has written the preference synchronously, so
        // initialisation can read it.
        CalvitiaCoreApi coreApi = (CalvitiaCoreApi) SdkHost.coreApi();
        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        // The stored -1 is kept, where a fresh start without it gives 3, as in the first test.
        assertEquals(Integer.valueOf(-1), coreApi.getWifiThrottleMode());
    }

    /**
     * A single sample access point; 2412 MHz is channel 1 of the 2.4 GHz band, and level is the
     * signal strength in dBm.
     */
    private static ScanResult accessPoint() {
        ScanResult result = new ScanResult();
        result.BSSID = "AA:BB:CC:DD:EE:FF";
        result.SSID = "maple-hill";
        result.level = -60;
        result.frequency = 2412;
        return result;
    }
}
