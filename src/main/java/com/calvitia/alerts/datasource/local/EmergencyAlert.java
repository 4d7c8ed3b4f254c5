package com.calvitia.alerts.datasource.local;

/**
 * A cached emergency alert; {@link #json} parses as
 * {@link com.calvitia.alerts.datasource.remote.EmergencyAlertsResponse.EmergencyAlert}.
 */
public class EmergencyAlert extends BaseAlert {

    public EmergencyAlert(String alertId, int propertyId, String json) {
        super(alertId, propertyId, json);
    }
}
