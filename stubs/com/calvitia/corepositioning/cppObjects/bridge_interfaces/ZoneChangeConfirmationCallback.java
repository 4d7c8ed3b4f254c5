// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.ZoneChangeConfirmationRequest;

/** The engine asks the user to confirm a zone change; answer with CalvitiaPositioningCpp.setAssistPosZoneChangeConfirmation. */
public interface ZoneChangeConfirmationCallback {
    void onZoneChangeConfirmationRequest(ZoneChangeConfirmationRequest request);
}
