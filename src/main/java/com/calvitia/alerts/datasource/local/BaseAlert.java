package com.calvitia.alerts.datasource.local;

import java.util.Objects;

/**
 * An alert as the cache keeps it: its id, property and the JSON the server sent for it. Two alerts
 * of the same kind are equal when id and JSON are equal, so an alert the server changed counts as
 * a different one.
 */
public class BaseAlert {
    public final String alertId;
    public final int propertyId;
    public final String json;

    public BaseAlert(String alertId, int propertyId, String json) {
        this.alertId = alertId;
        this.propertyId = propertyId;
        this.json = json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseAlert that = (BaseAlert) o;
        return Objects.equals(alertId, that.alertId) && Objects.equals(json, that.json);
    }

    @Override
    public int hashCode() {
        return Objects.hash(alertId, json);
    }
}
