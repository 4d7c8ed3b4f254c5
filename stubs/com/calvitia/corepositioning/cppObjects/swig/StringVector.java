// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Arrays;

/** A list of strings. */
public class StringVector extends ArrayList<String> {
    public StringVector() {
    }

    public StringVector(String[] items) {
        super(Arrays.asList(items));
    }
}
