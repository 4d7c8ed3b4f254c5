/*
 * Mutable set of route preferences, each a plain boolean with a getter and setter and no checks
 * between them. A new instance has shortestRoute and accessibilityRequired off, and stairs,
 * elevators and escalators all allowed.
 */
package com.calvitia.ui.models.beans.map;

public class RouteOptions {
    /**
     * Defaults live in the field initialisers, so the empty constructor needs no code; changing a
     * value here changes every new instance.
     */
    private boolean shortestRoute = false;
    private boolean accessibilityRequired = false;
    private boolean allowStairs = true;
    private boolean allowElevators = true;
    private boolean allowEscalators = true;

    public RouteOptions() {
    }

    public boolean isShortestRoute() {
        return shortestRoute;
    }

    public void setShortestRoute(boolean shortestRoute) {
        this.shortestRoute = shortestRoute;
    }

    public boolean isAccessibilityRequired() {
        return accessibilityRequired;
    }

    public void setAccessibilityRequired(boolean accessibilityRequired) {
        this.accessibilityRequired = accessibilityRequired;
    }

    public boolean isAllowStairs() {
        return allowStairs;
    }

    public void setAllowStairs(boolean allowStairs) {
        this.allowStairs = allowStairs;
    }

    public boolean isAllowElevators() {
        return allowElevators;
    }

    public void setAllowElevators(boolean allowElevators) {
        this.allowElevators = allowElevators;
    }

    public boolean isAllowEscalators() {
        return allowEscalators;
    }

    public void setAllowEscalators(boolean allowEscalators) {
        this.allowEscalators = allowEscalators;
    }
}
