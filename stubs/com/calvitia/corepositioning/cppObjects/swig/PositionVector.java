// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** A list of positions. */
public class PositionVector extends ArrayList<Position> {
    public PositionVector() {
    }

    public PositionVector(Collection<? extends Position> items) {
        super(items);
    }
}
