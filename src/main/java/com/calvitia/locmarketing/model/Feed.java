package com.calvitia.locmarketing.model;

import com.calvitia.locmarketing.datasource.remote.response.Campaign;

/**
 * A campaign as the news feed shows it: the title and text of its creative and its positive
 * button.
 */
public class Feed {
    private final String campaignId;
    private final int propertyId;
    private final String title;
    private final String body;
    private final ButtonData positiveButtonData;

    private Feed(String campaignId, int propertyId, String title, String body, ButtonData positiveButtonData) {
        this.campaignId = campaignId;
        this.propertyId = propertyId;
        this.title = title;
        this.body = body;
        this.positiveButtonData = positiveButtonData;
    }

    /**
     * The feed of a campaign, or null when the campaign has no creative to show.
     */
    public static Feed from(Campaign campaign) {
        Campaign.Creative creative = campaign.getCreative();
        if (creative == null) {
            return null;
        }
        return new Feed(campaign._id, campaign.propertyId,
                creative.title != null ? creative.title : campaign.name,
                creative.body != null ? creative.body : "",
                creative.positiveButton != null ? creative.positiveButton : new ButtonData());
    }

    public String getCampaignId() {
        return campaignId;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /**
     * Never null.
     */
    public ButtonData getPositiveButtonData() {
        return positiveButtonData;
    }
}
