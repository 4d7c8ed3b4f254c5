// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.datasources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Tiles from an MBTiles file, which must exist and be readable. */
public class MBTilesTileDataSource extends TileDataSource {
    private final String path;

    /** @throws IOException when there is no readable file at path */
    public MBTilesTileDataSource(int minZoom, int maxZoom, String path) throws IOException {
        super(minZoom, maxZoom);
        if (path == null) {
            throw new FileNotFoundException("MBTiles file: no path given");
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("MBTiles file not found or not readable: " + path);
        }
        this.path = path;
    }

    @Override
    public String toString() {
        return "MBTilesTileDataSource [path=" + path + ", zoom " + minZoom + "-" + maxZoom + "]";
    }
}
