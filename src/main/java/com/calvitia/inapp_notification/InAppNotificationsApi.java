package com.calvitia.inapp_notification;

/**
 * Shows notifications in the app's in-app notification bar and takes them out again.
 */
public interface InAppNotificationsApi {

    /**
     * Shows the notification in the bar, replacing one with the same id.
     *
     * @param notification what to show
     * @param isAlert      true for alerts (scheduled or emergency), which stay until dismissed or
     *                     removed; false for other notifications (campaigns)
     */
    void showInInAppNotificationBar(InAppNotification notification, boolean isAlert);

    /**
     * Takes the notification with this id out of the bar; nothing happens when none is shown.
     */
    void removeFromInAppNotificationBar(String notificationId);
}
