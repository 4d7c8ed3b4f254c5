// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.layers;

import com.carto.ui.VectorElementClickInfo;

/** Told about taps on the elements of a VectorLayer; the app subclasses it. */
public class VectorElementEventListener {

    public VectorElementEventListener() {
    }

    /** Returns whether the tap was handled; this one handles none. */
    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
        return false;
    }
}
