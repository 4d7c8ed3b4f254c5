package com.calvitia.map.events;

import com.carto.ui.VectorTileClickInfo;

/**
 * Receives clicks on features of vector tile layers.
 */
public interface ICalvitiaVectorTileClicked {

    /**
     * @return true when the click was handled
     */
    boolean onVectorTileClicked(VectorTileClickInfo clickInfo);
}
