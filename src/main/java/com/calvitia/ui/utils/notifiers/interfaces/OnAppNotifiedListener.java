package com.calvitia.ui.utils.notifiers.interfaces;

import com.calvitia.ui.utils.notifiers.CalvitiaAppNotification;

/**
 * Receives the app-wide notifications posted through CalvitiaAppNotification.
 */
public interface OnAppNotifiedListener {
    void onAppNotified(CalvitiaAppNotification.Type type);
}
