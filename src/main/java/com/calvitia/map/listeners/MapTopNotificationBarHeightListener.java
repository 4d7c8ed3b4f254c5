package com.calvitia.map.listeners;

/**
 * Told when the height of the notification bar at the top of the map changes.
 */
public interface MapTopNotificationBarHeightListener {

    /**
     * @param height the new height of the bar in pixels, 0 when it is hidden
     */
    void onMapTopNotificationBarHeightChange(int height);
}
