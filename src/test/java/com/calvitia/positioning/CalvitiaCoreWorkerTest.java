/*
 * Tests of the periodic background worker. The first test covers setup: work is enqueued only for
 * the demo package name, kept unique, runs every 15 minutes on a connected network, and can be
 * cancelled. The second simulates an app that ran the SDK, posted a live position and closed with
 * a stale service heartbeat. The worker then starts its own engine, is granted a licence, posts
 * one position after a GPS fix, succeeds and releases the engine. The third shows that a recent
 * heartbeat skips the engine entirely, and that disabled reporting creates the API but never
 * initialises it.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.calvitia.backend.BackendServer;
import com.calvitia.corepositioning.cppObjects.swig.CalvitiaPositioningCpp;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.testing.SdkHost;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CalvitiaCoreWorkerTest {
    /**
     * Server path for live position posts, counted by the backend replacement.
     */
    private static final String LIVE_POSITION = "/analytics/analytics/PostUserLivePosition";
    /** Inside the Arts Building (10). */
    private static final double ARTS_X = -8190845;
    private static final double ARTS_Y = 5700610;

    @Test
    public void setupEnqueuesUniquePeriodicWorkForTheDemoAppOnly() throws Exception {
        WorkManager workManager = SdkHost.workManager();

        CalvitiaCoreWorker.setup(SdkHost.app());
        // The default test app's package name is not the demo's, so nothing is enqueued.
        assertTrue(workManager.getWorkInfosForUniqueWork(CalvitiaCoreWorker.TAG).get().isEmpty());

        CalvitiaCoreWorker.setup(SdkHost.appNamed("com.calvitia.demo"));
        // Calling setup twice still leaves one work item, because it enqueues unique work under
        // `TAG`.
        CalvitiaCoreWorker.setup(SdkHost.appNamed("com.calvitia.demo"));
        List<WorkInfo> work = workManager.getWorkInfosForUniqueWork(CalvitiaCoreWorker.TAG).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertTrue(work.get(0).getTags().contains("calvitiaCorePeriodicWorkRequest"));
        // `WorkInfo` does not expose the interval or constraints, so the test reads the `WorkSpec`
        // from WorkManager's internal database.
        WorkSpec spec = ((WorkManagerImpl) workManager).getWorkDatabase().workSpecDao().getWorkSpec(work.get(0).getId().toString());
        assertEquals(TimeUnit.MINUTES.toMillis(15), spec.intervalDuration);
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());

        // Cancellation is called with the plain app context, yet it still cancels the work
        // enqueued under the demo name.
        CalvitiaCoreWorker.cancel(SdkHost.app());
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork(CalvitiaCoreWorker.TAG).get().get(0).getState());
    }

    @Test
    public void withoutARecentHeartbeatTheWorkerPostsOnePosition() throws Exception {
        // The app ran the SDK, which posted a live position, and was closed; the process lives on.
        CoreApi coreApi = SdkHost.coreApi();
        BackendServer backend = SdkHost.backend();
        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        CalvitiaPrivateApi appPrivateApi = ((CalvitiaCoreApi) coreApi).getCalvitiaPrivateApi();
        // A one-element array so the lambda can update the time of the last fix.
        long[] lastFix = {0};
        // A fix a second until one is posted (live posts are at least 5 s apart in the process).
        assertTrue(SdkHost.waitFor(() -> {
            // At most one fix per second until a post is seen, since live posts are spaced apart.
            // The wait ends when exactly one has arrived.
            if (System.currentTimeMillis() - lastFix[0] > 1_000) {
                lastFix[0] = System.currentTimeMillis();
                SdkHost.gpsFix(appPrivateApi, ARTS_X, ARTS_Y, 5);
            }
            return backend.receivedCount(LIVE_POSITION) == 1;
        }, 10_000));
        // Waits until OkHttp has no running calls, so the post has finished before the SDK is torn
        // down.
        assertTrue(SdkHost.waitFor(() -> WebApiClient.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0, 5_000));
        // After teardown, the heartbeat is backdated by 11 minutes so the worker treats the
        // service as inactive. `reset` then clears the backend's records so that only the worker's
        // post is counted.
        coreApi.onDestroy();
        // Eleven minutes on, the service's last heartbeat is stale.
        SdkHost.app().getSharedPreferences("CalvitiaForegroundServicePref", 0).edit()
                .putLong("LastActiveTimestampMs", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(11)).commit();
        backend.reset();
        CalvitiaCoreWorker worker = newWorker();

        // WorkManager calls startWork on the main thread: it returns at once, while the engine starts.
        ListenableFuture<ListenableWorker.Result> result = worker.startWork();
        // `startWork` returns a future at once; the engine starts in the background.
        assertFalse(result.isDone());
        // Must happen before the engine can initialise; the worker's engine waits for this grant.
        grantLicenceWhenAsked(worker);
        CalvitiaPrivateApi privateApi = worker.calvitiaPrivateApi;
        // The engine object belongs to the worker, so its state is read through that worker's
        // private API.
        assertTrue(SdkHost.waitFor(() -> engineInitialized(privateApi.getCpp()), 10_000));
        SdkHost.gpsFix(privateApi, ARTS_X, ARTS_Y, 5);

        assertTrue(SdkHost.waitFor(result::isDone, 10_000));
        // The future completes with success only after the fix.
        assertEquals(ListenableWorker.Result.success(), result.get());
        assertTrue(SdkHost.waitFor(() -> backend.receivedCount(LIVE_POSITION) == 1, 5_000));
        JsonObject posted = JsonParser.parseString(backend.received(LIVE_POSITION).get(0)).getAsJsonObject();
        assertEquals(1, posted.getAsJsonObject("Position").get("propertyId").getAsInt());
        // Once finished, the worker has released its engine, so `getCpp` returns null.
        assertNull(privateApi.getCpp());
        // Exactly one request reached the live position path.
        assertEquals(1, backend.requestCount(LIVE_POSITION));
    }

    @Test
    public void aRecentHeartbeatOrDisabledReportingSkipsTheEngine() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initialize(coreApi);
        // A heartbeat above zero shows that the running service has recorded activity.
        assertTrue(SdkHost.waitFor(() -> CalvitiaForegroundService.lastActiveTimestampMs(SdkHost.app()) > 0, 10_000));

        CalvitiaCoreWorker worker = newWorker();
        // With a fresh heartbeat, the worker succeeds within a second and never creates a private
        // API.
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get(1, TimeUnit.SECONDS));
        assertNull(worker.calvitiaPrivateApi);

        // The heartbeat is cleared so only disabled reporting can stop the worker. It then creates
        // the API but leaves it uninitialised.
        SdkHost.app().getSharedPreferences("CalvitiaForegroundServicePref", 0).edit().clear().commit();
        coreApi.analyticsManager().enableLocationReporting(false);
        CalvitiaCoreWorker reportingOff = newWorker();
        assertEquals(ListenableWorker.Result.success(), reportingOff.startWork().get(1, TimeUnit.SECONDS));
        assertNotNull(reportingOff.calvitiaPrivateApi);
        assertFalse(reportingOff.calvitiaPrivateApi.isInitialized());
    }

    /**
     * As the server would for the worker's own engine, once that has registered its callbacks.
     */
    private static void grantLicenceWhenAsked(CalvitiaCoreWorker worker) {
        // Polls every 20 ms for up to 10 s. A licence status appears only after the worker's
        // engine has checked its licence.
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (worker.calvitiaPrivateApi == null || worker.calvitiaPrivateApi.getLicenceStatus() == null) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("The worker's engine never checked its licence");
                }
                Thread.sleep(20);
            }
            // Any failure, including an interrupted sleep, becomes an `AssertionError`.
            SdkHost.grantLicence(worker.calvitiaPrivateApi.getCpp());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the engine has loaded its properties and told the worker it is up. */
    private static boolean engineInitialized(CalvitiaPositioningCpp engine) {
        try {
            // Reads the engine's private "initialized" field by reflection. If the field is
            // missing or unreadable, the test fails with an `AssertionError`.
            Field initialized = CalvitiaPositioningCpp.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            return initialized.getBoolean(engine);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static CalvitiaCoreWorker newWorker() {
        // Hand-built parameters: a random id, empty input data, no tags, run attempt 0, and the
        // common fork-join pool as executor.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, ForkJoinPool.commonPool(), null, WorkerFactory.getDefaultWorkerFactory(), null, null);
        return new CalvitiaCoreWorker(SdkHost.app(), parameters);
    }
}
