package com.calvitia.alerts.services;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.calvitia.inapp_notification.InAppNotification;

/**
 * What the alerts SDK asks the app's in-app notification bar to show ({@link ActivatedLiveData})
 * and to take away ({@link DeactivatedLiveData}). Each value is an {@link Event} that hands out
 * its content once.
 */
public final class InAppNotificationLiveDatas {

    private InAppNotificationLiveDatas() {
    }

    /**
     * A value that is handed out once: the first {@link #get()} returns it, later ones null, so an
     * observer registered again does not handle it a second time.
     */
    public static final class Event<T> {
        private T content;

        public Event(T content) {
            this.content = content;
        }

        public synchronized T get() {
            T value = content;
            content = null;
            return value;
        }
    }

    /**
     * Notifications to show.
     */
    public static final class ActivatedLiveData extends EventLiveData<InAppNotification> {
        private static ActivatedLiveData instance;

        public static synchronized ActivatedLiveData getInstance() {
            if (instance == null) {
                instance = new ActivatedLiveData();
            }
            return instance;
        }
    }

    /**
     * Ids of notifications to take away.
     */
    public static final class DeactivatedLiveData extends EventLiveData<String> {
        private static DeactivatedLiveData instance;

        public static synchronized DeactivatedLiveData getInstance() {
            if (instance == null) {
                instance = new DeactivatedLiveData();
            }
            return instance;
        }
    }

    /**
     * Sets each posted value on the main thread by itself, so values posted close together are
     * all delivered to active observers.
     */
    public static class EventLiveData<T> extends LiveData<Event<T>> {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Delivers the value as a new event; callable from any thread.
         */
        public void post(T value) {
            mainHandler.post(() -> setValue(new Event<>(value)));
        }
    }
}
