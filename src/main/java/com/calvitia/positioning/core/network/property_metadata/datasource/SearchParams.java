package com.calvitia.positioning.core.network.property_metadata.datasource;

import java.util.Collection;
import java.util.List;

/**
 * Parameters of a CMS search. Categories and the location filter (lat, lon and radius in metres,
 * sent only when lat and lon are non-zero and radius is positive) are optional.
 */
public class SearchParams {
    public List<Integer> propertyIds;
    public String lookup;
    public Collection<String> categoryNames;
    public double lat;
    public double lon;
    public int radius;

    public SearchParams(List<Integer> propertyIds, String lookup) {
        this.propertyIds = propertyIds;
        this.lookup = lookup;
    }
}
