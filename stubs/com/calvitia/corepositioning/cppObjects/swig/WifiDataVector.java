// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** One Wi-Fi scan. */
public class WifiDataVector extends ArrayList<WifiData> {
    public WifiDataVector() {
    }

    public WifiDataVector(Collection<? extends WifiData> items) {
        super(items);
    }
}
