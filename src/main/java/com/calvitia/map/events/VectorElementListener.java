/*
 * Passes the map SDK's vector element click callback on to one registered
 * ICalvitiaVectorElementListener, and reports the click as unhandled when none is set.
 */
package com.calvitia.map.events;

import com.carto.layers.VectorElementEventListener;
import com.carto.ui.VectorElementClickInfo;

public class VectorElementListener extends VectorElementEventListener {

    private ICalvitiaVectorElementListener calvitiaListener;

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void registerCalvitiaVectorElementListener(ICalvitiaVectorElementListener listener) {
        this.calvitiaListener = listener;
    }

    @Override
    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
        if (calvitiaListener != null) {
            return calvitiaListener.onVectorElementClicked(vectorElementClickInfo);
        }

        return false;
    }
}
