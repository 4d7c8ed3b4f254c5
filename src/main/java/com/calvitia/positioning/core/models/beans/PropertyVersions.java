package com.calvitia.positioning.core.models.beans;

/**
 * Stored map data versions of one property.
 */
public class PropertyVersions extends MapDataVersions {
    private int propertyId;

    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }
}
