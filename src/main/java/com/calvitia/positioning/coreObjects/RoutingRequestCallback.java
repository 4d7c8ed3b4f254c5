package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;

import java.util.List;

/**
 * Answer to a routing request; called on a background thread.
 */
public interface RoutingRequestCallback {
    void onSuccess(RoutingResponse routingResponse);

    /**
     * @param alertsBlockingThisRequest ids of alerts that block the route (may be empty or null)
     */
    void onError(CppRouteResponse.SDKErrorType errorType, List<String> alertsBlockingThisRequest);
}
