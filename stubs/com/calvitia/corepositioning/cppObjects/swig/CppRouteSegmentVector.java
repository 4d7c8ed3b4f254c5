// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** Segments of a route, in walking order. */
public class CppRouteSegmentVector extends ArrayList<CppRouteSegment> {
    public CppRouteSegmentVector() {
    }

    public CppRouteSegmentVector(Collection<? extends CppRouteSegment> items) {
        super(items);
    }
}
