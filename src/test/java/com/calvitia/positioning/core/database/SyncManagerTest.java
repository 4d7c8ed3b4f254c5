/*
 * Tests the SDK's sync manager end to end against a local BackendServer. Analytics packages are
 * posted, then removed from UnsentDataTable and from their UnsentData files. While the server is
 * stopped they are kept, and they go with the next pass after a restart. A calibration package
 * whose endpoint answers 404 is dropped, and ConnectionHistoryTable records each answer.
 * Collection mode 2 keeps events off the server entirely, and mode 1 holds them until the active
 * network is Wi-Fi. Passes are also run explicitly through syncPass, which blocks until the pass's
 * completion callback fires.
 */
package com.calvitia.positioning.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvitia.backend.BackendServer;
import com.calvitia.corepositioning.cppObjects.swig.ByteArray;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.models.database.ConnectionHistoryItem;
import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.testing.SdkHost;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    /**
     * The backend path that mobile analytics packages are posted to.
     */
    private static final String MOBILE_ANALYTICS = "/analytics/MobileAnalytics/PostMobileAnalyticsPackage";

    @Test
    public void analyticsPackagesArePostedAndRemovedButKeptWhileTheServerIsDown() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);
        CalvitiaPrivateApi privateApi = ((CalvitiaCoreApi) coreApi).getCalvitiaPrivateApi();
        BackendServer backend = SdkHost.backend();

        // This send needs no explicit syncPass; the test only waits for it to arrive.
        coreApi.analyticsManager().updateScreen("Campus map");

        assertTrue(SdkHost.waitFor(() -> backend.receivedCount(MOBILE_ANALYTICS) == 1, 10_000));
        assertEquals("Campus map", screen(backend.received(MOBILE_ANALYTICS).get(0)));
        // A delivered package loses both its table row and its file.
        assertTrue(SdkHost.waitFor(() -> UnsentDataTable.getAllUnsentDataItems().isEmpty() && unsentFiles() == 0, 10_000));

        // From here on the server is down, so this screen change has nowhere to go.
        BackendServer.stop();
        try {
            coreApi.analyticsManager().updateScreen("Timetable");
            assertTrue(SdkHost.waitFor(() -> UnsentDataTable.getAllUnsentDataItems().size() == 1, 10_000));
            // A pass while the server is down leaves both the row and its file in place.
            syncPass(privateApi);
            assertEquals(1, UnsentDataTable.getAllUnsentDataItems().size());
            assertEquals(1, unsentFiles());
        } finally {
            // Runs in finally, so a backend is up again for the steps below even if an assertion
            // above fails.
            SdkHost.backend();
        }

        // Back up (a new server, which has received nothing yet): the kept package goes with the
        // next pass.
        syncPass(privateApi);
        assertEquals(List.of(), UnsentDataTable.getAllUnsentDataItems());
        assertEquals(0, unsentFiles());
        // The new server has received only the package that was kept.
        List<String> received = SdkHost.backend().received(MOBILE_ANALYTICS);
        assertEquals(1, received.size());
        assertEquals("Timetable", screen(received.get(0)));
    }

    @Test
    public void aRefusedPackageIsDroppedAndTheCaptureHistoryRecordsEachAnswer() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);
        CalvitiaPrivateApi privateApi = ((CalvitiaCoreApi) coreApi).getCalvitiaPrivateApi();
        // The property list is downloaded so that history entries can carry the property's name.
        assertTrue(privateApi.getNetworkCallback().downloadPropertyList());
        UnsentDataTable unsent = new UnsentDataTable(privateApi);
        // The calibration modes, passed as their plain int values.
        int noCalibration = Common.CalibrationMode.NO_CALIBRATION.swigValue();
        int byPath = Common.CalibrationMode.BY_PATH.swigValue();

        unsent.insertData(1, UnsentDataTable.DataType.DataCapture, noCalibration, bytes("{\"capture\":1}"));
        // A calibration package of a mode without an endpoint is not kept.
        unsent.insertData(1, UnsentDataTable.DataType.Calibration, noCalibration, bytes("{\"calibration\":0}"));
        // Only the data-capture package was kept.
        assertEquals(1, UnsentDataTable.getAllUnsentDataItems().size());
        syncPass(privateApi);
        // The received body is the same JSON that was inserted.
        assertEquals(List.of("{\"capture\":1}"), SdkHost.backend().received("/calibration/DataCapture/PostPackage"));

        // An endpoint that answers 404: the package is dropped, not sent again.
        String calibrationUrl = Params.calibrationUrl;
        // The URL is changed only around insertData and restored before the pass, yet the pass
        // still gets the 404, so the endpoint is fixed when the package is stored.
        Params.calibrationUrl = BackendServer.BASE_URL + "/missing/";
        try {
            unsent.insertData(1, UnsentDataTable.DataType.Calibration, byPath, bytes("{\"calibration\":1}"));
        } finally {
            Params.calibrationUrl = calibrationUrl;
        }
        syncPass(privateApi);
        // After the 404 the package is gone from both the table and the disk.
        assertEquals(List.of(), UnsentDataTable.getAllUnsentDataItems());
        assertEquals(0, unsentFiles());

        // Newest first: index 0 is the calibration failure and index 1 the earlier capture.
        List<ConnectionHistoryItem> history = ConnectionHistoryTable.getAllHistories();
        assertEquals(2, history.size());
        assertEquals("Calibration By Path", history.get(0).getDataType());
        assertEquals(ConnectionHistoryTable.DataStatus.Failed, history.get(0).getStatus());
        assertEquals("DataCapture", history.get(1).getDataType());
        assertEquals(ConnectionHistoryTable.DataStatus.Received, history.get(1).getStatus());
        assertEquals("Maple Hill Campus", history.get(1).getPropertyName());
        // A package cannot be sent before it was collected.
        assertTrue(history.get(1).getSentTimestamp() >= history.get(1).getCollectedTimestamp());
    }

    @Test
    public void collectionModeNoKeepsEventsOffTheServer() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        CalvitiaPrivateApi privateApi = ((CalvitiaCoreApi) coreApi).getCalvitiaPrivateApi();
        List<Position> positions = new CopyOnWriteArrayList<>();
        coreApi.locationManager().addPositionChangeListener(positions::add);

        // Mode 2 is the setting that keeps events off the server.
        coreApi.analyticsManager().setAnalyticsCollectionMode(2);
        coreApi.analyticsManager().updateScreen("Campus map");
        // The engine hands out the event before it takes the next fix: once the fix is out, the
        // event's sync pass is queued ahead of this one.
        SdkHost.gpsFix(coreApi, -8190759.73, 5700618.4, 5);
        // The fix being delivered means the event's pass is already queued, so the pass below runs
        // after it.
        assertTrue(SdkHost.waitFor(() -> positions.size() == 1, 10_000));
        syncPass(privateApi);

        // Nothing was posted and nothing was kept for later.
        assertEquals(0, SdkHost.backend().receivedCount(MOBILE_ANALYTICS));
        assertEquals(List.of(), UnsentDataTable.getAllUnsentDataItems());
    }

    @Test
    public void collectionModeOnlyOverWifiHoldsEventsBackOffWifiAndSendsThemOnWifi() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);
        CalvitiaPrivateApi privateApi = ((CalvitiaCoreApi) coreApi).getCalvitiaPrivateApi();
        BackendServer backend = SdkHost.backend();

        // Robolectric's device is on mobile data.
        coreApi.analyticsManager().setAnalyticsCollectionMode(1);
        coreApi.analyticsManager().updateScreen("Campus map");
        // The event is still stored while the device is on mobile data.
        assertTrue(SdkHost.waitFor(() -> UnsentDataTable.getAllUnsentDataItems().size() == 1, 10_000));
        syncPass(privateApi);
        // A pass off Wi-Fi leaves it stored and unsent.
        assertEquals(1, UnsentDataTable.getAllUnsentDataItems().size());
        assertEquals(0, backend.receivedCount(MOBILE_ANALYTICS));

        ConnectivityManager connectivity = (ConnectivityManager) SdkHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes Wi-Fi the active, connected network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        syncPass(privateApi);
        assertEquals(List.of(), UnsentDataTable.getAllUnsentDataItems());
        // The held event is sent once and removed.
        assertEquals(List.of("Campus map"), backend.received(MOBILE_ANALYTICS).stream().map(SyncManagerTest::screen).collect(Collectors.toList()));
    }

    /** Runs one pass of the SDK's sync manager and waits for its end. */
    private static void syncPass(CalvitiaPrivateApi privateApi) {
        // Counted down by the callback that requestSync runs when the pass ends.
        CountDownLatch done = new CountDownLatch(1);
        privateApi.getSyncManager().requestSync(done::countDown, privateApi);
        assertTrue(SdkHost.waitFor(() -> done.getCount() == 0, 10_000));
    }

    private static int unsentFiles() {
        File[] files = new File(CalvitiaDb.getDataDir(), "UnsentData").listFiles();
        // Returns -1 when the directory is missing, so that case cannot be mistaken for an empty
        // directory.
        return files != null ? files.length : -1;
    }

    private static String screen(String packageJson) {
        // Reads the "screen" field from a posted package's JSON.
        return JsonParser.parseString(packageJson).getAsJsonObject().get("screen").getAsString();
    }

    private static ByteArray bytes(String text) {
        return new ByteArray(text.getBytes(StandardCharsets.UTF_8));
    }
}
