/*
 * Tests BuildingDataTable together with CalvitiaDatabase, the engine's read side. A building item
 * is stored the way a download leaves it: a gzip file in the data directory plus a list entry. A
 * newer version replaces the old file, and the engine reads the newest content back uncompressed
 * under its item type. Once deleteBuildingData runs, the building reads as absent.
 * SdkHost.database() is called before the singleton table is taken.
 */
package com.calvitia.positioning.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.BuildingDataType;
import com.calvitia.corepositioning.cppObjects.swig.ObjectDataMap;
import com.calvitia.positioning.core.map_download.BuildingListFilesResponse;
import com.calvitia.positioning.core.utils.common.Compression;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BuildingDataTableTest {

    @Test
    public void aNewVersionOfABuildingReplacesItsFileAndDeleteClearsIt() throws Exception {
        SdkHost.database();
        BuildingDataTable table = BuildingDataTable.getInstance();
        // A second view of the same storage, used to check what the engine would read.
        CalvitiaDatabase engineSide = new CalvitiaDatabase(null);
        ObjectDataMap items = new ObjectDataMap();

        assertTrue(table.insertOrUpdate(downloaded(10, 1, "b10v1")));
        assertTrue(table.insertOrUpdate(downloaded(10, 2, "b10v2")));

        // Inserting version 2 deletes version 1's file.
        assertFalse(new File(CalvitiaDb.getDataDir(), "b10v1").exists());
        // The call returns the stored version, 2, and fills items keyed by item data type 900.
        assertEquals(2, engineSide.getBuildingData(10, BuildingDataType.BUILDING_INDOOR_DATA, items));
        // The item was written gzip-compressed but comes back as plain JSON.
        assertEquals("{\"buildingId\":10,\"version\":2}", new String(
                DbHelper.CharVectorToByteArray(items.get(900).getCharArray()), StandardCharsets.UTF_8));
        assertTrue(table.isBuildingDataDownloaded(10));

        table.deleteBuildingData(10);
        assertFalse(table.isBuildingDataDownloaded(10));
        // Once deleted, the building answers -1 and the map is left empty.
        assertEquals(-1, engineSide.getBuildingData(10, BuildingDataType.BUILDING_INDOOR_DATA, items));
        assertTrue(items.isEmpty());
    }

    /** A building's indoor data as a download leaves it: its file in the data directory, and its list entry. */
    private static BuildingListFilesResponse.BuildingDataItem downloaded(int buildingId, int version, String fileId)
            throws Exception {
        // Writes the gzip-compressed JSON under the name that the list entry's filerId points to.
        try (FileOutputStream out = new FileOutputStream(CalvitiaDb.getDataDir() + fileId)) {
            out.write(Compression.GZIPCompress(("{\"buildingId\":" + buildingId + ",\"version\":" + version + "}")
                    .getBytes(StandardCharsets.UTF_8)));
        }
        BuildingListFilesResponse.BuildingDataItem building = new BuildingListFilesResponse.BuildingDataItem();
        building.buildingId = buildingId;
        building.version = version;
        // A single item of type 900, linking the building to the file written above.
        BuildingListFilesResponse.BuildingDataItem.DataItem item = new BuildingListFilesResponse.BuildingDataItem.DataItem();
        item.filerId = fileId;
        item.itemDataType = 900;
        building.dataItems.add(item);
        return building;
    }
}
