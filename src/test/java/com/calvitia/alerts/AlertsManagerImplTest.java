/*
 * Runs the alerts manager end to end against the test backend. The test initialises the SDK,
 * caches building 10 and syncs property 1's alerts. It then feeds GPS fixes so the manager
 * schedules the property's alerts, fires the lecture hall's location trigger and answers fetches
 * by id and by kind. Listeners, the location callback and the in-app bar observer record what they
 * hear into thread-safe lists, which the test polls with SdkHost.waitFor. The test also checks the
 * push token upload, and that a manager obtained after onDestroy replaces the old manager's
 * callback.
 */
package com.calvitia.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Observer;

import com.calvitia.alerts.datasource.AlertsRepository;
import com.calvitia.alerts.datasource.local.BaseAlert;
import com.calvitia.alerts.datasource.local.EmergencyAlert;
import com.calvitia.alerts.datasource.local.ScheduledAlert;
import com.calvitia.alerts.datasource.remote.AlertsResponse;
import com.calvitia.alerts.services.InAppNotificationLiveDatas;
import com.calvitia.backend.BackendServer;
import com.calvitia.inapp_notification.InAppNotification;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.testing.SdkHost;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * The alerts SDK on the Maple Hill campus: the sample server has the always-on closure of Lecture
 * Hall A101 (entity 1003, its trigger auto-dismisses), the Friday-afternoon library hours and the
 * evacuation of Science Hall (emergency).
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsManagerImplTest {
    /**
     * x, y pairs passed to SdkHost.gpsFix: one on the campus quad, where no trigger fires, and one
     * inside Lecture Hall A101.
     */
    private static final double[] QUAD = {-8190759.73, 5700618.4};
    private static final double[] LECTURE_HALL = {-8190819.65, 5700598.43};
    private static final String LECTURE_HALL_ALERT = "alert-lecture-hall-renovation";
    private static final String LIBRARY_ALERT = "alert-library-hours";
    private static final String EVACUATION_ALERT = "alert-chem-lab-evacuation";

    /**
     * Kept in fields so that tearDown can release them even when an assertion fails partway
     * through.
     */
    private AlertsManager alertsManager;
    private Observer<InAppNotificationLiveDatas.Event<InAppNotification>> barObserver;

    /**
     * Unhooks the observer from the LiveData singleton and destroys the manager, so neither
     * carries over into the next test.
     */
    @After
    public void tearDown() {
        if (barObserver != null) {
            InAppNotificationLiveDatas.ActivatedLiveData.getInstance().removeObserver(barObserver);
        }
        if (alertsManager != null) {
            alertsManager.onDestroy();
        }
    }

    @Test
    public void syncedAlertsAreScheduledReportedAndFetched() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        AtomicReference<BuildingData> arts = new AtomicReference<>();
        // Downloads and caches building 10, whose entities the lookups below refer to. The
        // callback sets arts, and the wait polls it for up to 10 s.
        coreApi.buildingManager().downloadAndCache(10, arts::set);
        assertTrue(SdkHost.waitFor(() -> arts.get() != null, 10_000));

        // The sync the manager repeats every 5 minutes fills the cache from the server.
        new AlertsRepository(SdkHost.app()).updateSync(1);
        BackendServer backend = SdkHost.backend();
        // One request each for the property's scheduled list and its emergency list shows that a
        // single sync fetches both.
        assertEquals(1, backend.requestCount("/alerts/property/1"));
        assertEquals(1, backend.requestCount("/alerts/property/1/emergency"));

        List<String> shownInBar = new CopyOnWriteArrayList<>();
        // Records the id of each notification posted to the in-app bar; events whose get() yields
        // null are skipped.
        barObserver = event -> {
            InAppNotification notification = event.get();
            if (notification != null) shownInBar.add(notification.getId());
        };
        InAppNotificationLiveDatas.ActivatedLiveData.getInstance().observeForever(barObserver);

        alertsManager = AlertsManagerImpl.getInstance(SdkHost.app(), coreApi);
        // Each entry is a pair: the alert ids before and after one change of property 1's ongoing
        // alerts.
        List<List<Set<String>>> changes = new CopyOnWriteArrayList<>();
        alertsManager.registerListener(new AlertsOnChangeListener(1) {
            @Override
            public void onChangeInOngoingAlerts(Set<ScheduledAlert> prevAlerts, Set<ScheduledAlert> newAlerts) {
                changes.add(Arrays.asList(ids(prevAlerts), ids(newAlerts)));
            }
        });
        List<String> atLocation = new CopyOnWriteArrayList<>();
        // Each trigger is logged as the alert id plus the auto-dismiss flag, for example
        // "alert-lecture-hall-renovation true".
        alertsManager.setUserAtLocationCallback((alert, autoDismissed) -> atLocation.add(alert.alertId + " " + autoDismissed));

        // The user comes onto the campus: the property's alerts are scheduled.
        SdkHost.gpsFix(coreApi, QUAD[0], QUAD[1], 5);
        // The first change goes from the empty set to a set that holds the always-on lecture hall
        // closure.
        assertTrue(SdkHost.waitFor(() -> !changes.isEmpty(), 10_000));
        assertEquals(Collections.emptySet(), changes.get(0).get(0));
        assertTrue(changes.get(0).get(1).contains(LECTURE_HALL_ALERT));
        Set<String> ongoing = ids(alertsManager.getOngoingAlertsForProperty(1));
        assertTrue(ongoing.contains(LECTURE_HALL_ALERT));
        // The library alert is on only within its weekly window (Fridays 12:00-16:00, Toronto).
        ScheduledAlert libraryHours = (ScheduledAlert) alertsManager.fetchAlertsByAlertIds(Collections.singletonList(LIBRARY_ALERT)).get(0);
        // Whether the library alert is on depends on the clock. The expected value is therefore
        // computed with AlertsScheduler.isOn at the current time instead of being fixed.
        assertEquals(AlertsScheduler.isOn(new Gson().fromJson(libraryHours.json, AlertsResponse.Alert.class), System.currentTimeMillis()),
                ongoing.contains(LIBRARY_ALERT));
        // A listener registered later hears at once of the alerts already on.
        List<Set<String>> lateListener = new CopyOnWriteArrayList<>();
        alertsManager.registerListener(new AlertsOnChangeListener(1) {
            @Override
            public void onChangeInOngoingAlerts(Set<ScheduledAlert> prevAlerts, Set<ScheduledAlert> newAlerts) {
                lateListener.add(ids(newAlerts));
            }
        });
        assertTrue(SdkHost.waitFor(() -> !lateListener.isEmpty(), 5_000));
        // The late listener gets exactly one callback, and its new set equals the ongoing set read
        // above.
        assertEquals(Collections.singletonList(ongoing), lateListener);
        // Arguments are property 1, building 10, 101 and the entity id: entity 1003 carries the
        // closure, and entity 1004 carries nothing.
        assertEquals(Collections.singleton(LECTURE_HALL_ALERT), ids(alertsManager.getOngoingAlertsForEntity(1, 10, 101, 1003)));
        assertEquals(Collections.emptySet(), ids(alertsManager.getOngoingAlertsForEntity(1, 10, 101, 1004)));
        // The emergency evacuation alert reaches the in-app bar without any location trigger.
        assertTrue(SdkHost.waitFor(() -> shownInBar.contains(EVACUATION_ALERT), 5_000));

        // Walking into the closed lecture hall fires its trigger.
        SdkHost.gpsFix(coreApi, LECTURE_HALL[0], LECTURE_HALL[1], 5);
        // Only the hall fix sets the trigger off; the earlier quad fix added nothing to
        // atLocation.
        assertTrue(SdkHost.waitFor(() -> !atLocation.isEmpty(), 5_000));
        // Exactly one trigger fired, for the lecture hall, and its flag is true because that
        // trigger auto-dismisses.
        assertEquals(Collections.singletonList(LECTURE_HALL_ALERT + " true"), atLocation);

        // The results follow the order of the requested ids, and unknown ids are dropped: three
        // ids go in and two alerts come out.
        List<BaseAlert> fetched = alertsManager.fetchAlertsByAlertIds(Arrays.asList(EVACUATION_ALERT, "no-such-alert", LECTURE_HALL_ALERT));
        assertEquals(Arrays.asList(EVACUATION_ALERT, LECTURE_HALL_ALERT), fetched.stream().map(a -> a.alertId).collect(Collectors.toList()));
        // The emergency alert comes back as an EmergencyAlert, and the lecture hall alert as a
        // ScheduledAlert configured for list view.
        assertTrue(fetched.get(0) instanceof EmergencyAlert);
        assertTrue(((ScheduledAlert) fetched.get(1)).isConfigurationListView());

        // The callback forms of the fetches are bridged to futures, and SdkHost.await blocks until
        // each one completes.
        CompletableFuture<List<BaseAlert>> byIds = new CompletableFuture<>();
        alertsManager.fetchAlertsByAlertIds(Collections.singletonList(LECTURE_HALL_ALERT), byIds::complete);
        assertEquals(Collections.singletonList(LECTURE_HALL_ALERT), SdkHost.await(byIds).stream().map(a -> a.alertId).collect(Collectors.toList()));
        CompletableFuture<List<EmergencyAlert>> emergencies = new CompletableFuture<>();
        alertsManager.fetchEmergencyAlerts(1, emergencies::complete);
        assertEquals(Collections.singleton(EVACUATION_ALERT), ids(SdkHost.await(emergencies)));
        CompletableFuture<ScheduledAlert> scheduled = new CompletableFuture<>();
        alertsManager.fetchScheduledAlertsById(LECTURE_HALL_ALERT, scheduled::complete);
        assertEquals(LECTURE_HALL_ALERT, SdkHost.await(scheduled).alertId);
        CompletableFuture<ScheduledAlert> emergencyAsScheduled = new CompletableFuture<>();
        // Looking up an emergency alert's id through the scheduled-alert fetch completes with
        // null, not with the emergency alert.
        alertsManager.fetchScheduledAlertsById(EVACUATION_ALERT, emergencyAsScheduled::complete);
        assertNull(SdkHost.await(emergencyAsScheduled));

        // The push token reaches the server, so emergency alerts can be pushed to the device.
        alertsManager.sendFirebaseTokenForEmergencyAlerts(SdkHost.app(), "test-push-token");
        // The token is posted exactly once to the analytics endpoint, carried in the FirebaseToken
        // JSON field.
        assertTrue(SdkHost.waitFor(() -> backend.receivedCount("/analytics/firebase/PostUserFirebaseToken") == 1, 5_000));
        assertTrue(backend.received("/analytics/firebase/PostUserFirebaseToken").get(0).contains("\"FirebaseToken\":\"test-push-token\""));

        // The home screen closes and opens again: only the new manager hears the next trigger.
        alertsManager.onDestroy();
        // The fresh manager has to schedule the property's alerts again before any trigger can
        // fire, hence the wait for a non-empty ongoing set.
        alertsManager = AlertsManagerImpl.getInstance(SdkHost.app(), coreApi);
        List<String> atLocationAgain = new CopyOnWriteArrayList<>();
        alertsManager.setUserAtLocationCallback((alert, autoDismissed) -> atLocationAgain.add(alert.alertId));
        assertTrue(SdkHost.waitFor(() -> !alertsManager.getOngoingAlertsForProperty(1).isEmpty(), 10_000));
        // The user steps back onto the quad and then into the hall again, so the hall trigger has
        // a new entry to fire on.
        SdkHost.gpsFix(coreApi, QUAD[0], QUAD[1], 5);
        SdkHost.gpsFix(coreApi, LECTURE_HALL[0], LECTURE_HALL[1], 5);
        assertTrue(SdkHost.waitFor(() -> !atLocationAgain.isEmpty(), 5_000));
        // The first callback still holds only its earlier entry, so the destroyed manager heard
        // nothing of the second entry.
        assertEquals(1, atLocation.size());
    }

    /**
     * Reduces alerts to a set of ids, so comparisons ignore order and every other field of an
     * alert.
     */
    private static Set<String> ids(java.util.Collection<? extends BaseAlert> alerts) {
        return alerts.stream().map(a -> a.alertId).collect(Collectors.toSet());
    }
}
