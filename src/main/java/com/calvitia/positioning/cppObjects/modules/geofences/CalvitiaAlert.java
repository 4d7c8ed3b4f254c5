/*
 * Relays each alert event, with its type, message and colour unchanged, to every listener
 * registered at that moment; the HashSet keeps one entry per listener, so registering the same one
 * twice still delivers once.
 */
package com.calvitia.positioning.cppObjects.modules.geofences;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.AlertEventCallback;

import java.util.HashSet;

public class CalvitiaAlert implements AlertEventCallback {
    private final HashSet<AlertEventCallback> listeners = new HashSet<>();

    @Override
    public void onAlertEvent(int type, String message, String color) {
        for (AlertEventCallback listener : listeners) {
            // A HashSet accepts null, so a null registration is possible and is skipped here.
            if (listener != null) {
                listener.onAlertEvent(type, message, color);
            }
        }
    }

    public void registerAlertEventListener(AlertEventCallback listener) {
        listeners.add(listener);
    }

    public void unRegisterAlertEventListener(AlertEventCallback listener) {
        listeners.remove(listener);
    }
}
