// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.vectortiles;

/** Turns vector tiles into what a VectorTileLayer shows. */
public abstract class VectorTileDecoder {

    protected VectorTileDecoder() {
    }
}
