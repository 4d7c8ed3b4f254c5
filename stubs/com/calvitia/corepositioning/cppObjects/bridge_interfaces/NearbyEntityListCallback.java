// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;

/** The engine asks the user to pick where they are from nearby entities. */
public interface NearbyEntityListCallback {
    void onSelectNearbyEntityList(SelectNearbyEntityList list);
}
