/*
 * Tests PropertyDataTable's storage and what the engine-side CalvitiaDatabase reads from it. Small
 * items stay in the table, while large ones go to files under PropertyData named
 * property_type_version, and a newer version replaces the file. Versions are tracked per item
 * type. refreshProperties rewrites the property list rows and drops unlisted properties. A
 * downloaded item is read back by type, and deleting it leaves the list row. Data goes in
 * gzip-compressed, and the helpers at the bottom turn the returned ByteArray back into bytes or
 * UTF-8 text.
 */
package com.calvitia.positioning.core.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.ByteArray;
import com.calvitia.corepositioning.cppObjects.swig.ObjectDataMap;
import com.calvitia.corepositioning.cppObjects.swig.StringVector;
import com.calvitia.positioning.core.map_download.PropertyFilesResponse;
import com.calvitia.positioning.core.network.gets.PropertyList;
import com.calvitia.positioning.core.utils.common.Compression;
import com.calvitia.testing.SdkHost;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PropertyDataTableTest {

    @Test
    public void itemsAreKeptInTheTableOrInAFileBySizeAndReadBackUncompressed() throws Exception {
        SdkHost.database();
        PropertyDataTable table = PropertyDataTable.getInstance();
        File files = new File(CalvitiaDb.getDataDir(), "PropertyData");

        // Arguments are item type, property, version and data, as the file name "1_400_1" and the
        // version map below show.
        table.insertOrUpdate(200, 1, 3, Compression.GZIPCompress(utf8("{\"small\":true}")));
        assertEquals("{\"small\":true}", text(table.getObjectData(1, 200)));
        // A small item creates no file.
        assertEquals(0, files.list().length);

        // 80000 bytes and more go to a file named after property, type and version; a newer
        // version replaces the file.
        table.insertOrUpdate(400, 1, 1, Compression.GZIPCompress(randomBytes(100_000, 1)));
        // Random bytes barely compress, so the 100000-byte item stays large after gzip and is
        // written to the file 1_400_1.
        assertArrayEquals(new String[]{"1_400_1"}, files.list());
        byte[] newer = randomBytes(120_000, 2);
        table.insertOrUpdate(400, 1, 2, Compression.GZIPCompress(newer));
        // Version 2's file replaces version 1's.
        assertArrayEquals(new String[]{"1_400_2"}, files.list());
        // The file's content is read back whole and uncompressed.
        assertArrayEquals(newer, bytes(table.getObjectData(1, 400)));

        // Maps each item type to the last version inserted: 200 at version 3, 400 at version 2.
        assertEquals(Map.of(200, 3, 400, 2), table.getVersions(1).getDataVersions());
    }

    @Test
    public void theListRowsFeedTheEngineAndARefreshDropsPropertiesNoLongerListed() {
        SdkHost.database();
        PropertyDataTable table = PropertyDataTable.getInstance();
        CalvitiaDatabase engineSide = new CalvitiaDatabase(null);

        table.refreshProperties(list("{\"1\": {\"propertyId\": 1, \"longName\": \"North\"},"
                + " \"2\": {\"propertyId\": 2, \"longName\": \"South\"}}"));
        // The engine sees one row for each listed property.
        assertEquals(2, rows(engineSide).size());

        table.refreshProperties(list("{\"1\": {\"propertyId\": 1, \"longName\": \"North Campus\"}}"));
        // Property 2 is dropped and property 1's row is replaced with the new name, stored as
        // compact JSON rather than the spaced input.
        assertEquals(List.of("{\"propertyId\":1,\"longName\":\"North Campus\"}"), rows(engineSide));
        // A property no longer listed has no info row.
        assertNull(engineSide.getPropertyInfoJson(2));
    }

    @Test
    public void downloadedFilesAreReadWithTheirVersionAndDeleteLeavesOnlyTheListRow() throws Exception {
        SdkHost.database();
        PropertyDataTable table = PropertyDataTable.getInstance();
        CalvitiaDatabase engineSide = new CalvitiaDatabase(null);
        // Property 1 is listed first, so it has the row that must survive the deletion below.
        table.refreshProperties(list("{\"1\": {\"propertyId\": 1}}"));

        // As a download leaves it: the unzipped item under its id in the data directory.
        try (FileOutputStream out = new FileOutputStream(CalvitiaDb.getDataDir() + "p1v1")) {
            out.write(Compression.GZIPCompress(utf8("{\"propertyId\":1}")));
        }
        // Ties the file p1v1 to item type 200 of property 1 at version 1.
        PropertyFilesResponse response = new PropertyFilesResponse();
        response.mapDataId = 1;
        response.version = 1;
        PropertyFilesResponse.DataItem item = new PropertyFilesResponse.DataItem();
        item.dataId = "p1v1";
        item.itemDataType = 200;
        response.dataItems.add(item);
        assertTrue(table.insertOrUpdate(response));
        // An item of a type the engine does not read with the property's data.
        table.insertOrUpdate(999, 1, 1, Compression.GZIPCompress(utf8("{}")));

        ObjectDataMap items = new ObjectDataMap();
        // Returns the property's version, 1, and fills only type 200, leaving out the type 999
        // item.
        assertEquals(1, engineSide.getPropertyData(1, items));
        assertEquals(Set.of(200), items.keySet());
        assertEquals("{\"propertyId\":1}", text(items.get(200)));
        assertTrue(table.isPropertyDataDownloaded(1));

        table.deletePropertyData(1);
        assertFalse(table.isPropertyDataDownloaded(1));
        assertEquals(-1, engineSide.getPropertyData(1, items));
        assertTrue(items.isEmpty());
        // Deleting the data keeps the property's list row.
        assertNotNull(engineSide.getPropertyInfoJson(1));
    }

    /**
     * Wraps the map under "propertyMap" so that Gson can parse it as a PropertyList.Response.
     */
    private static PropertyList.Response list(String propertyMap) {
        return new Gson().fromJson("{\"propertyMap\": " + propertyMap + "}", PropertyList.Response.class);
    }

    private static List<String> rows(CalvitiaDatabase engineSide) {
        StringVector rows = new StringVector();
        // The StringVector is returned directly as the list of rows.
        engineSide.populatePropertyInfoJsonList(rows);
        return rows;
    }

    /**
     * The seed makes the data the same on every run.
     */
    private static byte[] randomBytes(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] bytes(ByteArray data) {
        return DbHelper.CharVectorToByteArray(data.getCharArray());
    }

    private static String text(ByteArray data) {
        return new String(bytes(data), StandardCharsets.UTF_8);
    }
}
