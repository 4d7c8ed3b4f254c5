// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** A closed outline in mercator metres. */
public interface IMercatorPolygon {
    MercatorVector getBoundary();

    boolean isPointInPolygon(IPoint point);
}
