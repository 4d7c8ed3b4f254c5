package com.calvitia.positioning.interfaces;

import androidx.lifecycle.LifecycleOwner;

import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;

/**
 * Receives the list of nearby entities the core asks the user to choose from. The list is
 * delivered on the main thread, and only while the owner is at least RESUMED.
 */
public abstract class SelectNearbyEntityListCallback {
    public final LifecycleOwner lifecyclerOwner;

    public SelectNearbyEntityListCallback(LifecycleOwner lifecyclerOwner) {
        this.lifecyclerOwner = lifecyclerOwner;
    }

    public abstract void selectNearByEntity(SelectNearbyEntityList selectNearbyEntityList);
}
