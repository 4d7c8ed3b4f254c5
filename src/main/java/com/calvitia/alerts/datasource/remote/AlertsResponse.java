package com.calvitia.alerts.datasource.remote;

import com.calvitia.geofence.triggers.CmsTrigger;

import java.util.List;

/**
 * The server's answer for the scheduled alerts of one property (Gson): {"alerts": [...]}.
 */
public class AlertsResponse {
    public List<Alert> alerts;

    /**
     * A scheduled alert: on between its start and end dates, within its weekly time window when
     * it has a schedule.
     */
    public static class Alert extends BaseAlert {
        public Communication communication;
        public Schedule schedule;
        public Configuration configuration;

        /**
         * How the user is told: the triggers that show the alert when the user comes near.
         */
        public static class Communication {
            public List<CmsTrigger> triggers;
        }

        /**
         * The weekly window the alert is on in, in its own time zone. Missing parts don't
         * restrict: no days means every day, no times means all day.
         */
        public static class Schedule {
            /**
             * Time zone id, e.g. "America/Toronto"; UTC when missing.
             */
            public String timeZone;
            /**
             * Day names in English capitals ("MONDAY" … "SUNDAY").
             */
            public List<String> daysOfWeek;
            /**
             * "HH:mm", start included, end excluded.
             */
            public String startTime;
            public String endTime;
        }

        /**
         * Where the alert is shown besides the map.
         */
        public static class Configuration {
            /**
             * Shown in alert lists (e.g. with a route's steps).
             */
            public boolean listView;
        }
    }
}
