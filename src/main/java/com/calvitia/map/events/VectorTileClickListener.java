/*
 * Forwards vector tile clicks to the one listener set last, and reports a click as unhandled
 * (false) while no listener is set.
 */
package com.calvitia.map.events;

import com.carto.ui.VectorTileClickInfo;

/**
 * Adapter that forwards vector tile clicks to one registered listener.
 */
public class VectorTileClickListener implements ICalvitiaVectorTileClicked {

    private ICalvitiaVectorTileClicked calvitiaListener;

    public void setVectorTileClickedListener(ICalvitiaVectorTileClicked listener) {
        // Setting a new listener replaces the old one; setting null makes every later click return
        // false.
        this.calvitiaListener = listener;
    }

    @Override
    public boolean onVectorTileClicked(VectorTileClickInfo clickInfo) {
        if (calvitiaListener != null) {
            return calvitiaListener.onVectorTileClicked(clickInfo);
        }

        return false;
    }
}
