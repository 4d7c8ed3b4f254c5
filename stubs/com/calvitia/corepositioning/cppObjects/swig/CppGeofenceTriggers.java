// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;
import java.util.Collection;

/** Geofences to add together. */
public class CppGeofenceTriggers extends ArrayList<CppGeofenceTrigger> {
    public CppGeofenceTriggers() {
    }

    public CppGeofenceTriggers(Collection<? extends CppGeofenceTrigger> items) {
        super(items);
    }
}
