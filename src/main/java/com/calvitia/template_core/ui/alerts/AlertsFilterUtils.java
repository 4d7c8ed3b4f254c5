package com.calvitia.template_core.ui.alerts;

import com.calvitia.alerts.datasource.remote.BaseAlert;
import com.calvitia.alerts.datasource.remote.CmsEntityZone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the places an alert blocks from its action payload.
 */
public final class AlertsFilterUtils {

    private AlertsFilterUtils() {
    }

    /**
     * The entity zones of all modified locations, each once, in first-seen order. Null lists or
     * locations (absent from the alert JSON) add nothing.
     */
    public static List<CmsEntityZone> findAllBlockedEntityZones(
            Collection<BaseAlert.ActionPayload.ModifiedLocation> modifiedLocations) {
        Set<CmsEntityZone> zones = new LinkedHashSet<>();
        if (modifiedLocations != null) {
            for (BaseAlert.ActionPayload.ModifiedLocation modifiedLocation : modifiedLocations) {
                if (modifiedLocation != null && modifiedLocation.locations != null) {
                    for (CmsEntityZone zone : modifiedLocation.locations.getEntityZones()) {
                        if (zone != null) {
                            zones.add(zone);
                        }
                    }
                }
            }
        }
        return new ArrayList<>(zones);
    }
}
