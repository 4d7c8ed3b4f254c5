// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Context attached to an app analytics event: categories, properties, places, campaigns. */
public class AnalyticsBundleContent {
    private final JsonArray categories = new JsonArray();
    private final JsonArray propertyIds = new JsonArray();
    private final JsonArray waypoints = new JsonArray();
    private final JsonArray campaignIds = new JsonArray();

    public AnalyticsBundleContent() {
    }

    public void addCategory(String category) {
        categories.add(category);
    }

    public void addPropertyId(int propertyId) {
        propertyIds.add(propertyId);
    }

    public void addWaypoint(CppWaypoint waypoint) {
        if (waypoint != null) {
            waypoints.add(waypoint.toJson());
        }
    }

    public void addCampaignId(String campaignId) {
        campaignIds.add(campaignId);
    }

    /** The first property id added, or -1. */
    int getFirstPropertyId() {
        return propertyIds.size() > 0 ? propertyIds.get(0).getAsInt() : -1;
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.add("categories", categories.deepCopy());
        json.add("propertyIds", propertyIds.deepCopy());
        json.add("waypoints", waypoints.deepCopy());
        json.add("campaignIds", campaignIds.deepCopy());
        return json;
    }
}
