package com.calvitia.alerts;

import com.calvitia.alerts.datasource.local.ScheduledAlert;

import java.util.Set;

/**
 * Told when the set of alerts on in one property changes.
 */
public abstract class AlertsOnChangeListener {
    private final Integer propertyId;

    public AlertsOnChangeListener(Integer propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * The property whose alerts this listener follows.
     */
    public Integer getPropertyId() {
        return propertyId;
    }

    /**
     * @param prevAlerts the alerts that were on before
     * @param newAlerts  the alerts on now
     */
    public abstract void onChangeInOngoingAlerts(Set<ScheduledAlert> prevAlerts, Set<ScheduledAlert> newAlerts);
}
