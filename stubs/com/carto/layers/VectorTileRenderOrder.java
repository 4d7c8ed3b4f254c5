// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.layers;

/** When labels or 3D buildings of a vector tile layer are drawn: with their layer, or after all layers. */
public enum VectorTileRenderOrder {
    VECTOR_TILE_RENDER_ORDER_LAYER,
    VECTOR_TILE_RENDER_ORDER_LAST
}
