// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** What the user did with marketing content. */
public enum MarketingInteractionType {
    VIEW_NO_ACTION, CLICK_VIEW_DETAILS, CLICK_VIEW_MAP
}
