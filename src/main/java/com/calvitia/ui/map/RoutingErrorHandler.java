package com.calvitia.ui.map;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Implemented by the fragment hosting the routing screens, which shows the routing errors they
 * report.
 */
public interface RoutingErrorHandler {
    /**
     * A route was refused because the alerts with these ids block it.
     */
    void showErrorDialogDueToBlockingAlerts(List<String> blockingAlertIds);

    /**
     * The user's position is unknown: let the user pick a start point on the map, then route from
     * it. fragmentClass is the screen that asked.
     */
    void onShowChooseMercatorThenLaunchFragment(Class<? extends Fragment> fragmentClass);

    void showMiscellaneousErrorDialog(String statusError);
}
