/*
 * Shows an emergency alert the user tapped as a dialog. The activity, property manager and
 * navigation controller are fixed at construction, and each call builds a new dialog. The map
 * button is added only for a property the manager knows, and it navigates through
 * NavigationHelper, so a tap that no longer fits the current destination is ignored.
 */
package com.calvitia.template_core.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;

import com.calvitia.alerts.datasource.remote.EmergencyAlertsResponse;
import com.calvitia.positioning.CoreApi;
import com.calvitia.template_core.NavigationGraphDirections;
import com.calvitia.template_core.R;

/**
 * Opens an emergency alert the user tapped in the notification bar: its title and message in a
 * dialog, with a way to the map of its property when that property is known.
 */
public class EmergencyAlertProcessor {

    private final Activity activity;
    private final CoreApi.PropertyManager propertyManager;
    private final NavController navController;

    public EmergencyAlertProcessor(Activity activity, CoreApi.PropertyManager propertyManager, NavController navController) {
        this.activity = activity;
        this.propertyManager = propertyManager;
        this.navController = navController;
    }

    public void processEmergencyAlertOnClick(EmergencyAlertsResponse.EmergencyAlert emergencyAlert) {
        // A finishing activity cannot show a new dialog, so the alert is dropped.
        if (emergencyAlert == null || activity.isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(emergencyAlert.getTitle())
                .setMessage(emergencyAlert.getMessage())
                .setNegativeButton(android.R.string.ok, null);

        int propertyId = emergencyAlert.getPropertyId();
        // Property id 0, a negative id, or an id the manager does not know gives a dialog with
        // only the OK button.
        if (propertyId > 0 && propertyManager.getInfo(propertyId) != null) {
            // Passes the alert's property id on to the map destination through the global action.
            builder.setPositiveButton(R.string.template_view_on_map, (dialog, which) ->
                    NavigationHelper.navigateSafelyToAction(navController,
                            NavigationGraphDirections.actionGlobalMapFragment().setPropertyId(propertyId)));
        }
        builder.show();
    }
}
