// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** One BLE scan. */
public class BleDataVector extends ArrayList<BleData> {
    public BleDataVector() {
    }

    public BleDataVector(Collection<? extends BleData> items) {
        super(items);
    }
}
