package com.calvitia.locmarketing;

import com.calvitia.inapp_notification.InAppNotification;
import com.calvitia.locmarketing.datasource.remote.response.Campaign;

/**
 * A campaign in the in-app notification bar, keyed by the campaign id and showing the title and
 * text of its creative.
 */
public class CampaignNotification extends InAppNotification {
    private final Campaign campaign;

    public CampaignNotification(Campaign campaign) {
        this.campaign = campaign;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    @Override
    public String getId() {
        return campaign._id;
    }

    @Override
    public String getTitle() {
        Campaign.Creative creative = campaign.getCreative();
        return creative != null && creative.title != null ? creative.title : campaign.name;
    }

    @Override
    public String getMessage() {
        Campaign.Creative creative = campaign.getCreative();
        return creative != null && creative.body != null ? creative.body : "";
    }
}
