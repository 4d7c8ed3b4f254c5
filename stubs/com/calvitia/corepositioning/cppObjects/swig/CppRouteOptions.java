// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/**
 * Route options the stand-in uses: start at the user's position, and how floors are changed
 * (elevator when accessibility is required, else the first allowed of stairs, escalator, elevator).
 */
public class CppRouteOptions {
    private boolean fromCurrentLocation;
    private boolean accessibility;
    private boolean includeElevators = true;
    private boolean includeEscalators = true;
    private boolean includeStairs = true;

    public CppRouteOptions() {
    }

    public boolean getFromCurrentLocation() {
        return fromCurrentLocation;
    }

    public void setFromCurrentLocation(boolean fromCurrentLocation) {
        this.fromCurrentLocation = fromCurrentLocation;
    }

    public boolean getAccessibility() {
        return accessibility;
    }

    public void setAccessibility(boolean accessibility) {
        this.accessibility = accessibility;
    }

    public void setIncludeElevators(boolean includeElevators) {
        this.includeElevators = includeElevators;
    }

    public boolean getIncludeEscalators() {
        return includeEscalators;
    }

    public void setIncludeEscalators(boolean includeEscalators) {
        this.includeEscalators = includeEscalators;
    }

    public boolean getIncludeStairs() {
        return includeStairs;
    }

    public void setIncludeStairs(boolean includeStairs) {
        this.includeStairs = includeStairs;
    }
}
