// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** Items of a parsed building data package. */
public class ParsedBuildingDataItemVector extends ArrayList<ParsedBuildingDataItem> {
    public ParsedBuildingDataItemVector() {
    }

    public ParsedBuildingDataItemVector(Collection<? extends ParsedBuildingDataItem> items) {
        super(items);
    }
}
