// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.core;

/** A box on the screen between two corners (MainMapFragment passes the top-left and bottom-right of the map view). */
public class ScreenBounds {
    private final ScreenPos min;
    private final ScreenPos max;

    public ScreenBounds(ScreenPos min, ScreenPos max) {
        this.min = min;
        this.max = max;
    }

    public ScreenPos getMin() {
        return min;
    }

    public ScreenPos getMax() {
        return max;
    }

    @Override
    public String toString() {
        return "ScreenBounds [min=" + min + ", max=" + max + "]";
    }
}
