package com.calvitia.geofence.triggers;

/**
 * A trigger of an alert as the server sends it (Gson): the positioning engine fires it when the
 * user comes into its location and reports its id.
 */
public class CmsTrigger {
    public String _id;
    public Location location;

    /**
     * Where the trigger fires and how its notification behaves.
     */
    public static class Location {
        /**
         * True when the notification this trigger shows goes away by itself after a while.
         */
        public boolean autoDismissedPopup;
    }
}
