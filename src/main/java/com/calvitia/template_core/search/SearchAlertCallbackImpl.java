package com.calvitia.template_core.search;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.calvitia.alerts.AlertsManager;
import com.calvitia.alerts.datasource.remote.AlertsResponse;
import com.calvitia.alerts.datasource.remote.CmsEntityZone;
import com.calvitia.positioning.CoreApi;
import com.calvitia.template_core.ui.alerts.AlertsFilterUtils;
import com.calvitia.ui.search.SearchCallbacksProvider;

import java.util.List;

/**
 * Opens an alert found by the search: the places it blocks go to the map (one place) or to a
 * choice (several); an alert blocking nothing, or unknown, opens nothing.
 */
public class SearchAlertCallbackImpl implements SearchCallbacksProvider.SearchAlertCallback {

    public interface Listener {
        void navigateToMapFragment(int pid, int bid, int fid, int eid);

        void showEntitiesDialogFragment(List<CmsEntityZone> entities);
    }

    private final AlertsManager alertsManager;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * alertsManager may be null while the alerts SDK is not set up; alerts then open nothing.
     */
    public SearchAlertCallbackImpl(Application application, CoreApi coreApi, AlertsManager alertsManager,
                                   Listener listener) {
        this.alertsManager = alertsManager;
        this.listener = listener;
    }

    /**
     * The listener is called on the main thread.
     */
    @Override
    public void openAlertOnMap(String alertId) {
        if (alertsManager == null) return;

        alertsManager.fetchScheduledAlertsById(alertId, scheduledAlert -> {
            if (scheduledAlert == null) return;

            AlertsResponse.Alert alert = new Gson().fromJson(scheduledAlert.json, AlertsResponse.Alert.class);
            if (alert == null || alert.actionPayload == null) return;

            List<CmsEntityZone> entityZones = AlertsFilterUtils.findAllBlockedEntityZones(alert.actionPayload.modifiedLocations);
            mainHandler.post(() -> {
                if (entityZones.size() == 1) {
                    CmsEntityZone zone = entityZones.get(0);
                    listener.navigateToMapFragment(zone.pid, zone.bid, zone.fid, zone.eid);
                } else if (entityZones.size() > 1) {
                    listener.showEntitiesDialogFragment(entityZones);
                }
            });
        });
    }
}
