// Stands in for the maker's backend (its alerts service), which cannot be had here.
package com.calvitia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The alerts endpoints of the server replacement (the app's R.string.ALERTS_URL points at
 * {@code /alerts/}), answered from {@code campus/alerts.json}:
 * <ul>
 * <li>{@code GET /alerts/property/<id>}: {@code {"alerts": [...]}}, the property's scheduled alerts;</li>
 * <li>{@code GET /alerts/property/<id>/emergency}: {@code {"emergencyAlerts": [...]}}, its emergency
 * alerts.</li>
 * </ul>
 * Each alert is served as written in the file; a property without alerts gets an empty list, an
 * unknown property 404.
 */
final class AlertsEndpoints {
    private static final Pattern SCHEDULED = Pattern.compile("/alerts/property/(\\d{1,9})");
    private static final Pattern EMERGENCY = Pattern.compile("/alerts/property/(\\d{1,9})/emergency");

    private AlertsEndpoints() {
    }

    /**
     * The JSON answer for an alerts path, or null when the path is not an alerts endpoint.
     *
     * @param path the normalised path (no trailing slash)
     */
    static String answer(String method, String path, Map<String, String> query, Campus campus) {
        Matcher matcher;
        String name;
        JsonArray alerts;
        if ((matcher = SCHEDULED.matcher(path)).matches()) {
            name = "alerts";
            alerts = campus.scheduledAlerts();
        } else if ((matcher = EMERGENCY.matcher(path)).matches()) {
            name = "emergencyAlerts";
            alerts = campus.emergencyAlerts();
        } else {
            return null;
        }
        if (!"GET".equals(method)) {
            throw new BackendServer.HttpError(405, method + " is not allowed here; use GET");
        }
        int propertyId = Integer.parseInt(matcher.group(1));
        if (campus.property(propertyId) == null) {
            throw new BackendServer.HttpError(404, "No such property: " + propertyId);
        }
        JsonArray ofProperty = new JsonArray();
        for (JsonElement alert : alerts) {
            JsonElement alertPropertyId = alert.getAsJsonObject().get("propertyId");
            if (alertPropertyId != null && alertPropertyId.getAsInt() == propertyId) {
                ofProperty.add(alert);
            }
        }
        JsonObject response = new JsonObject();
        response.add(name, ofProperty);
        return response.toString();
    }
}
