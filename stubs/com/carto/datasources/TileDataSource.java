// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.datasources;

/** A source of map tiles for the zoom levels minZoom to maxZoom. */
public abstract class TileDataSource {
    protected final int minZoom;
    protected final int maxZoom;

    protected TileDataSource(int minZoom, int maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    /** Tells the layers that the tiles changed; no layer caches tiles here (nothing is drawn), so none has anything to redo. */
    public void notifyTilesChanged(boolean removeTiles) {
    }
}
