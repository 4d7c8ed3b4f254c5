package com.calvitia.map.listeners.interfaces;

import androidx.annotation.NonNull;

import com.calvitia.map.listeners.CalvitiaMapNotification;

/**
 * Receives the notifications posted through {@link CalvitiaMapNotification}, on the main thread.
 */
public interface OnMapNotifiedListener {

    /**
     * @param type the kind of notification
     * @param data what the poster handed over with it (a property id, a RoutingResponse, an
     *             Entity), or null
     */
    void onMapNotified(@NonNull CalvitiaMapNotification.Type type, Object data);
}
