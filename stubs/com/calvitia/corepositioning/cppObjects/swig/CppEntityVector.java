// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** Map entities. */
public class CppEntityVector extends ArrayList<CppEntity> {
    public CppEntityVector() {
    }

    public CppEntityVector(Collection<? extends CppEntity> items) {
        super(items);
    }
}
