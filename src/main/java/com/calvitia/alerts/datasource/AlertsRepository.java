package com.calvitia.alerts.datasource;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvitia.alerts.R;
import com.calvitia.alerts.datasource.local.BaseAlert;
import com.calvitia.alerts.datasource.local.EmergencyAlert;
import com.calvitia.alerts.datasource.local.ScheduledAlert;
import com.calvitia.alerts.datasource.remote.AlertsResponse;
import com.calvitia.positioning.core.network.WebApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The alerts of the properties: kept in a local cache, brought up to date from the alerts server
 * (base URL from R.string.ALERTS_URL) by {@link #updateSync(int)}. All methods block: call them
 * off the main thread.
 */
public class AlertsRepository {
    private final AlertsSQLiteHelper cache;
    private final String alertsUrl;
    private final Gson gson = new Gson();

    public AlertsRepository(Context context) {
        this.cache = AlertsSQLiteHelper.getInstance(context.getApplicationContext());
        this.alertsUrl = context.getString(R.string.ALERTS_URL);
    }

    /**
     * The cached scheduled alert with this id; null when there is none.
     */
    public ScheduledAlert getAlertFromCache(String alertId) {
        List<String> ids = new ArrayList<>();
        ids.add(alertId);
        for (BaseAlert alert : cache.getAlerts(ids)) {
            if (alert instanceof ScheduledAlert) {
                return (ScheduledAlert) alert;
            }
        }
        return null;
    }

    /**
     * The cached alerts (scheduled or emergency) with these ids, in their order; ids not in the
     * cache are skipped.
     */
    public List<BaseAlert> getAlertsFromCache(List<String> alertIds) {
        return cache.getAlerts(alertIds);
    }

    /**
     * The cached scheduled alerts of a property, on or not.
     */
    public List<ScheduledAlert> getScheduledAlerts(int propertyId) {
        List<ScheduledAlert> alerts = new ArrayList<>();
        for (BaseAlert alert : cache.getAlerts(propertyId, AlertsSQLiteHelper.TYPE_SCHEDULED)) {
            alerts.add((ScheduledAlert) alert);
        }
        return alerts;
    }

    /**
     * The cached emergency alerts of a property.
     */
    public List<EmergencyAlert> getEmergencyAlerts(int propertyId) {
        List<EmergencyAlert> alerts = new ArrayList<>();
        for (BaseAlert alert : cache.getAlerts(propertyId, AlertsSQLiteHelper.TYPE_EMERGENCY)) {
            alerts.add((EmergencyAlert) alert);
        }
        return alerts;
    }

    /**
     * Fetches the property's scheduled and emergency alerts from the server and makes them the
     * cached ones. When the server can't be reached or answers an error, the cache is kept.
     *
     * @return true when the cache changed
     */
    public boolean updateSync(int propertyId) {
        List<BaseAlert> alerts = new ArrayList<>();
        try {
            String propertyUrl = alertsUrl + "property/" + propertyId;
            for (JsonElement element : fetchArray(propertyUrl, "alerts")) {
                String json = element.toString();
                AlertsResponse.Alert alert = gson.fromJson(json, AlertsResponse.Alert.class);
                boolean listView = alert.configuration != null && alert.configuration.listView;
                alerts.add(new ScheduledAlert(alert._id, propertyId, json, listView));
            }
            for (JsonElement element : fetchArray(propertyUrl + "/emergency", "emergencyAlerts")) {
                String json = element.toString();
                alerts.add(new EmergencyAlert(element.getAsJsonObject().get("_id").getAsString(), propertyId, json));
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        return cache.replaceAlerts(propertyId, alerts);
    }

    /**
     * GETs the URL and returns the named array of the JSON object it answers (empty when absent).
     */
    private static JsonArray fetchArray(String url, String name) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = WebApiClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
            JsonArray array = json.getAsJsonArray(name);
            return array != null ? array : new JsonArray();
        }
    }
}
