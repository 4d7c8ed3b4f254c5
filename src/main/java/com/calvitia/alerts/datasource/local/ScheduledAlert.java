package com.calvitia.alerts.datasource.local;

/**
 * A cached scheduled alert; {@link #json} parses as
 * {@link com.calvitia.alerts.datasource.remote.AlertsResponse.Alert}.
 */
public class ScheduledAlert extends BaseAlert {
    private final boolean configurationListView;

    public ScheduledAlert(String alertId, int propertyId, String json, boolean configurationListView) {
        super(alertId, propertyId, json);
        this.configurationListView = configurationListView;
    }

    /**
     * True when the alert is to be shown in alert lists (e.g. with a route's steps).
     */
    public boolean isConfigurationListView() {
        return configurationListView;
    }
}
