/*
 * Checks AlertsScheduler.isOn on alerts parsed from JSON with Gson, probed at instants written as
 * ISO-8601 UTC strings and converted to epoch milliseconds. The cases cover the half-open date
 * range, a missing end date, an emergency alert whose weekly schedule is ignored and a start date
 * that does not parse. They also cover weekly windows read in the alert's own time zone and a
 * daily window that wraps past midnight.
 */
package com.calvitia.alerts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvitia.alerts.datasource.remote.AlertsResponse;
import com.calvitia.alerts.datasource.remote.EmergencyAlertsResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;

/**
 * When an alert counts as on: its date range, and its weekly window in its own time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsSchedulerTest {

    @Test
    public void dateRangeIncludesItsStartAndExcludesItsEnd() {
        // A one-day range, on from startDate inclusive up to endDate exclusive. The four probes
        // sit one second either side of each bound.
        AlertsResponse.Alert alert = alert("{\"startDate\":\"2024-01-05T00:00:00Z\",\"endDate\":\"2024-01-06T00:00:00Z\"}");
        assertFalse(AlertsScheduler.isOn(alert, at("2024-01-04T23:59:59Z")));
        assertTrue(AlertsScheduler.isOn(alert, at("2024-01-05T00:00:00Z")));
        assertTrue(AlertsScheduler.isOn(alert, at("2024-01-05T23:59:59Z")));
        assertFalse(AlertsScheduler.isOn(alert, at("2024-01-06T00:00:00Z")));

        // An open end, an emergency alert (no weekly window) and a date that doesn't parse.
        assertTrue(AlertsScheduler.isOn(alert("{\"startDate\":\"2024-01-05T00:00:00Z\"}"), at("2099-01-01T00:00:00Z")));
        EmergencyAlertsResponse.EmergencyAlert emergency = new Gson().fromJson(
                "{\"endDate\":\"2024-01-06T00:00:00Z\",\"schedule\":{\"daysOfWeek\":[\"MONDAY\"]}}", EmergencyAlertsResponse.EmergencyAlert.class);
        // isOn ignores the emergency alert's schedule: the probe falls on a Friday, not the Monday
        // the schedule names, and still counts as on.
        assertTrue(AlertsScheduler.isOn(emergency, at("2024-01-05T12:00:00Z")));
        // A startDate not in ISO form makes the alert count as off, even at an instant well past
        // the date it spells.
        assertFalse(AlertsScheduler.isOn(alert("{\"startDate\":\"5 Jan 2024\"}"), at("2024-02-01T00:00:00Z")));
    }

    @Test
    public void weeklyWindowIsReadInTheAlertsTimeZone() {
        // Fridays 12:00-16:00 in Toronto (UTC-5 in January); 2024-01-05 is a Friday.
        AlertsResponse.Alert libraryHours = alert("{\"schedule\":{\"timeZone\":\"America/Toronto\","
                + "\"daysOfWeek\":[\"FRIDAY\"],\"startTime\":\"12:00\",\"endTime\":\"16:00\"}}");
        // Toronto is UTC-5 in January, so the local 12:00-16:00 window is 17:00-21:00 UTC. At
        // 16:59 and 21:00 UTC the alert is off; at 17:00 and 20:59 it is on.
        assertFalse(AlertsScheduler.isOn(libraryHours, at("2024-01-05T16:59:00Z")));
        assertTrue(AlertsScheduler.isOn(libraryHours, at("2024-01-05T17:00:00Z")));
        assertTrue(AlertsScheduler.isOn(libraryHours, at("2024-01-05T20:59:00Z")));
        assertFalse(AlertsScheduler.isOn(libraryHours, at("2024-01-05T21:00:00Z")));
        // 18:00 UTC on Thursday is 13:00 in Toronto: inside the hours, but on the wrong day.
        assertFalse(AlertsScheduler.isOn(libraryHours, at("2024-01-04T18:00:00Z")));

        // All day Friday in Toronto is Saturday 03:00 UTC, but not Friday 04:00 UTC.
        AlertsResponse.Alert fridays = alert("{\"schedule\":{\"timeZone\":\"America/Toronto\",\"daysOfWeek\":[\"FRIDAY\"]}}");
        // Without times the whole local Friday counts. 03:00 UTC Saturday is 22:00 Friday in
        // Toronto, while 04:00 UTC Friday is still 23:00 Thursday there.
        assertTrue(AlertsScheduler.isOn(fridays, at("2024-01-06T03:00:00Z")));
        assertFalse(AlertsScheduler.isOn(fridays, at("2024-01-05T04:00:00Z")));
    }

    @Test
    public void dailyWindowMayCrossMidnight() {
        // With no daysOfWeek the window holds on both days probed. Since endTime precedes
        // startTime, it runs from 22:00 to 06:00 the next morning, so 23:00 and 03:00 are on and
        // 12:00 is off.
        AlertsResponse.Alert nightShift = alert("{\"schedule\":{\"timeZone\":\"UTC\",\"startTime\":\"22:00\",\"endTime\":\"06:00\"}}");
        assertTrue(AlertsScheduler.isOn(nightShift, at("2024-01-05T23:00:00Z")));
        assertTrue(AlertsScheduler.isOn(nightShift, at("2024-01-06T03:00:00Z")));
        assertFalse(AlertsScheduler.isOn(nightShift, at("2024-01-06T12:00:00Z")));
    }

    private static AlertsResponse.Alert alert(String json) {
        return new Gson().fromJson(json, AlertsResponse.Alert.class);
    }

    private static long at(String instant) {
        return Instant.parse(instant).toEpochMilli();
    }
}
