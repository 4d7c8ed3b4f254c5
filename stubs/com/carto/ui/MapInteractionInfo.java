// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.ui;

/** Reported when the user starts to pan, zoom, rotate or tilt the map; the app only needs the event itself. */
public class MapInteractionInfo {

    public MapInteractionInfo() {
    }
}
