// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** The engine asks the user to confirm a move from one zone to another. */
public class ZoneChangeConfirmationRequest {
    private final Zone prev_zone;
    private final Zone new_zone;

    public ZoneChangeConfirmationRequest(Zone prevZone, Zone newZone) {
        this.prev_zone = prevZone;
        this.new_zone = newZone;
    }

    public Zone getPrev_zone() {
        return prev_zone;
    }

    public Zone getNew_zone() {
        return new_zone;
    }
}
