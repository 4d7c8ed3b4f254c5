// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.google.gson.JsonObject;

/**
 * App usage events. Each event becomes one package (JSON, see README) handed out at once through
 * the engine's MobileAnalyticsCallback, keyed by the event's property (the bundle's first property,
 * else the user's current one, else -1).
 */
public class MobileAnalyticsManager {
    private final CalvitiaPositioningCpp engine;
    private volatile String currentScreen = "";

    MobileAnalyticsManager(CalvitiaPositioningCpp engine) {
        this.engine = engine;
    }

    public void updateCurrentScreen(String screenName) {
        updateCurrentScreen(screenName, null);
    }

    public void updateCurrentScreen(String screenName, AnalyticsBundleContent content) {
        currentScreen = screenName;
        JsonObject event = newEvent("screen", content);
        event.addProperty("screen", screenName);
        send(event, content);
    }

    public void addSearchEvent(String searchTerm, String selection, AnalyticsBundleContent content, String searchBarLabel) {
        JsonObject event = newEvent("search", content);
        event.addProperty("searchTerm", searchTerm);
        event.addProperty("selection", selection);
        event.addProperty("searchBarLabel", searchBarLabel);
        send(event, content);
    }

    public void addMarketingAnalyticsEvent(String analyticsName, MarketingEventType eventType, MarketingInteractionType interactionType) {
        JsonObject event = newEvent("marketing", null);
        event.addProperty("name", analyticsName);
        event.addProperty("eventType", eventType != null ? eventType.name() : null);
        event.addProperty("interactionType", interactionType != null ? interactionType.name() : null);
        send(event, null);
    }

    public void addMapAnalyticsEvent(CppWaypoint waypoint, MapAnalyticsActionType actionType) {
        JsonObject event = newEvent("map", null);
        event.add("waypoint", waypoint != null ? waypoint.toJson() : null);
        event.addProperty("action", actionType != null ? actionType.name() : null);
        send(event, null);
    }

    private JsonObject newEvent(String type, AnalyticsBundleContent content) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("timestampMs", System.currentTimeMillis());
        event.addProperty("currentScreen", currentScreen);
        if (content != null) {
            event.add("bundle", content.toJson());
        }
        return event;
    }

    private void send(JsonObject event, AnalyticsBundleContent content) {
        int propertyId = content != null ? content.getFirstPropertyId() : -1;
        engine.sendMobileAnalyticsEvent(propertyId, event);
    }
}
