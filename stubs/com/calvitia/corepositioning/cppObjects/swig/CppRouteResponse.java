// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** The answer to a routing request: routes (one per leg, the first is current) or an error. */
public class CppRouteResponse {
    public enum SDKErrorType {
        OUTSIDE_PROPERTY(1),
        INVALID_START_PT(2),
        INVALID_DESTINATION(3),
        ALERT_BLOCKING_ROUTE(4),
        MISCELLANEOUS(5),
        NO_ROUTING_PERMISSIONS(6),
        UNKNOWN_USER_POSITION_WAYFINDING(7),
        UNKNOWN_USER_POSITION_POSITIONING(8);

        private final int value;

        SDKErrorType(int value) {
            this.value = value;
        }

        public int swigValue() {
            return value;
        }
    }

    private final CppRouteVector routes;
    private final SDKErrorType error;

    CppRouteResponse(CppRouteVector routes, SDKErrorType error) {
        this.routes = routes;
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    /** Null when successful. */
    public SDKErrorType getError() {
        return error;
    }

    /** Empty on error. */
    public CppRouteVector getRoutes() {
        return routes;
    }

    /** The first route; null on error. */
    public CppRoute getCurRoute() {
        return routes.isEmpty() ? null : routes.get(0);
    }
}
