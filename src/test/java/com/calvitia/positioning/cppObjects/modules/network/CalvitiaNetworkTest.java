/*
 * Exercises building downloads and the network callback the engine calls. Building data is
 * downloaded, cached in memory and stored with its version, and downloadBuildingCalibrationHexs
 * fetches the calibration grid. The grid is stored as another object-data entry for the building
 * under CALIBRATION_AREA. The second test shows that failed downloads return false and leave
 * stored rows alone: an unknown building gets no grid, and a stopped server keeps the property
 * list stored before.
 */
package com.calvitia.positioning.cppObjects.modules.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitia.backend.BackendServer;
import com.calvitia.corepositioning.cppObjects.swig.BuildingDataType;
import com.calvitia.corepositioning.cppObjects.swig.ByteArray;
import com.calvitia.corepositioning.cppObjects.swig.ObjectDataMap;
import com.calvitia.corepositioning.cppObjects.swig.StringVector;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.database.BuildingDataTable;
import com.calvitia.positioning.core.database.CalvitiaDatabase;
import com.calvitia.positioning.core.database.DbHelper;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.testing.SdkHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CalvitiaNetworkTest {
    /**
     * Object-data key under which the calibration grid is stored beside the building's indoor
     * data.
     */
    private static final int CALIBRATION_AREA = 1800;

    @Test
    public void buildingDataAndItsCalibrationGridAreDownloadedAndStored() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        BackendServer backend = SdkHost.backend();

        CompletableFuture<BuildingData> building = new CompletableFuture<>();
        // Completes with the parsed building; the name of entity 1002 proves its content was read.
        coreApi.buildingManager().downloadAndCache(10, building::complete);

        assertEquals("Maple Café", building.get(20, TimeUnit.SECONDS).getEntity(1002).getName());
        assertNotNull(coreApi.buildingManager().getCachedBuildingData(10));
        BuildingDataTable buildings = BuildingDataTable.getInstance();
        assertEquals(DownloadStatus.DOWNLOADED, buildings.getDownloadStatus(10).getStatus());
        // The stored version of building 10 is 2, which the grid download must leave unchanged.
        assertEquals(2, buildings.getBuildingDataVersion(10));

        // The engine asks for a building's calibration grid through the SDK's network callback.
        CalvitiaNetwork network = ((CalvitiaCoreApi) coreApi).getCalvitiaPrivateApi().getNetworkCallback();
        // Returns true on success and has finished by the time it returns, since the request count
        // is checked straight after.
        assertTrue(network.downloadBuildingCalibrationHexs(10));

        assertEquals(1, backend.requestCount("/calibration/Calibration/GetCalibrationHexGrid"));
        // The stored grid comes back as a char vector, which text() turns into a UTF-8 string for
        // Gson.
        JsonObject grid = JsonParser.parseString(text(buildings.getObjectData(CALIBRATION_AREA, 10))).getAsJsonObject();
        assertEquals(101, grid.getAsJsonArray("floors").get(0).getAsJsonObject().get("floorId").getAsInt());
        // The grid is stored beside the building's data, whose version it leaves as it was.
        assertEquals(2, buildings.getBuildingDataVersion(10));
        ObjectDataMap items = new ObjectDataMap();
        // Fills the map with the stored entries for building 10; exactly two keys show the grid
        // was added beside the indoor data and replaced nothing.
        new CalvitiaDatabase(null).getBuildingData(10, BuildingDataType.BUILDING_INDOOR_DATA, items);
        assertEquals(Set.of(BuildingDataType.BUILDING_INDOOR_DATA.swigValue(), CALIBRATION_AREA), items.keySet());
    }

    @Test
    public void failedDownloadsReturnFalseAndKeepWhatIsStored() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);
        CalvitiaNetwork network = ((CalvitiaCoreApi) coreApi).getCalvitiaPrivateApi().getNetworkCallback();
        CalvitiaDatabase database = new CalvitiaDatabase(null);
        // A first successful list download stores the list that must survive the failure below.
        assertTrue(network.downloadPropertyList());

        // No calibration grid for a building the server does not know.
        assertFalse(network.downloadBuildingCalibrationHexs(99));
        // Nothing was stored under the grid key for building 99.
        assertNull(BuildingDataTable.getInstance().getObjectData(CALIBRATION_AREA, 99));

        // With the server down, the property list stored before stays for the engine.
        BackendServer.stop();
        try {
            // A stopped server gives false rather than an exception.
            assertFalse(network.downloadPropertyList());
        } finally {
            // Runs in finally so the server comes back even when the assertion fails.
            SdkHost.backend();
        }
        StringVector rows = new StringVector();
        database.populatePropertyInfoJsonList(rows);
        // The single row stored earlier is still there, and it is property 1's.
        assertEquals(1, rows.size());
        assertEquals("Maple Hill Campus",
                JsonParser.parseString(database.getPropertyInfoJson(1)).getAsJsonObject().get("longName").getAsString());
    }

    private static String text(ByteArray data) {
        // Turns the engine's ByteArray into Java bytes through its char vector, then decodes them
        // as UTF-8.
        return new String(DbHelper.CharVectorToByteArray(data.getCharArray()), StandardCharsets.UTF_8);
    }
}
