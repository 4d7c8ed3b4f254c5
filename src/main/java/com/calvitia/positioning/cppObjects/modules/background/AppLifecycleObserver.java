/*
 * Records whether the process is started or stopped and forwards each change to a listener. On
 * start it sets state to 1 and calls onAppForeground; on stop it sets 0 and calls onAppBackground.
 * The background manager reads the value through getState.
 */
package com.calvitia.positioning.cppObjects.modules.background;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

final class AppLifecycleObserver implements DefaultLifecycleObserver {

    private final CalvitiaBackgroundManager.CalvitiaBackgroundManagerListener listener;
    /**
     * Starts at -1, which getLastKnownState reports as UNKNOWN until the process is first started
     * (1) or stopped (0).
     */
    private int state = -1;

    AppLifecycleObserver(CalvitiaBackgroundManager.CalvitiaBackgroundManagerListener listener) {
        this.listener = listener;
    }

    public final int getState() {
        return state;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // State is set before the listener runs, so a listener that calls getLastKnownState
        // already sees FOREGROUND.
        state = 1;
        listener.onAppForeground();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // Same order as onStart: a listener querying from onAppBackground sees BACKGROUND.
        state = 0;
        listener.onAppBackground();
    }
}
