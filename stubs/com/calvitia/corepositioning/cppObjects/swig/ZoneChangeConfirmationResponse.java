// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/**
 * The answer to a ZoneChangeConfirmationRequest: the zone the user confirmed, or, when the user let
 * the prompt time out, the zone to use then.
 */
public class ZoneChangeConfirmationResponse {
    private Zone confirmed_zone;
    private Zone timer_elapsed_zone;

    public ZoneChangeConfirmationResponse() {
    }

    public Zone getConfirmed_zone() {
        return confirmed_zone;
    }

    public void setConfirmed_zone(Zone confirmedZone) {
        this.confirmed_zone = confirmedZone;
    }

    public Zone getTimer_elapsed_zone() {
        return timer_elapsed_zone;
    }

    public void setTimer_elapsed_zone(Zone timerElapsedZone) {
        this.timer_elapsed_zone = timerElapsedZone;
    }
}
