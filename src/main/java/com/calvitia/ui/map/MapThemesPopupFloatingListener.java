package com.calvitia.ui.map;

/**
 * Click on an item of the {@link FCBLocationPopupFloating}.
 */
public interface MapThemesPopupFloatingListener {
    /**
     * @param viewId id of the clicked item layout
     */
    void onItemClicked(int viewId);
}
