// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** Nodes of a segment, in walking order. */
public class CppRouteNodeVector extends ArrayList<CppRouteNode> {
    public CppRouteNodeVector() {
    }

    public CppRouteNodeVector(Collection<? extends CppRouteNode> items) {
        super(items);
    }
}
