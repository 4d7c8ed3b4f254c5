package com.calvitia.positioning.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitia.backend.BackendServer;
import com.calvitia.corepositioning.cppObjects.swig.ByteArray;
import com.calvitia.corepositioning.cppObjects.swig.Common;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    private static final String MOBILE_ANALYTICS = "/analytics/MobileAnalytics/PostMobileAnalyticsPackage";

    @Test
    public void analyticsPackagesArePostedAndRemovedButKeptWhileTheServerIsDown() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);
        CalvitiaPrivateApi privateApi = ((CalvitiaCoreApi) coreApi).getCalvitiaPrivateApi();
        BackendServer backend = SdkHost.backend();

        coreApi.analyticsManager().updateScreen("Campus map");

        assertTrue(SdkHost.waitFor(() -> backend.receivedCount(MOBILE_ANALYTICS) == 1, 10_000));
        assertEquals("Campus map", screen(backend.received(MOBILE_ANALYTICS).get(0)));
        assertTrue(SdkHost.waitFor(() -> UnsentDataTable.getAllUnsentDataItems().isEmpty() && unsentFiles() == 0, 10_000));

        BackendServer.stop();
        try {
            coreApi.analyticsManager().updateScreen("Timetable");
            assertTrue(SdkHost.waitFor(() -> UnsentDataTable.getAllUnsentDataItems().size() == 1, 10_000));
            syncPass(privateApi);
            assertEquals(1, UnsentDataTable.getAllUnsentDataItems().size());
            assertEquals(1, unsentFiles());
        } finally {
            SdkHost.backend();
        }

        // Back up (a new server, which has received nothing yet): the kept package goes with the
        // next pass.
        syncPass(privateApi);
        assertEquals(List.of(), UnsentDataTable.getAllUnsentDataItems());
        assertEquals(0, unsentFiles());
        List<String> received = SdkHost.backend().received(MOBILE_ANALYTICS);
        assertEquals(1, received.size());
        assertEquals("Timetable", screen(received.get(0)));
    }

    @Test
    public void aRefusedPackageIsDroppedAndTheCaptureHistoryRecordsEachAnswer() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);
        CalvitiaPrivateApi privateApi = ((CalvitiaCoreApi) coreApi).getCalvitiaPrivateApi();
        assertTrue(privateApi.getNetworkCallback().downloadPropertyList());
        UnsentDataTable unsent = new UnsentDataTable(privateApi);
        int noCalibration = Common.CalibrationMode.NO_CALIBRATION.swigValue();
        int byPath = Common.CalibrationMode.BY_PATH.swigValue();

        unsent.insertData(1, UnsentDataTable.DataType.DataCapture, noCalibration, bytes("{\"capture\":1}"));
        // A calibration package of a mode without an endpoint is not kept.
        unsent.insertData(1, UnsentDataTable.DataType.Calibration, noCalibration, bytes("{\"calibration\":0}"));
        assertEquals(1, UnsentDataTable.getAllUnsentDataItems().size());
        syncPass(privateApi);
        assertEquals(List.of("{\"capture\":1}"), SdkHost.backend().received("/calibration/DataCapture/PostPackage"));

        // An endpoint that answers 404: the package is dropped, not sent again.
        String calibrationUrl = Params.calibrationUrl;
        Params.calibrationUrl = BackendServer.BASE_URL + "/missing/";
        try {
            unsent.insertData(1, UnsentDataTable.DataType.Calibration, byPath, bytes("{\"calibration\":1}"));
        } finally {
            Params.calibrationUrl = calibrationUrl;
        }
        syncPass(privateApi);
        assertEquals(List.of(), UnsentDataTable.getAllUnsentDataItems());
        assertEquals(0, unsentFiles());

        List<ConnectionHistoryItem> history = ConnectionHistoryTable.getAllHistories();
        assertEquals(2, history.size());
        assertEquals("Calibration By Path", history.get(0).getDataType());
        assertEquals(ConnectionHistoryTable.DataStatus.Failed, history.get(0).getStatus());
        assertEquals("DataCapture", history.get(1).getDataType());
        assertEquals(ConnectionHistoryTable.DataStatus.Received, history.get(1).getStatus());
        assertEquals("Maple Hill Campus", history.get(1).getPropertyName());
        assertTrue(history.get(1).getSentTimestamp() >= history.get(1).getCollectedTimestamp());
    }

    /** Runs one pass of the SDK's sync manager and waits for its end. */
    private static void syncPass(CalvitiaPrivateApi privateApi) {
        CountDownLatch done = new CountDownLatch(1);
        privateApi.getSyncManager().requestSync(done::countDown, privateApi);
        assertTrue(SdkHost.waitFor(() -> done.getCount() == 0, 10_000));
    }

    private static int unsentFiles() {
        File[] files = new File(CalvitiaDb.getDataDir(), "UnsentData").listFiles();
        return files != null ? files.length : -1;
    }

    private static String screen(String packageJson) {
        return JsonParser.parseString(packageJson).getAsJsonObject().get("screen").getAsString();
    }

    private static ByteArray bytes(String text) {
        return new ByteArray(text.getBytes(StandardCharsets.UTF_8));
    }
}
