package com.calvitia.ui.map;

/**
 * Choices made in the {@link MapThemesPopup}.
 */
public interface MapThemesPopupListener {
    /**
     * @param mapType map style: 1 default, 2 dark
     */
    void onMapTypeSelected(int mapType);

    /**
     * @param perspectiveType 20 for 2D, 30 for 3D
     */
    void onMapPerspectiveSelected(int perspectiveType);
}
