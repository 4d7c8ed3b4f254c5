// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.layers;

import com.carto.ui.VectorTileClickInfo;

/** Told about taps on the features of a VectorTileLayer; the app subclasses it. */
public class VectorTileEventListener {

    public VectorTileEventListener() {
    }

    /** Returns whether the tap was handled; this one handles none. */
    public boolean onVectorTileClicked(VectorTileClickInfo clickInfo) {
        return false;
    }
}
