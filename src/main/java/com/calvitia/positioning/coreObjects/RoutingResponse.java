package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppRoute;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The answer to a routing request: one route per destination (the first is the current one), or
 * an error.
 */
public class RoutingResponse {
    private final CppRouteResponse cppRouteResponse;
    private final List<Route> routes = new ArrayList<>();

    RoutingResponse(RoutingManager routingManager, RouteOptions routeOptions, CppRouteResponse cppRouteResponse) {
        this.cppRouteResponse = cppRouteResponse;
        for (CppRoute cppRoute : cppRouteResponse.getRoutes()) {
            routes.add(new Route(routingManager, routeOptions, cppRoute));
        }
    }

    public boolean isSuccessful() {
        return cppRouteResponse.isSuccessful();
    }

    /**
     * The name of the engine's error type, e.g. "OUTSIDE_PROPERTY"; "" when successful.
     */
    public String getError() {
        CppRouteResponse.SDKErrorType error = cppRouteResponse.getError();
        return error != null ? error.name() : "";
    }

    /**
     * Empty on error.
     */
    public List<Route> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    /**
     * The first route; null on error.
     */
    public Route getCurRoute() {
        return routes.isEmpty() ? null : routes.get(0);
    }
}
