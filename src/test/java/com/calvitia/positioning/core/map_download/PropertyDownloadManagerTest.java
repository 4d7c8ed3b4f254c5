/*
 * Tests the property download path against the backend that SdkHost provides. In the first test,
 * startDownload reports progress for each file to a listener and stores the map data;
 * downloadAndCache, unload and delete then act on that stored copy. In the second test, the
 * download queue is driven: an unknown id fails at once, a queued request that is stopped before
 * it runs never reaches the server, and later requests carry the stored version. Both tests start
 * from SdkHost.coreApi() with an initialised engine. The Recorder listener gathers callbacks into
 * thread-safe lists, which the test thread polls.
 */
package com.calvitia.positioning.core.map_download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitia.backend.BackendServer;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.database.BuildingDataTable;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.positioning.coreObjects.PropertyData;
import com.calvitia.testing.SdkHost;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PropertyDownloadManagerTest {
    /**
     * Endpoint that property download requests are sent to; receivedCount and received on it show
     * how many property requests actually reached the server and what they carried.
     */
    private static final String PROPERTY_FILES = "/positioning/MapData/PropertyFiles";

    @Test
    public void startDownloadStoresAPropertysMapDataWithProgressAndDeleteRemovesIt() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        CoreApi.PropertyManager properties = coreApi.propertyManager();
        BackendServer backend = SdkHost.backend();
        // Precondition: nothing is stored yet for property 1, so the DOWNLOADED status checked
        // later can only come from this download.
        assertEquals(DownloadStatus.NOT_DOWNLOADED, properties.getDownloadStatus(1).getStatus());

        Recorder download = new Recorder();
        // Listener callbacks are not awaited by startDownload, so the result is polled below
        // rather than asserted at once.
        properties.startDownload(1, download);

        // ended() counts completions plus failures, so this waits up to 20 seconds for whichever
        // final callback comes; a failure would then show as a wrong completed list.
        assertTrue(SdkHost.waitFor(() -> download.ended() == 1, 20_000));
        assertEquals(List.of(1), download.completed);
        // One property file and one file for each of the two buildings.
        assertEquals(List.of("1 of 3", "2 of 3", "3 of 3"), download.progress);
        assertEquals(DownloadStatus.DOWNLOADED, properties.getDownloadStatus(1).getStatus());
        // One property request, one building list request and three file set requests, matching
        // the three files counted in the progress.
        assertEquals(1, backend.receivedCount(PROPERTY_FILES));
        assertEquals(1, backend.receivedCount("/positioning/MapData/BuildingListFiles"));
        assertEquals(3, backend.requestCount("/files/storage/fileset"));

        // The engine reads what was stored, without downloading it again, and holds it in memory.
        CompletableFuture<PropertyData> data = new CompletableFuture<>();
        // The callback completes the future; the timed get stops a missing callback from hanging
        // the test.
        properties.downloadAndCache(1, data::complete);
        assertEquals("The Quad", data.get(10, TimeUnit.SECONDS).getEntity(3001).getName());
        // Still one property request, so the cached data was read from storage.
        assertEquals(1, backend.receivedCount(PROPERTY_FILES));
        assertEquals(Set.of(1), properties.getCachedPropertyIds());
        assertEquals(1, properties.getNumCachedProperties());

        // unload clears only the in-memory cache; status stays as it was until delete below resets
        // it.
        properties.unload(1);
        assertEquals(Set.of(), properties.getCachedPropertyIds());
        assertEquals(0, properties.getNumCachedProperties());

        properties.delete(1);
        assertEquals(DownloadStatus.NOT_DOWNLOADED, properties.getDownloadStatus(1).getStatus());
    }

    @Test
    public void queueFailsUnknownPropertiesDropsStoppedRequestsAndStatusCountsEveryBuilding() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        CoreApi.PropertyManager properties = coreApi.propertyManager();
        BackendServer backend = SdkHost.backend();

        // A property the engine does not know fails at once and asks nothing of the server.
        Recorder unknown = new Recorder();
        // The failure is asserted straight after the call, with no wait, so it is reported before
        // startDownload returns.
        properties.startDownload(99, unknown);
        assertEquals(List.of(99), unknown.failed);
        // No request of any kind was made to the property files endpoint.
        assertEquals(0, backend.requestCount(PROPERTY_FILES));

        // While the first download is held at its first file, a second one waits in the queue and
        // is stopped there.
        CountDownLatch holding = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Blocks inside its first progress callback: it signals holding, then waits up to 20
        // seconds on release, so the first download stays busy while the next request queues.
        Recorder first = new Recorder() {
            @Override
            public void onProgress(int propertyId, int completedCount, int totalCount) {
                super.onProgress(propertyId, completedCount, totalCount);
                holding.countDown();
                awaitQuietly(release);
            }
        };
        properties.startDownload(1, first);
        // Waits until the first download is parked inside onProgress.
        assertTrue(holding.await(20, TimeUnit.SECONDS));
        // Queued behind the held download, then stopped by property id before it could run.
        properties.startDownload(1, new Recorder());
        properties.stopDownload(1);
        // Releasing lets the first download finish; without it, the listener would sit out its
        // full 20-second timeout.
        release.countDown();
        assertTrue(SdkHost.waitFor(() -> first.ended() == 1, 20_000));
        assertEquals(List.of(1), first.completed);

        // The next request carries the version now stored, so the stopped one (made before any was
        // stored) never reached the server.
        Recorder again = new Recorder();
        properties.startDownload(1, again);
        assertTrue(SdkHost.waitFor(() -> again.ended() == 1, 20_000));
        List<String> bodies = backend.received(PROPERTY_FILES);
        // Two bodies: the first download and this one; the stopped request added none.
        assertEquals(2, bodies.size());
        // The second body's currentVersion is 1, the version the first download stored.
        assertEquals(1, JsonParser.parseString(bodies.get(1)).getAsJsonObject().get("currentVersion").getAsInt());
        assertEquals(DownloadStatus.DOWNLOADED, properties.getDownloadStatus(1).getStatus());

        // A property whose building lost its data is no longer fully downloaded.
        BuildingDataTable.getInstance().deleteBuildingData(20);
        assertEquals(DownloadStatus.UPDATE_AVAILABLE, properties.getDownloadStatus(1).getStatus());

        // With the server out of reach, its download fails instead of completing without the building.
        BackendServer.stop();
        Recorder offline = new Recorder();
        properties.startDownload(1, offline);
        assertTrue(SdkHost.waitFor(() -> offline.ended() == 1, 20_000));
        assertEquals(List.of(1), offline.failed);
    }

    /**
     * Waits on the latch for up to 20 seconds; on interrupt it sets the thread's interrupt flag
     * again instead of throwing, since onProgress declares no checked exceptions.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What a download listener heard. */
    private static class Recorder extends PropertyDownloadManager.Listener {
        /**
         * Entries read "completed of total", for example "2 of 3"; copy-on-write lists because
         * download threads write while the test thread reads.
         */
        final List<String> progress = new CopyOnWriteArrayList<>();
        final List<Integer> completed = new CopyOnWriteArrayList<>();
        final List<Integer> failed = new CopyOnWriteArrayList<>();

        /**
         * Number of final callbacks; one finished download adds exactly one.
         */
        int ended() {
            return completed.size() + failed.size();
        }

        @Override
        public void onProgress(int propertyId, int completedCount, int totalCount) {
            progress.add(completedCount + " of " + totalCount);
        }

        @Override
        public void onComplete(int propertyId) {
            completed.add(propertyId);
        }

        @Override
        public void onFail(int propertyId, Exception ex) {
            failed.add(propertyId);
        }
    }
}
