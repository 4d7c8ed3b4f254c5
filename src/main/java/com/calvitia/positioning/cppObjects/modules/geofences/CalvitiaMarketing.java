package com.calvitia.positioning.cppObjects.modules.geofences;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.MarketingEventCallback;

import java.util.HashSet;

/**
 * The marketing event callback handed to the core. It keeps the listeners the app registers; the
 * HashSet drops duplicate registrations.
 */
public class CalvitiaMarketing implements MarketingEventCallback {
    private final HashSet<MarketingEventCallback> listeners = new HashSet<>();

    public CalvitiaMarketing() {
    }

    public void registerMarketingEventListener(MarketingEventCallback listener) {
        listeners.add(listener);
    }

    public void unRegisterMarketingEventListener(MarketingEventCallback listener) {
        listeners.remove(listener);
    }
}
