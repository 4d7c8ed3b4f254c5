package com.calvitia.map.events;

import com.carto.ui.MapClickInfo;

/**
 * Receives the map view's camera and click events, as forwarded by {@link MapListener}.
 */
public interface ICalvitiaMapEventListener {

    void onMapIdle();

    void onMapMoved();

    void onMapStable();

    void onMapClicked(MapClickInfo mapClickInfo);
}
