package com.calvitia.alerts;

import com.google.gson.Gson;
import com.calvitia.alerts.datasource.local.ScheduledAlert;
import com.calvitia.alerts.datasource.remote.AlertsResponse;
import com.calvitia.inapp_notification.InAppNotification;

/**
 * A scheduled alert in the in-app notification bar, keyed by the alert id.
 */
public class ScheduledAlertNotification extends InAppNotification {
    private final String alertId;
    private final AlertsResponse.Alert alert;
    private final boolean autoDismissed;

    /**
     * @param autoDismissed true when the notification goes away by itself (the trigger's
     *                      autoDismissedPopup)
     */
    public ScheduledAlertNotification(ScheduledAlert scheduledAlert, boolean autoDismissed) {
        this.alertId = scheduledAlert.alertId;
        this.alert = new Gson().fromJson(scheduledAlert.json, AlertsResponse.Alert.class);
        this.autoDismissed = autoDismissed;
    }

    @Override
    public String getId() {
        return alertId;
    }

    @Override
    public String getTitle() {
        return alert.getTitle();
    }

    @Override
    public String getMessage() {
        return alert.getMessage();
    }

    @Override
    public boolean isAutoDismissed() {
        return autoDismissed;
    }
}
