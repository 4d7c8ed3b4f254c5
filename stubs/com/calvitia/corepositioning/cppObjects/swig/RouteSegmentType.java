// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** Where a route segment runs: outdoors in a property, or on one floor of a building. */
public enum RouteSegmentType {
    ROUTE_WITHIN_PROPERTY, ROUTE_WITHIN_BUILDING
}
