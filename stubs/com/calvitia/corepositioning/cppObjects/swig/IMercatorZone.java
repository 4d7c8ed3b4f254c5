// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** A mercator point inside a zone. */
public interface IMercatorZone extends IZone, IMercator {
}
