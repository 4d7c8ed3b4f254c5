package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppRouteOptions;

/**
 * How to route. By default: optimized, not from the current location, no accessibility need,
 * elevators, escalators and stairs all allowed, no emergency. The engine uses the start and how
 * floors may be changed; optimizeRoute and emergency are kept for the request but it routes the
 * same either way.
 */
public class RouteOptions {
    private boolean optimizeRoute = true;
    private boolean fromCurrentLocation = false;
    private boolean accessibility = false;
    private boolean includeElevators = true;
    private boolean includeEscalators = true;
    private boolean includeStairs = true;
    private boolean emergency = false;

    public RouteOptions() {
    }

    public RouteOptions(boolean fromCurrentLocation, boolean accessibility) {
        this.fromCurrentLocation = fromCurrentLocation;
        this.accessibility = accessibility;
    }

    public RouteOptions(boolean includeElevators, boolean includeEscalators, boolean includeStairs,
                        boolean fromCurrentLocation, boolean accessibility) {
        this.includeElevators = includeElevators;
        this.includeEscalators = includeEscalators;
        this.includeStairs = includeStairs;
        this.fromCurrentLocation = fromCurrentLocation;
        this.accessibility = accessibility;
    }

    public void setOptimizeRoute(boolean optimizeRoute) {
        this.optimizeRoute = optimizeRoute;
    }

    public void setFromCurrentLocation(boolean fromCurrentLocation) {
        this.fromCurrentLocation = fromCurrentLocation;
    }

    public boolean getFromCurrentLocation() {
        return fromCurrentLocation;
    }

    public void setAccessibility(boolean accessibility) {
        this.accessibility = accessibility;
    }

    public void setIncludeElevators(boolean includeElevators) {
        this.includeElevators = includeElevators;
    }

    public void setIncludeEscalators(boolean includeEscalators) {
        this.includeEscalators = includeEscalators;
    }

    public void setIncludeStairs(boolean includeStairs) {
        this.includeStairs = includeStairs;
    }

    public void setEmergency(boolean emergency) {
        this.emergency = emergency;
    }

    /**
     * Null options give the engine's defaults.
     */
    static CppRouteOptions toCpp(RouteOptions options) {
        CppRouteOptions cppOptions = new CppRouteOptions();
        if (options != null) {
            cppOptions.setFromCurrentLocation(options.fromCurrentLocation);
            cppOptions.setAccessibility(options.accessibility);
            cppOptions.setIncludeElevators(options.includeElevators);
            cppOptions.setIncludeEscalators(options.includeEscalators);
            cppOptions.setIncludeStairs(options.includeStairs);
        }
        return cppOptions;
    }
}
