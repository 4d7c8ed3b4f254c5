// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.ui;

/**
 * Receives the map's events. Every method does nothing here; the app subclasses it and overrides what it needs.
 * MapView calls onMapMoved, onMapIdle and onMapStable after its camera changed; taps and interactions reach it
 * when a caller (a test acting as the user) hands them over.
 */
public class MapEventListener {

    public MapEventListener() {
    }

    /** The camera has moved (focus, zoom, tilt or rotation changed). */
    public void onMapMoved() {
    }

    /** Nothing is left to draw for the current camera. */
    public void onMapIdle() {
    }

    /** The camera has come to rest. */
    public void onMapStable() {
    }

    public void onMapClicked(MapClickInfo mapClickInfo) {
    }

    public void onMapInteraction(MapInteractionInfo mapInteractionInfo) {
    }
}
