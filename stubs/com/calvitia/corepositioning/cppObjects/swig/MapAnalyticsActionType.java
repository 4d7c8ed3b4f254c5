// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** What the user did with a place on the map. */
public enum MapAnalyticsActionType {
    SELECTED, DESELECTED, ADD_TO_ITINERARY, NAVIGATE
}
