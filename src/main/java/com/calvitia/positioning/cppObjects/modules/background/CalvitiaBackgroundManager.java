/*
 * A process-wide singleton that tracks whether the app is in the foreground through the process
 * lifecycle. Both init and stop post their work to the main looper. As a result, creating and
 * registering the observer, and removing and clearing it, run on the main thread in the order the
 * calls were made. getLastKnownState maps the observer's state to FOREGROUND, BACKGROUND or
 * UNKNOWN, and reports UNKNOWN while there is no observer.
 */
package com.calvitia.positioning.cppObjects.modules.background;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

public class CalvitiaBackgroundManager {

    private static CalvitiaBackgroundManager instance;

    private AppLifecycleObserver observer;

    private CalvitiaBackgroundManager() {
        // empty
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CalvitiaBackgroundManager getInstance() {
        if (instance == null)
            instance = new CalvitiaBackgroundManager();
        return instance;
    }

    public void init(CalvitiaBackgroundManagerListener listener) {
        // Work is posted, so the observer does not exist yet when init returns, and
        // getLastKnownState stays UNKNOWN until the posted task has run.
        new Handler(Looper.getMainLooper()).post(() -> onCreate(listener));
    }

    private void onCreate(CalvitiaBackgroundManagerListener listener) {
        // The observer, and with it the listener, is created once. Later calls keep the first
        // listener until stop clears it. It is made here, after a stop posted earlier has run.
        if (observer == null)
            observer = new AppLifecycleObserver(listener);
        // addObserver replays lifecycle events up to the current state, so if the process is
        // already started, onStart runs at once and the listener hears onAppForeground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
    }

    public void stop() {
        new Handler(Looper.getMainLooper()).post(this::onTerminate);
    }

    private void onTerminate() {
        if (observer != null)
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(observer);
        // Clearing the field lets the next init build a new observer with that call's listener.
        observer = null;
    }

    public LastKnownState getLastKnownState() {
        if (observer != null) {
            switch (observer.getState()) {
                case 0:
                    return LastKnownState.BACKGROUND;
                case 1:
                    return LastKnownState.FOREGROUND;
                default:
                    return LastKnownState.UNKNOWN;
            }
        } else
            return LastKnownState.UNKNOWN;
    }

    public interface CalvitiaBackgroundManagerListener {

        void onAppBackground();

        void onAppForeground();

    }

    public enum LastKnownState {
        FOREGROUND,
        BACKGROUND,
        UNKNOWN
    }
}
