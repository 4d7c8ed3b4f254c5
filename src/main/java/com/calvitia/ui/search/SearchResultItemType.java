package com.calvitia.ui.search;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The type codes of SearchResultItem: each selects a row layout and a click action.
 */
public final class SearchResultItemType {
    private static final Map<Integer, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put(0, "categoryHeader");
        NAMES.put(10, "sampleHeader");
        NAMES.put(21, "property");
        NAMES.put(31, "building");
        NAMES.put(41, "category");
        NAMES.put(50, "outdoorPoi");
        NAMES.put(55, "propertyPoi");
        NAMES.put(60, "feed");
        NAMES.put(70, "tag");
        NAMES.put(75, "mapOverlay");
        NAMES.put(80, "alert");
    }

    private SearchResultItemType() {
    }

    /**
     * Every type code, in a new set the caller may change.
     */
    public static Set<Integer> asSet() {
        return new HashSet<>(NAMES.keySet());
    }

    /**
     * The name of the type code, or the code itself for an unknown one.
     */
    public static String asString(int type) {
        return NAMES.getOrDefault(type, String.valueOf(type));
    }
}
