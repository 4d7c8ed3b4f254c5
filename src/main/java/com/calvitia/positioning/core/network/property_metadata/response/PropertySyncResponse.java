package com.calvitia.positioning.core.network.property_metadata.response;

import com.google.gson.annotations.Expose;

/**
 * Answer of the property sync call: {"syncId": "..."}. The id changes whenever the property's
 * content changes.
 */
public class PropertySyncResponse {
    @Expose
    public String syncId;
}
