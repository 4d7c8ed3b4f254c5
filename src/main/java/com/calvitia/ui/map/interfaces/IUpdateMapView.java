package com.calvitia.ui.map.interfaces;

/**
 * Changes the visibility of the views the SDK placed for the host: the map (search bar) view and
 * the map UI (entity selection) view. Values are View visibility constants.
 */
public interface IUpdateMapView {
    void setMapViewVisibility(int visibility);

    void setMapUIViewVisibility(int visibility);
}
