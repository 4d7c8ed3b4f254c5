// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** Destination waypoints, in visiting order. */
public class CppWaypointVector extends ArrayList<CppWaypoint> {
    public CppWaypointVector() {
    }

    public CppWaypointVector(Collection<? extends CppWaypoint> items) {
        super(items);
    }
}
