// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** Entity zones with their distance from the user, nearest first. */
public class EntityZoneDistanceVector extends ArrayList<CppEntityZoneDistance> {
    public EntityZoneDistanceVector() {
    }

    public EntityZoneDistanceVector(Collection<? extends CppEntityZoneDistance> items) {
        super(items);
    }
}
