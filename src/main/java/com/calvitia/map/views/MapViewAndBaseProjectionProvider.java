package com.calvitia.map.views;

import com.carto.projections.Projection;

/**
 * Gives map layers the map view they are added to and the projection of their data.
 */
public interface MapViewAndBaseProjectionProvider {
    CalvitiaMapView getMapView();

    Projection getBaseProjection();
}
