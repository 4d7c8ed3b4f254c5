// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.layers;

/** The built-in base map looks. */
public enum CartoBaseMapStyle {
    CARTO_BASEMAP_STYLE_VOYAGER,
    CARTO_BASEMAP_STYLE_POSITRON,
    CARTO_BASEMAP_STYLE_DARKMATTER
}
