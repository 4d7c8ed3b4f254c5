// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** A 2D point in EPSG:3857 (web mercator) metres. */
public interface IPoint {
    double getX();

    double getY();
}
