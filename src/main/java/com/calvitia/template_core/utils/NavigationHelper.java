package com.calvitia.template_core.utils;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;

/**
 * Navigation that ignores actions the current destination does not know (e.g. a second tap while
 * the first navigation already left the screen), where NavController would throw.
 */
public final class NavigationHelper {

    private NavigationHelper() {
    }

    /**
     * Navigates only when the current destination, or a graph above it, has the action.
     */
    public static void navigateSafelyToAction(NavController navController, NavDirections directions) {
        if (navController == null) return;
        NavDestination current = navController.getCurrentDestination();
        if (current != null && current.getAction(directions.getActionId()) != null) {
            navController.navigate(directions);
        }
    }
}
