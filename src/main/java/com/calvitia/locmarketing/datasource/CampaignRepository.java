package com.calvitia.locmarketing.datasource;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calvitia.locmarketing.R;
import com.calvitia.locmarketing.datasource.remote.response.Campaign;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Campaigns from the campaign server (base URL {@code R.string.LOCMARKETING_URL}), cached in
 * {@link NotifySQLiteHelper}. Every call blocks: run them off the main thread, one at a time.
 * <p>
 * Server: {@code GET property/<id>} gives {"propertyId", "campaigns": [Campaign, ...]};
 * {@code GET campaign/<id>} gives one Campaign.
 */
public class CampaignRepository {
    private final NotifySQLiteHelper db;
    private final HttpUrl baseUrl;
    private final Gson gson = new Gson();

    public CampaignRepository(Context context) {
        db = NotifySQLiteHelper.getInstance(context.getApplicationContext());
        baseUrl = HttpUrl.get(context.getString(R.string.LOCMARKETING_URL));
    }

    /**
     * The campaigns of the property, fresh from the server and then cached (the answer as it
     * came and each campaign). Without the server the last stored answer is used, and without
     * that the cached campaigns.
     */
    public List<Campaign> fetchCampaigns(int propertyId) {
        String response = null;
        try {
            response = get(baseUrl.newBuilder().addPathSegment("property")
                    .addPathSegment(String.valueOf(propertyId)).build());
        } catch (IOException e) {
            Logger.w(e, "Campaigns of property " + propertyId + " not fetched");
        }
        boolean fresh = response != null;
        if (!fresh) {
            response = db.getCampaignsResponse(propertyId);
        }

        List<Campaign> campaigns = parseCampaigns(response);
        if (campaigns == null) {
            return db.getCampaigns(propertyId);
        }
        if (fresh) {
            db.saveCampaignsResponse(propertyId, response);
            db.saveCampaigns(propertyId, campaigns);
        }
        return campaigns;
    }

    /**
     * The cached campaigns of the properties.
     */
    public List<Campaign> getCachedCampaigns(List<Integer> propertyIds) {
        if (propertyIds.isEmpty()) {
            return new ArrayList<>();
        }
        return db.getCampaigns(propertyIds);
    }

    /**
     * The campaign from the cache, else from the server; null when neither has it.
     */
    public Campaign getCampaign(String campaignId) {
        Campaign campaign = db.getCampaign(campaignId);
        if (campaign != null) {
            return campaign;
        }
        try {
            String response = get(baseUrl.newBuilder().addPathSegment("campaign")
                    .addPathSegment(campaignId).build());
            return response != null ? gson.fromJson(response, Campaign.class) : null;
        } catch (IOException | JsonParseException e) {
            Logger.w(e, "Campaign " + campaignId + " not fetched");
            return null;
        }
    }

    /**
     * The body of a successful answer; null for an error status.
     */
    private String get(HttpUrl url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = WebApiClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            return body.string();
        }
    }

    /**
     * The campaigns of a property answer; null when there is none or it cannot be read.
     */
    private List<Campaign> parseCampaigns(String response) {
        if (response == null) {
            return null;
        }
        try {
            CampaignsResponse campaignsResponse = gson.fromJson(response, CampaignsResponse.class);
            return campaignsResponse != null && campaignsResponse.campaigns != null
                    ? campaignsResponse.campaigns : null;
        } catch (JsonParseException e) {
            Logger.w(e, "Campaigns answer not readable");
            return null;
        }
    }

    private static class CampaignsResponse {
        List<Campaign> campaigns;
    }
}
