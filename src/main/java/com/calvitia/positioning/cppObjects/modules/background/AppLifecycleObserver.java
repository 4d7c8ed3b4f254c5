package com.calvitia.positioning.cppObjects.modules.background;

import androidx.lifecycle.LifecycleObserver;

final class AppLifecycleObserver implements LifecycleObserver {

    private final CalvitiaBackgroundManager.CalvitiaBackgroundManagerListener listener;
    /**
     * Starts at -1, which getLastKnownState reports as UNKNOWN until another value is set.
     */
    private int state = -1;

    AppLifecycleObserver(CalvitiaBackgroundManager.CalvitiaBackgroundManagerListener listener) {
        this.listener = listener;
    }

    public final int getState() {
        return state;
    }
}
