package com.calvitia.positioning.core.network.property_metadata.model;

import com.calvitia.positioning.core.network.property_metadata.response.Cms;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A POI category of the CMS, with its sub-categories in children (never null once loaded by
 * MetadataRepository). Entities name their categories by categoryId.
 */
public class Category {
    @Expose
    private String categoryId = "";
    @Expose
    private Map<String, String> name = new HashMap<>();
    @Expose
    private Map<String, String> iconImage = new HashMap<>();
    @Expose
    public List<Category> children = new ArrayList<>();

    public String getCategoryId() {
        return categoryId != null ? categoryId : "";
    }

    /**
     * The name in the device language (see {@link Cms#text}).
     */
    public String getName() {
        return Cms.text(name);
    }

    /**
     * Full URL of the category's icon; "" when it has none.
     */
    public String getImageUrl() {
        return Cms.imageUrl(iconImage);
    }
}
