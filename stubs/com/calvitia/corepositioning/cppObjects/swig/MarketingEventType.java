// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** Kind of marketing content an analytics event is about. */
public enum MarketingEventType {
    VIEW_FEED
}
