package com.calvitia.locmarketing.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The positive button of a campaign (Gson): action "NAVIGATE" leads to the home entities on the
 * map, any other action opens the url.
 */
public class ButtonData {
    public static final String ACTION_NAVIGATE = "NAVIGATE";

    private String label;
    private String action;
    private String url;
    private List<HomeEntity> homeEntity = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    /**
     * Never null: a button without an action counts as a website button.
     */
    public String getAction() {
        return action != null ? action : "";
    }

    public String getUrl() {
        return url;
    }

    /**
     * Never null.
     */
    public List<HomeEntity> getHomeEntity() {
        return homeEntity != null ? homeEntity : new ArrayList<>();
    }
}
