package com.calvitia.inapp_notification;

/**
 * One entry of the in-app notification bar. The bar shows its title and message and keys it by
 * {@link #getId()}: showing a notification with the id of one already shown replaces it, and
 * {@link InAppNotificationsApi#removeFromInAppNotificationBar(String)} takes that id.
 */
public abstract class InAppNotification {

    /**
     * The id the bar keys this notification by (an alert or campaign id).
     */
    public abstract String getId();

    /**
     * The first line shown in the bar.
     */
    public abstract String getTitle();

    /**
     * The text shown under the title; may be empty.
     */
    public abstract String getMessage();

    /**
     * True when the bar takes this notification away by itself after a few seconds; otherwise it
     * stays until the user dismisses it or it is removed.
     */
    public boolean isAutoDismissed() {
        return false;
    }
}
