package com.calvitia.ui.utils.notifiers;

import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.ui.utils.notifiers.interfaces.OnAppNotifiedListener;

/**
 * Runnable queued on the main looper by post(). It carries the listener and type captured at post
 * time.
 */
final class CalvitiaAppNotification$5 implements Runnable {
    final OnAppNotifiedListener listener;
    final CalvitiaAppNotification.Type type;

    CalvitiaAppNotification$5(OnAppNotifiedListener listener, CalvitiaAppNotification.Type type) {
        this.listener = listener;
        this.type = type;
    }

    public final void run() {
        // Null entries are logged and skipped rather than called.
        if (this.listener == null) {
            Logger.wtf("run: Cannot find listener to post. Please make sure you call addListener() before.");
            return;
        }

        this.listener.onAppNotified(this.type);
    }
}
