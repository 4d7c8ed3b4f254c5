package com.calvitia.ui.map.interfaces;

/**
 * User actions on the map screen layout.
 */
public interface IMapUserActions {
    void bottomSheetClick();
}
