package com.calvitia.map.models.interfaces;

import com.calvitia.corepositioning.cppObjects.swig.Common;

/**
 * Selection of map data (a property or a building) that may first have to be cached and plotted.
 */
public interface MapDataSelection {

    interface Listener {
        /**
         * The data of the property or building is cached (or could not be, when success is false).
         */
        void onMapDataCached(Common.MapDataType mapDataType, int id, boolean success);

        /**
         * The property or building is drawn on the map (or could not be, when success is false).
         */
        void onMapDataPlotted(Common.MapDataType mapDataType, int id, boolean success);
    }
}
