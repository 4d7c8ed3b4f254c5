// Stands in for the maker's backend: its location-marketing campaign service.
package com.calvitia.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The campaign service under {@code /campaigns} (the app's {@code LOCMARKETING_URL}), answered
 * from {@code campus/campaigns.json}:
 * <ul>
 * <li>{@code GET /campaigns/property/<id>}: {"propertyId", "campaigns": [campaign, ...]}, the
 * property's campaigns (an empty list for a property without any);</li>
 * <li>{@code GET /campaigns/campaign/<id>}: the campaign (404 when there is none).</li>
 * </ul>
 * BackendServer.dispatch hands requests here with one line.
 */
final class CampaignEndpoints {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern PROPERTY = Pattern.compile("/campaigns/property/(\\d{1,9})");
    private static final Pattern CAMPAIGN = Pattern.compile("/campaigns/campaign/([^/]+)");

    private CampaignEndpoints() {
    }

    /**
     * The JSON answer for a campaign path, or null when the path is not one of this service's.
     *
     * @param path the normalised path (see BackendServer.normalize)
     * @throws BackendServer.HttpError 405 for a method other than GET, 404 for an unknown campaign
     */
    static String answer(String method, String path, Map<String, String> query, Campus campus) {
        Matcher matcher;
        if ((matcher = PROPERTY.matcher(path)).matches()) {
            expectGet(method);
            int propertyId = Integer.parseInt(matcher.group(1));
            JsonArray campaigns = new JsonArray();
            for (JsonElement element : campus.campaigns()) {
                if (element.getAsJsonObject().get("propertyId").getAsInt() == propertyId) {
                    campaigns.add(element);
                }
            }
            JsonObject response = new JsonObject();
            response.addProperty("propertyId", propertyId);
            response.add("campaigns", campaigns);
            return GSON.toJson(response);
        }
        if ((matcher = CAMPAIGN.matcher(path)).matches()) {
            expectGet(method);
            for (JsonElement element : campus.campaigns()) {
                if (matcher.group(1).equals(element.getAsJsonObject().get("_id").getAsString())) {
                    return GSON.toJson(element);
                }
            }
            throw new BackendServer.HttpError(404, "No campaign " + matcher.group(1));
        }
        return null;
    }

    private static void expectGet(String method) {
        if (!"GET".equals(method)) {
            throw new BackendServer.HttpError(405, method + " is not allowed here; use GET");
        }
    }
}
