package com.calvitia.ui.map;

/**
 * State of the map screen, held by {@link MapViewModel#getMapStatusLiveData()}; readers only log
 * its name. No state is posted yet, so no constant is declared.
 */
public enum MapStatus {
}
