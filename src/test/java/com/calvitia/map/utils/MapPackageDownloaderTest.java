/*
 * Drives the shared MapPackageDownloader against the SdkHost backend. The completion callback
 * counts finished downloads, and each package's status is read by reflection from the downloader's
 * private packageManager. The first test fetches package 1 and the base layer, compares the bytes
 * on disk with the stored files, and checks that asking again sends no request. The second test
 * asks for a package the store lacks. It checks that a duplicate request is not sent while the
 * first is running, that the package ends as failed, and that a later check asks the store again.
 */
package com.calvitia.map.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.MapPackageManager.PackageStatus;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Map tile packages (MBTiles) fetched from the package store (the backend, through the AWS S3
 * transfer client) and merged into the map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPackageDownloaderTest {
    /**
     * The request path prefix of the package store; each package's file name is appended to it.
     */
    private static final String STORE = "/mappackages/map-packages/";

    /**
     * packageManager is private, so setAccessible must run before get can read it.
     */
    private static PackageStatus status(MapPackageDownloader downloader, int packageId) throws Exception {
        Field packageManager = MapPackageDownloader.class.getDeclaredField("packageManager");
        packageManager.setAccessible(true);
        return ((MapPackageDownloader.PackageManagerWrapper) packageManager.get(downloader)).getPackageStatus(packageId);
    }

    /**
     * Gives the expected bytes of a stored file from the backend class's resources;
     * try-with-resources closes the stream.
     */
    private static byte[] stored(String key) throws Exception {
        try (InputStream in = SdkHost.backend().getClass().getResourceAsStream("campus/mappackages/" + key)) {
            return in.readAllBytes();
        }
    }

    /**
     * Downloads land in the app's external files directory, so they are looked up there by name.
     */
    private static File downloaded(String name) {
        return new File(SdkHost.app().getExternalFilesDir(null), name);
    }

    @Test
    public void packagesAndTheBaseLayerAreDownloadedOnceAndMerged() throws Exception {
        // Called only for its side effects; the return value is unused.
        SdkHost.coreApi();
        AtomicInteger completed = new AtomicInteger();

        // The callback runs once for each completed download, so completed counts them.
        MapPackageDownloader downloader = MapPackageDownloader.sharedInstance(SdkHost.app(), completed::incrementAndGet);

        // The empty base layer shipped with the app is in place at once.
        try (InputStream asset = SdkHost.app().getAssets().open("baselayer.mbtiles")) {
            // The base layer file is compared with the asset right after the downloader is made,
            // before any download runs.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(downloaded("baselayer.mbtiles").toPath()));
        }

        downloader.downloadFile(1);
        // Checked at once, before simulated time passes, so the download is still in progress.
        assertEquals(PackageStatus.eInProgress, status(downloader, 1));
        assertTrue(SdkHost.waitWhileTimePasses(() -> completed.get() == 1, 10_000));
        assertEquals(PackageStatus.eDownloaded, status(downloader, 1));
        // The downloaded file must match the stored one byte for byte.
        assertArrayEquals(stored("1.mbtiles"), Files.readAllBytes(downloaded("1.mbtiles").toPath()));

        downloader.downloadBaseMapLayer();
        assertTrue(SdkHost.waitWhileTimePasses(() -> completed.get() == 2, 10_000));
        assertArrayEquals(stored("baselayer_canada.mbtiles"),
                Files.readAllBytes(downloaded("baselayer_canada.mbtiles").toPath()));

        // Both are had: asking again fetches nothing.
        downloader.checkMapForProperty(1);
        downloader.downloadBaseMapLayer();
        // A condition that never holds, used only to let half a second pass so that any stray
        // request would show in the counts below.
        SdkHost.waitWhileTimePasses(() -> false, 500);
        assertEquals(1, SdkHost.backend().requestCount(STORE + "1.mbtiles"));
        assertEquals(1, SdkHost.backend().requestCount(STORE + "baselayer_canada.mbtiles"));
        // Still 2: the repeated requests ran no callback.
        assertEquals(2, completed.get());
    }

    @Test
    public void aPackageTheStoreLacksFailsAndIsAskedForAgain() throws Exception {
        SdkHost.coreApi();
        AtomicInteger completed = new AtomicInteger();
        MapPackageDownloader downloader = MapPackageDownloader.sharedInstance(SdkHost.app(), completed::incrementAndGet);

        // A second request while the first is under way is not sent.
        downloader.downloadFile(99);
        // A check while package 99 is in progress must not start a second request; the count of 1
        // below shows that.
        downloader.checkMapForProperty(99);
        // status throws checked exceptions, which the lambda cannot pass on, so they are rethrown
        // as AssertionError.
        assertTrue(SdkHost.waitWhileTimePasses(() -> {
            try {
                return status(downloader, 99) == PackageStatus.eFailed;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10_000));
        assertEquals(1, SdkHost.backend().requestCount(STORE + "99.mbtiles"));

        // After the failure a new check asks the store again, which makes the second request.
        downloader.checkMapForProperty(99);
        assertTrue(SdkHost.waitWhileTimePasses(() -> SdkHost.backend().requestCount(STORE + "99.mbtiles") == 2, 10_000));
        // A failed download is never counted as completed.
        assertEquals(0, completed.get());
    }
}
