/*
 * Broadcasts app-wide notification types to listeners kept in one static list. Registration
 * methods change the list under its own lock. post copies the list and delivers the type on the
 * main thread: it calls each listener directly when already on that thread, and otherwise queues
 * one PostedNotification per listener on the main looper. Null entries are logged and skipped in
 * both paths.
 */
package com.calvitia.ui.utils.notifiers;

import android.os.Handler;
import android.os.Looper;

import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.ui.utils.notifiers.interfaces.OnAppNotifiedListener;

import java.util.ArrayList;

public class CalvitiaAppNotification {
    /**
     * Shared by all callers and guarded by synchronizing on the list itself. Duplicates are
     * allowed, so a listener added twice is called twice per post, and removeListener drops only
     * one occurrence.
     */
    private static ArrayList<OnAppNotifiedListener> listeners = new ArrayList<>();
    public enum Type {
        StartListening,
        PropertyDistanceSort
    }

    public static void addListener(OnAppNotifiedListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void addListenerAndPost(OnAppNotifiedListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        // Posts StartListening to every registered listener, not just the one added, and does so
        // outside the lock.
        post(Type.StartListening);
    }

    public static void removeListener(OnAppNotifiedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static void post(Type type) {
        ArrayList<OnAppNotifiedListener> snapshot;
        synchronized (listeners) {
            // Copying under the lock lets listeners add or remove themselves during delivery
            // without affecting this round.
            snapshot = new ArrayList<>(listeners);
        }
        for (OnAppNotifiedListener listener : snapshot) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (listener == null) {
                    Logger.wtf("postSingle: Cannot find listener to post. Please make sure you call addListener() before.");
                    continue;
                }

                listener.onAppNotified(type);
            } else {
                // Deliver on the main thread when posted from elsewhere
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new PostedNotification(listener, type));
            }
        }
    }

    private static final class PostedNotification implements Runnable {
        final OnAppNotifiedListener listener;
        final Type type;

        PostedNotification(OnAppNotifiedListener listener, Type type) {
            this.listener = listener;
            this.type = type;
        }

        public final void run() {
            if (this.listener == null) {
                Logger.wtf("run: Cannot find listener to post. Please make sure you call addListener() before.");
                return;
            }

            this.listener.onAppNotified(this.type);
        }
    }
}
