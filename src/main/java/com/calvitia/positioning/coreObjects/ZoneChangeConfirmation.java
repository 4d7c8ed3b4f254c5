package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.ZoneChangeConfirmationRequest;
import com.calvitia.corepositioning.cppObjects.swig.ZoneChangeConfirmationResponse;
import com.calvitia.positioning.CalvitiaPrivateApi;

/**
 * The engine asks whether the user moved from one zone to another (e.g. to another floor); the
 * answer goes back through {@link #sendResponse}.
 */
public class ZoneChangeConfirmation {
    private final CalvitiaPrivateApi privateApi;
    private final ZoneChangeConfirmationRequest request;

    public ZoneChangeConfirmation(CalvitiaPrivateApi privateApi, ZoneChangeConfirmationRequest request) {
        this.privateApi = privateApi;
        this.request = request;
    }

    public ZoneChangeConfirmationRequest getRequest() {
        return request;
    }

    public void sendResponse(ZoneChangeConfirmationResponse response) {
        privateApi.setAssistPosZoneChangeConfirmationResponse(response);
    }
}
