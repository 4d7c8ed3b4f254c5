/*
 * Moves a simulated user between fixed Web Mercator points with GPS fixes and records what fires.
 * Geofence callbacks are recorded as "tag/id in" or "tag/id out", and alert callbacks as
 * "property/alert/trigger", in two thread-safe lists. Order matters: adding a geofence fails
 * before initialization and succeeds once the SDK is initialized behind the licence and the Arts
 * Building data is cached. The assertions cover several rules: a listener registered twice still
 * hears each alert once, a removed listener hears nothing, removed alerts no longer fire, and
 * removed geofences no longer report.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.AlertEventCallback;
import com.calvitia.corepositioning.cppObjects.swig.CppGeofenceTrigger;
import com.calvitia.corepositioning.cppObjects.swig.CppGeofenceTriggers;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Geofences and alerts fire as the user moves about the Maple Hill campus: the Maple Café (entity
 * 1002 in the Arts Building), the Quad and the bike parking outdoors, and a point off campus.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencesAndAlertsTest {
    /**
     * The café point is about 111 m west of the quad point, so it lies outside the quad geofence.
     */
    private static final double[] CAFE = {-8190871.0, 5700597.0};
    private static final double[] QUAD = {-8190759.73, 5700618.4};
    private static final double[] BIKE_PARKING = {-8190759.73, 5700568.47};
    /**
     * 740 m west of the quad, on the same y.
     */
    private static final double[] OFF_CAMPUS = {-8191500.0, 5700618.4};

    /**
     * The café alert triggers on entity 1002 of property 1, building 10, floor 101.
     */
    private static final String CAFE_ALERT = "{\"_id\":\"alert-cafe\",\"propertyId\":1,\"communication\":{\"triggers\":"
            + "[{\"_id\":\"trigger-cafe\",\"location\":{\"entityZones\":[{\"pid\":1,\"bid\":10,\"fid\":101,\"eid\":1002}]}}]}}";
    /**
     * The campus alert has no triggers, and its event arrives with the alert id as the trigger id
     * (see the expected "1/alert-campus/alert-campus").
     */
    private static final String CAMPUS_ALERT = "{\"_id\":\"alert-campus\",\"propertyId\":1}";

    /**
     * Copy-on-write lists, because callbacks can be added from other threads while the test thread
     * reads them.
     */
    private final List<String> geofenceEvents = new CopyOnWriteArrayList<>();
    private final List<String> alertEvents = new CopyOnWriteArrayList<>();

    @Test
    public void geofencesAndAlertsFireAsTheUserMoves() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        CalvitiaCoreApi api = (CalvitiaCoreApi) coreApi;
        // Building and floor -1 put the trigger outdoors on property 1, at the quad point.
        CppGeofenceTrigger quad = new CppGeofenceTrigger("quad", new MercatorZone(1, -1, -1, QUAD[0], QUAD[1]), 30);
        // Adding a geofence before initialization is refused.
        assertFalse(api.coreGeofences().addGeofence(7, quad));

        SdkHost.initializeBehindLicence(coreApi);
        AtomicReference<BuildingData> arts = new AtomicReference<>();
        // The callback fills the reference once building 10 is downloaded and cached, and the wait
        // below polls for it.
        coreApi.buildingManager().downloadAndCache(10, arts::set);
        assertTrue(SdkHost.waitFor(() -> arts.get() != null, 10_000));

        assertTrue(api.coreGeofences().setGeofenceCallback((tag, id, entered) -> geofenceEvents.add(tag + "/" + id + (entered ? " in" : " out"))));
        assertTrue(api.coreGeofences().addGeofence(7, quad));
        assertTrue(api.coreGeofences().addGeofences(7, new CppGeofenceTriggers(Collections.singletonList(
                new CppGeofenceTrigger("bike", new MercatorZone(1, -1, -1, BIKE_PARKING[0], BIKE_PARKING[1]), 10)))));
        AlertEventCallback listener = (propertyId, triggerId, alertId) -> alertEvents.add(propertyId + "/" + alertId + "/" + triggerId);
        List<String> removedListenerEvents = new CopyOnWriteArrayList<>();
        AlertEventCallback removedListener = (propertyId, triggerId, alertId) -> removedListenerEvents.add(alertId);
        api.coreAlerts().addAlertEventListener(listener);
        // The second registration of the same listener must not double its events: exactly two
        // alert events are expected below, and still two at the end.
        api.coreAlerts().addAlertEventListener(listener);
        api.coreAlerts().addAlertEventListener(removedListener);
        // Registered and then removed before any alert exists, so it must record nothing.
        api.coreAlerts().removeAlertEventListener(removedListener);
        api.coreAlerts().addAlert(CAFE_ALERT);
        api.coreAlerts().addAlert(CAMPUS_ALERT);

        moveTo(coreApi, CAFE);
        // One fix in the café fires both alerts at once: the café through its entity trigger and
        // the campus alert with no trigger. They are compared as a set because their order is not
        // fixed.
        assertTrue(SdkHost.waitFor(() -> alertEvents.size() == 2, 5_000));
        assertEquals(new HashSet<>(Arrays.asList("1/alert-cafe/trigger-cafe", "1/alert-campus/alert-campus")), new HashSet<>(alertEvents));
        moveTo(coreApi, QUAD);
        assertGeofenceEvents("7/quad in");

        // The café alert is gone: coming back into the café fires nothing.
        api.coreAlerts().removeAlert(1, "alert-cafe");
        // Leaving the quad for the café and coming back gives "out" then "in" again, and no new
        // alert event.
        moveTo(coreApi, CAFE);
        moveTo(coreApi, QUAD);
        assertGeofenceEvents("7/quad in", "7/quad out", "7/quad in");

        // So are all alerts of property 1: coming back onto the campus fires nothing.
        api.coreAlerts().removeAlerts(1);
        moveTo(coreApi, OFF_CAMPUS);
        moveTo(coreApi, QUAD);
        assertGeofenceEvents("7/quad in", "7/quad out", "7/quad in", "7/quad out", "7/quad in");
        // Still the two events from the first café visit.
        assertEquals(2, alertEvents.size());
        assertTrue(removedListenerEvents.isEmpty());

        // Without the quad geofence, walking to the bike parking only reports the bike geofence.
        assertTrue(api.coreGeofences().removeGeofence(7, "quad"));
        // The bike point is about 50 m south of the quad point. With quad removed, its exit is not
        // reported, only the bike entry.
        moveTo(coreApi, BIKE_PARKING);
        assertGeofenceEvents("7/quad in", "7/quad out", "7/quad in", "7/quad out", "7/quad in", "7/bike in");
        assertTrue(api.coreGeofences().removeAllGeofences(7));
        // Nothing is left under tag 7, so a second removeAll reports false.
        assertFalse(api.coreGeofences().removeAllGeofences(7));
    }

    private void assertGeofenceEvents(String... expected) {
        // The waitFor result is ignored, so on a timeout the equality check still runs and shows
        // the actual event list.
        SdkHost.waitFor(() -> geofenceEvents.size() >= expected.length, 5_000);
        assertEquals(Arrays.asList(expected), geofenceEvents);
    }

    private static void moveTo(CoreApi coreApi, double[] point) throws Exception {
        SdkHost.gpsFix(coreApi, point[0], point[1], 5);
    }
}
