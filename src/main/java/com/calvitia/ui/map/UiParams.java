/*
 * Holds UI switches as static fields read by the map screens. Each AtomicBoolean reference is
 * final, so a new value is set on the shared object rather than by replacing it.
 */
package com.calvitia.ui.map;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UI options published by CustomParams.build() and read by the map screens.
 */
public class UiParams {
    public static final AtomicBoolean enableTagUI = new AtomicBoolean(true);
    public static final AtomicBoolean enableSearchBar = new AtomicBoolean(true);
    public static final AtomicBoolean enableEntitySelectionView = new AtomicBoolean(true);
    public static final AtomicBoolean enableItinerary = new AtomicBoolean(true);
    /**
     * Every switch above starts enabled. Property list selection and showing the property list at
     * launch start disabled.
     */
    public static final AtomicBoolean enablePropertyListSelection = new AtomicBoolean(false);
    public static boolean showPropertyListOnMapLaunch = false;
}
