package com.calvitia.locmarketing.datasource.remote.response;

import com.calvitia.locmarketing.model.ButtonData;

import java.util.ArrayList;
import java.util.List;

/**
 * A location-marketing campaign as the campaign server sends it (Gson). NotifySQLiteHelper stores
 * it back as JSON, so every field here survives the cache.
 */
public class Campaign {
    public String _id;

    /**
     * The property the campaign runs in.
     */
    public int propertyId = -1;

    public String name;

    /**
     * What the campaign shows; a campaign without creatives has nothing to show.
     */
    public List<Creative> creatives = new ArrayList<>();

    /**
     * One message of a campaign: title, text and the action of its positive button.
     */
    public static class Creative {
        public String _id;
        public String title;
        public String body;
        public ButtonData positiveButton;
    }

    /**
     * The creative shown for the campaign (the first), or null when it has none.
     */
    public Creative getCreative() {
        return creatives == null || creatives.isEmpty() ? null : creatives.get(0);
    }
}
