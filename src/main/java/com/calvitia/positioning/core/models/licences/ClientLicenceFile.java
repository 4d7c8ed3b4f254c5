package com.calvitia.positioning.core.models.licences;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The client licence file: the licence key the core verifies, and the SDK features the licence
 * grants (for example "positioning", "routing", "map").
 */
public class ClientLicenceFile {

    @SerializedName("key")
    private String key;

    @SerializedName("permissions")
    private List<String> permissions;

    public String getKey() {
        return key;
    }

    /**
     * False when the licence lists no such feature.
     */
    public boolean hasPermission(String feature) {
        return permissions != null && permissions.contains(feature);
    }
}
