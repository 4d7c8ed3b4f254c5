// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.layers;

import com.carto.datasources.TileDataSource;

/** A layer showing the tiles of a data source. */
public abstract class TileLayer extends Layer {
    private final TileDataSource dataSource;

    protected TileLayer(TileDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public TileDataSource getDataSource() {
        return dataSource;
    }

    /** No tiles are cached here (nothing is drawn), so there is nothing to reload. */
    public void refresh() {
    }
}
