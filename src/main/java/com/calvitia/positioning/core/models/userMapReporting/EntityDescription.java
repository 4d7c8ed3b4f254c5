package com.calvitia.positioning.core.models.userMapReporting;

import com.google.gson.annotations.SerializedName;

/**
 * A named entity description offered when the user reports a map entity.
 */
public class EntityDescription {

    @SerializedName("Name")
    private String name;

    public String getName() {
        return name;
    }
}
