// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.layers;

import com.carto.vectortiles.VectorTileDecoder;

/** Gives the decoder for one of the built-in base map looks. */
public final class CartoVectorTileLayer {

    private CartoVectorTileLayer() {
    }

    public static VectorTileDecoder createTileDecoder(CartoBaseMapStyle style) {
        return new BaseMapDecoder(style);
    }

    /** A decoder that styles tiles with a built-in look. */
    private static final class BaseMapDecoder extends VectorTileDecoder {
        private final CartoBaseMapStyle style;

        BaseMapDecoder(CartoBaseMapStyle style) {
            this.style = style;
        }

        @Override
        public String toString() {
            return "BaseMapDecoder [style=" + style + "]";
        }
    }
}
