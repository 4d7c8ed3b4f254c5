/*
 * Tests how UnsentDataTable stores pending packages. Each insert gets its own file under
 * UnsentData, and the data is kept gzip-compressed; it can be read either as stored or
 * decompressed. Deleting by data type and timestamp removes only that package and its file.
 */
package com.calvitia.positioning.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.ByteArray;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.positioning.core.models.database.UnsentDataItem;
import com.calvitia.positioning.core.utils.common.Compression;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnsentDataTableTest {
    private static final int MOBILE = UnsentDataTable.DataType.MobileAnalytics;

    @Test
    public void eachPackageKeepsItsOwnFileAndDeletingOneKeepsTheOthers() throws Exception {
        SdkHost.database();
        // No private API is passed; this storage test works without one.
        UnsentDataTable table = new UnsentDataTable(null);
        int noCalibration = Common.CalibrationMode.NO_CALIBRATION.swigValue();
        File files = new File(CalvitiaDb.getDataDir(), "UnsentData");

        table.insertData(3, MOBILE, noCalibration, bytes("{\"screen\":\"Map\"}"));
        // The first package's timestamp is the key the delete below uses.
        long first = UnsentDataTable.getAllUnsentDataItems().get(0).getTimestamp();
        // Waits until the clock is past the first timestamp, so the second package is stamped
        // later; the delete's type-and-timestamp key then picks out only the first.
        assertTrue(SdkHost.waitFor(() -> System.currentTimeMillis() > first, 1_000));
        table.insertData(3, MOBILE, noCalibration, bytes("{\"screen\":\"Search\"}"));
        assertEquals(2, files.list().length);

        // Kept gzip-compressed, as they are posted, and read back raw on request.
        List<UnsentDataItem> stored = table.getUnsentDataItems(3, MOBILE, false);
        // With false the data comes back as stored, gzip-compressed.
        assertEquals("{\"screen\":\"Map\"}", new String(Compression.GZIPDecompress(stored.get(0).getObjectData()), StandardCharsets.UTF_8));
        // With true it comes back decompressed.
        assertEquals("{\"screen\":\"Map\"}", text(table.getUnsentDataItems(3, MOBILE, true).get(0)));

        // Removes only the first package, matched by its type and timestamp.
        UnsentDataTable.deleteUnsentData(MOBILE, first);

        List<UnsentDataItem> left = table.getUnsentDataItems(3, MOBILE, true);
        assertEquals(1, left.size());
        assertEquals("{\"screen\":\"Search\"}", text(left.get(0)));
        // The deleted package's file is gone as well, while the other file stays.
        assertEquals(1, files.list().length);
    }

    private static ByteArray bytes(String text) {
        return new ByteArray(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(UnsentDataItem item) {
        return new String(item.getObjectData(), StandardCharsets.UTF_8);
    }
}
