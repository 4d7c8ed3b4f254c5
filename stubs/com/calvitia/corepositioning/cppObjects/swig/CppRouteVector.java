// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** Routes of a response, one per leg. */
public class CppRouteVector extends ArrayList<CppRoute> {
    public CppRouteVector() {
    }

    public CppRouteVector(Collection<? extends CppRoute> items) {
        super(items);
    }
}
