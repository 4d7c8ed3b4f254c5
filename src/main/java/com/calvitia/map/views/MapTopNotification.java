package com.calvitia.map.views;

/**
 * One row of the notification bar over the map: its type (BaseMapFragment's
 * TOP_NOTIFICATION_TYPE_*), its text, whether it has a "learn more" page and whether the user may
 * dismiss it.
 */
public class MapTopNotification {
    public final int notificationType;
    public final String notificationMessage;
    public final boolean isInfoAvailable;
    public final boolean isDismissible;

    public MapTopNotification(int notificationType, String notificationMessage, boolean isInfoAvailable, boolean isDismissible) {
        this.notificationType = notificationType;
        this.notificationMessage = notificationMessage;
        this.isInfoAvailable = isInfoAvailable;
        this.isDismissible = isDismissible;
    }

    /**
     * The fields in one line, for logs.
     */
    public String getDebugMessage() {
        return "MapTopNotification{type=" + notificationType + ", message=" + notificationMessage
                + ", infoAvailable=" + isInfoAvailable + ", dismissible=" + isDismissible + "}";
    }
}
