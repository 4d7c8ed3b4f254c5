package com.calvitia.alerts.datasource.remote;

import java.util.List;

/**
 * The server's answer for the emergency alerts of one property (Gson): {"emergencyAlerts": [...]}.
 */
public class EmergencyAlertsResponse {
    public List<EmergencyAlert> emergencyAlerts;

    /**
     * An emergency alert: on between its start and end dates. The same JSON arrives with a push
     * message.
     */
    public static class EmergencyAlert extends BaseAlert {

        public int getPropertyId() {
            return propertyId;
        }
    }
}
