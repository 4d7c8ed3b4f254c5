// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** Property, building and floor ids; -1 stands for "none" (outdoors, outside any building). */
public interface IZone {
    int getPropertyId();

    int getBuildingId();

    int getFloorId();
}
