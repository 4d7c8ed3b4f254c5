// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.layers;

import com.carto.datasources.TileDataSource;
import com.carto.vectortiles.VectorTileDecoder;

/** A tile layer whose tiles are vector tiles, styled by a decoder. */
public class VectorTileLayer extends TileLayer {
    private final VectorTileDecoder decoder;
    private volatile VectorTileRenderOrder labelRenderOrder = VectorTileRenderOrder.VECTOR_TILE_RENDER_ORDER_LAYER;
    private volatile VectorTileRenderOrder buildingRenderOrder = VectorTileRenderOrder.VECTOR_TILE_RENDER_ORDER_LAYER;
    private volatile VectorTileEventListener vectorTileEventListener;

    public VectorTileLayer(TileDataSource dataSource, VectorTileDecoder decoder) {
        super(dataSource);
        this.decoder = decoder;
    }

    public void setLabelRenderOrder(VectorTileRenderOrder labelRenderOrder) {
        this.labelRenderOrder = labelRenderOrder;
    }

    public void setBuildingRenderOrder(VectorTileRenderOrder buildingRenderOrder) {
        this.buildingRenderOrder = buildingRenderOrder;
    }

    /** The listener a tap on a feature of this layer goes to (whoever acts as the user hands it over). */
    public VectorTileEventListener getVectorTileEventListener() {
        return vectorTileEventListener;
    }

    public void setVectorTileEventListener(VectorTileEventListener vectorTileEventListener) {
        this.vectorTileEventListener = vectorTileEventListener;
    }

    /** Lets go of the listener; the layer is not to be used afterwards. */
    public void delete() {
        vectorTileEventListener = null;
    }
}
