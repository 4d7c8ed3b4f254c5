/*
 * Adapts a parsed emergency alert to the notification bar's interface, with id, title and message
 * read from the wrapped alert on each call.
 */
package com.calvitia.alerts;

import com.calvitia.alerts.datasource.remote.EmergencyAlertsResponse;
import com.calvitia.inapp_notification.InAppNotification;

/**
 * An emergency alert in the in-app notification bar, keyed by the alert id.
 */
public class EmergencyAlertNotification extends InAppNotification {
    private final EmergencyAlertsResponse.EmergencyAlert emergencyAlert;

    public EmergencyAlertNotification(EmergencyAlertsResponse.EmergencyAlert emergencyAlert) {
        this.emergencyAlert = emergencyAlert;
    }

    public EmergencyAlertsResponse.EmergencyAlert getEmergencyAlert() {
        return emergencyAlert;
    }

    @Override
    public String getId() {
        // This is the same id the scheduler later posts as deactivated, since both come from the
        // alert JSON's _id.
        return emergencyAlert._id;
    }

    @Override
    public String getTitle() {
        return emergencyAlert.getTitle();
    }

    @Override
    public String getMessage() {
        return emergencyAlert.getMessage();
    }
}
