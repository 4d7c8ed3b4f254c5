/*
 * Tests of analytics queuing through the `UnsentData` table. `queuedSince` reads this test's rows
 * for one data type in insertion order, and `Queued` unzips each row's file into a JSON object so
 * its fields can be checked. The tests cover four things. Five app events become five
 * mobile-analytics packages. A package of positions is handed out when the user leaves a property,
 * with no connection history written. Reporting and collection-mode settings are stored in shared
 * preferences. Incomplete events are dropped. Tests that stop `BackendServer` depend on the
 * `@After` method to bring it back for the next test.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.calvitia.backend.BackendServer;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.MapAnalyticsActionType;
import com.calvitia.corepositioning.cppObjects.swig.MarketingEventType;
import com.calvitia.corepositioning.cppObjects.swig.MarketingInteractionType;
import com.calvitia.positioning.core.database.CalvitiaDb;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.testing.SdkHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Analytics events become engine packages that the SDK queues in the UnsentData table, one gzip
 * file each. The server replacement is stopped while events are made, so SyncManager keeps the
 * rows (sending them is not tested here).
 */
@RunWith(RobolectricTestRunner.class)
public class CalvitiaAnalyticsApiTest {
    /**
     * Values of the `UnsentData.DataType` column: 100 for position analytics packages, 500 for
     * mobile analytics. Mobile-analytics file names also start with "500_".
     */
    private static final int ANALYTICS = 100;
    private static final int MOBILE_ANALYTICS = 500;

    @After
    public void restartBackend() {
        // Several tests stop the server so that rows stay queued; this runs after every test to
        // restore it.
        SdkHost.backend();
    }

    @Test
    public void eventsAreQueuedAsMobileAnalyticsPackages() throws Exception {
        CalvitiaAnalyticsApi analytics = analyticsWithEngine();
        // Rows may remain from earlier work. Filtering on `Timestamp` >= start limits the checks
        // to rows this test produced.
        long start = System.currentTimeMillis();

        analytics.updateScreen("Map");
        // This screen event carries a bundle with property 1 and category "Food". The first screen
        // event has no bundle and is queued with property -1.
        analytics.updateScreen("Search", new CalvitiaAnalyticsApi.AnalyticsBundleBuilder()
                .setPropertyId(1).setCategoryName("Food").build());
        analytics.addSearchEvent("main-bar", "cafe", "Maple Café", new CalvitiaAnalyticsApi.AnalyticsBundleBuilder().build());
        analytics.addMapAnalyticsEvent(mapleCafe(), MapAnalyticsActionType.NAVIGATE);
        analytics.addMarketingAnalyticsEvent("spring-fair", MarketingEventType.VIEW_FEED, MarketingInteractionType.CLICK_VIEW_MAP);

        // Waits for exactly five rows. `queuedSince` returns them in rowid order, so the indices
        // below follow the calls: 0 Map screen, 1 Search screen, 2 search, 3 map action, 4
        // marketing.
        assertTrue(SdkHost.waitFor(() -> queuedSince(MOBILE_ANALYTICS, start).size() == 5, 10_000));
        List<Queued> queued = queuedSince(MOBILE_ANALYTICS, start);
        String url = SdkHost.app().getString(R.string.ANALYTICS_DATA_URL) + "MobileAnalytics/PostMobileAnalyticsPackage";
        for (Queued row : queued) {
            assertEquals(url, row.url);
            // Each file lies in a directory named "UnsentData" and its name starts with the data
            // type and an underscore.
            assertTrue(row.file.getParentFile().getName().equals("UnsentData") && row.file.getName().startsWith("500_"));
        }
        assertEquals("screen", queued.get(0).json.get("type").getAsString());
        assertEquals("Map", queued.get(0).json.get("screen").getAsString());
        assertEquals(-1, queued.get(0).propertyId);
        assertEquals(1, queued.get(1).propertyId);
        // The category name is stored as the first element of a "categories" array inside
        // "bundle".
        assertEquals("Food", queued.get(1).json.getAsJsonObject("bundle").getAsJsonArray("categories").get(0).getAsString());
        JsonObject search = queued.get(2).json;
        assertEquals("search", search.get("type").getAsString());
        assertEquals("main-bar", search.get("searchBarLabel").getAsString());
        assertEquals("cafe", search.get("searchTerm").getAsString());
        assertEquals("Maple Café", search.get("selection").getAsString());
        JsonObject map = queued.get(3).json;
        // Enum values are written by name, for both the map action and the marketing interaction.
        assertEquals("NAVIGATE", map.get("action").getAsString());
        // The map event's waypoint takes its name from the `SearchEntity` built by `mapleCafe`.
        assertEquals("Maple Café", map.getAsJsonObject("waypoint").get("name").getAsString());
        JsonObject marketing = queued.get(4).json;
        assertEquals("spring-fair", marketing.get("name").getAsString());
        assertEquals("CLICK_VIEW_MAP", marketing.get("interactionType").getAsString());
    }

    @Test
    public void positionPackagesAreQueuedAsAnalyticsPackagesWithoutConnectionHistory() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        // Stopped after initialisation, so that the package produced by the fixes stays queued.
        BackendServer.stop();
        long start = System.currentTimeMillis();

        // On the Quad, then off campus: leaving the property hands out the package of its positions.
        SdkHost.gpsFix(coreApi, -8190759.73, 5700618.4, 5);
        // Same y, with x moving from -8190759.73 to -8191500.0, about 740 units west, which takes
        // the user off the property.
        SdkHost.gpsFix(coreApi, -8191500.0, 5700618.4, 5);

        assertTrue(SdkHost.waitFor(() -> queuedSince(ANALYTICS, start).size() == 1, 10_000));
        Queued queued = queuedSince(ANALYTICS, start).get(0);
        assertEquals(SdkHost.app().getString(R.string.ANALYTICS_DATA_URL) + "Analytics/PostAnalyticsPackage", queued.url);
        // The package is queued under property 1, the property the user left.
        assertEquals(1, queued.propertyId);
        assertEquals("positions", queued.json.get("type").getAsString());
        // Only one position is in the package, though two fixes were sent.
        assertEquals(1, queued.json.getAsJsonArray("positions").size());
        // No `ConnectionHistory` row was collected since the test began, while the position
        // package was queued.
        try (Cursor history = CalvitiaDb.getDb().rawQuery("SELECT COUNT(*) FROM ConnectionHistory WHERE CollectedTimestamp >= ?",
                new String[]{String.valueOf(start)})) {
            assertTrue(history.moveToFirst());
            assertEquals(0, history.getInt(0));
        }
    }

    @Test
    public void collectionModeAndLocationReportingAreKeptInThePreferences() throws Exception {
        SdkHost.coreApi();
        // The API writes to this preferences file, so the test reads it back directly.
        SharedPreferences preferences = SdkHost.app().getSharedPreferences("CALVITIA_PREFERENCES", Context.MODE_PRIVATE);
        CalvitiaAnalyticsApi analytics = CalvitiaAnalyticsApi.getInstance();

        // Read with default true, so this passes whether the key is absent or already true.
        assertTrue(preferences.getBoolean("enablePostUserPosition", true));
        analytics.enableLocationReporting(false);
        analytics.setAnalyticsCollectionMode(2);

        // Still read with default true, so false here proves that false was actually written.
        assertFalse(preferences.getBoolean("enablePostUserPosition", true));
        assertEquals(2, preferences.getInt("ANALYTICS_MODE", 0));
        analytics.enableLocationReporting(true);
        // Read with default false this time, so true proves that true was written, not that the
        // key is missing.
        assertTrue(preferences.getBoolean("enablePostUserPosition", false));
    }

    @Test
    public void incompleteEventsAreDropped() throws Exception {
        CalvitiaAnalyticsApi analytics = analyticsWithEngine();
        long start = System.currentTimeMillis();

        // Four incomplete events: a search with no selection, a search with no bundle, a map event
        // with no entity, and a map event with an empty `SearchEntity`.
        analytics.addSearchEvent("main-bar", "cafe", null, new CalvitiaAnalyticsApi.AnalyticsBundleBuilder().build());
        analytics.addSearchEvent("main-bar", "cafe", "Maple Café", null);
        analytics.addMapAnalyticsEvent(null, MapAnalyticsActionType.SELECTED);
        analytics.addMapAnalyticsEvent(new SearchEntity(), MapAnalyticsActionType.SELECTED);
        // A complete event sent last, which the wait below looks for. Exactly one row, showing
        // "After", means none of the four before it was queued.
        analytics.updateScreen("After");

        assertTrue(SdkHost.waitFor(() -> !queuedSince(MOBILE_ANALYTICS, start).isEmpty(), 10_000));
        List<Queued> queued = queuedSince(MOBILE_ANALYTICS, start);
        assertEquals(1, queued.size());
        assertEquals("After", queued.get(0).json.get("screen").getAsString());
    }

    /**
     * The SDK's analytics once the engine has its callbacks (init waits for the licence), with
     * the server replacement stopped so that queued packages stay queued.
     */
    private static CalvitiaAnalyticsApi analyticsWithEngine() {
        // Waiting for `CHECK_LICENCE` means the engine has its callbacks. Only then is the server
        // stopped, so events made afterwards become queued packages.
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        BackendServer.stop();
        return ((CalvitiaCoreApi) coreApi).analyticsManager();
    }

    private static SearchEntity mapleCafe() {
        // One entity zone in building 10, floor 101, entity 1002; the other text fields are empty.
        return new SearchEntity(Common.MapDataType.BUILDING, "maple_cafe", "Maple Café", "", "", "",
                Collections.emptySet(), Collections.emptySet(), "",
                Collections.singletonList(new EntityZone(1, 10, 101, 1002)));
    }

    /**
     * Rows of the data type queued since the given time, oldest first, with their payloads.
     */
    private static List<Queued> queuedSince(int dataType, long startMs) {
        // Payloads are parsed while rows are read. A file that is missing or not gzip ends this
        // call with an `AssertionError`.
        List<Queued> rows = new ArrayList<>();
        // `ORDER BY rowid` gives insertion order. The data type and start time are bound as string
        // arguments.
        try (Cursor cursor = CalvitiaDb.getDb().rawQuery(
                "SELECT PropertyId, Url, ObjectFilePath FROM UnsentData WHERE DataType = ? AND Timestamp >= ? ORDER BY rowid",
                new String[]{String.valueOf(dataType), String.valueOf(startMs)})) {
            while (cursor.moveToNext()) {
                rows.add(new Queued(cursor.getInt(0), cursor.getString(1), new File(cursor.getString(2))));
            }
        }
        return rows;
    }

    private static final class Queued {
        final int propertyId;
        final String url;
        final File file;
        final JsonObject json;

        Queued(int propertyId, String url, File file) {
            this.propertyId = propertyId;
            this.url = url;
            this.file = file;
            // The payload must be UTF-8 JSON whose top level is an object; `getAsJsonObject`
            // throws for an array or a primitive.
            this.json = JsonParser.parseString(gunzip(file)).getAsJsonObject();
        }

        private static String gunzip(File file) {
            // Reads the whole file into memory before decompressing it. Any I/O or gzip error,
            // including a missing file, becomes the `AssertionError` below.
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())))) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new AssertionError("Queued package " + file + " is not a gzip file", e);
            }
        }
    }
}
