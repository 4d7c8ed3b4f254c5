package com.calvitia.map.events;

import com.carto.ui.VectorElementClickInfo;

/**
 * Receives clicks on vector elements, as forwarded by {@link VectorElementListener}.
 */
public interface ICalvitiaVectorElementListener {

    /**
     * @return true when the click was handled
     */
    boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo);
}
