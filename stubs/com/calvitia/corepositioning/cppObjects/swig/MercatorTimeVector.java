// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** A list of timed mercator points. */
public class MercatorTimeVector extends ArrayList<MercatorTime> {
    public MercatorTimeVector() {
    }

    public MercatorTimeVector(Collection<? extends MercatorTime> items) {
        super(items);
    }
}
