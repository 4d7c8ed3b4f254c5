// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** An outline given by its vertices (the closing edge back to the first vertex is implied). */
public class MercatorPolygon implements IMercatorPolygon {
    private final MercatorVector boundary;

    public MercatorPolygon(MercatorVector boundary) {
        this.boundary = boundary != null ? boundary : new MercatorVector();
    }

    @Override
    public MercatorVector getBoundary() {
        return boundary;
    }

    @Override
    public boolean isPointInPolygon(IPoint point) {
        return Geo.isPointInPolygon(point, boundary);
    }
}
