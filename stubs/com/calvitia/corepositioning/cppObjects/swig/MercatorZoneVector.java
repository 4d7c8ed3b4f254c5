// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** A list of zone points (e.g. a simulator path). */
public class MercatorZoneVector extends ArrayList<MercatorZone> {
    public MercatorZoneVector() {
    }

    public MercatorZoneVector(Collection<? extends MercatorZone> items) {
        super(items);
    }
}
