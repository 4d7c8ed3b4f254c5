// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** Entity zones of a waypoint. */
public class CppEntityZoneVector extends ArrayList<CppEntityZone> {
    public CppEntityZoneVector() {
    }

    public CppEntityZoneVector(Collection<? extends CppEntityZone> items) {
        super(items);
    }
}
