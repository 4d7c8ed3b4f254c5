package com.calvitia.map.listeners;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.calvitia.map.listeners.interfaces.OnMapNotifiedListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide notifications from the map to its hosts (the map UI, the app). Notifications may
 * be posted from any thread; listeners always receive them on the main thread.
 */
public final class CalvitiaMapNotification {

    /**
     * Kinds of notification. The data posted with each: propertyChange an Integer (the new
     * property id), routingFailed a RoutingResponse or nothing, routingInstruction nothing,
     * entitySelected an Entity, entityDeselected nothing, buildingPlotted an Integer (the id of
     * the building drawn).
     */
    public enum Type {
        propertyChange,
        routingFailed,
        routingInstruction,
        entitySelected,
        entityDeselected,
        buildingPlotted
    }

    /**
     * A set, so a listener added twice is told once.
     */
    private static final Set<OnMapNotifiedListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * The last property change posted; addListenerAndPost hands it to a new listener, so a host
     * that registers late still learns the selected property. Events (routing, entity) are not
     * kept.
     */
    private static boolean propertyChangePosted = false;
    private static Object lastPropertyChange = null;

    private CalvitiaMapNotification() {
    }

    /**
     * Posts a notification without data.
     */
    public static void post(@NonNull Type type) {
        post(type, null);
    }

    /**
     * Posts a notification to every listener registered when it is delivered.
     */
    public static void post(@NonNull Type type, Object data) {
        if (type == Type.propertyChange) {
            synchronized (CalvitiaMapNotification.class) {
                lastPropertyChange = data;
                propertyChangePosted = true;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnMapNotifiedListener listener : listeners) {
                listener.onMapNotified(type, data);
            }
        });
    }

    public static void addListener(@NonNull OnMapNotifiedListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(OnMapNotifiedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds the listener and posts to it alone the last property change, if one was posted.
     */
    public static void addListenerAndPost(@NonNull OnMapNotifiedListener listener) {
        listeners.add(listener);
        final boolean posted;
        final Object data;
        synchronized (CalvitiaMapNotification.class) {
            posted = propertyChangePosted;
            data = lastPropertyChange;
        }
        if (posted) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // Not delivered if the listener was removed in the meantime.
                if (listeners.contains(listener)) {
                    listener.onMapNotified(Type.propertyChange, data);
                }
            });
        }
    }
}
