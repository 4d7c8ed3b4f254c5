package com.calvitia.map.models.interfaces;

import com.carto.vectorelements.VectorElement;

/**
 * A wrapper around a map vector element.
 */
public interface CalvitiaVectorElement {

    void setVisible(boolean visible);

    boolean isVisible();

    VectorElement getVectorElement();
}
