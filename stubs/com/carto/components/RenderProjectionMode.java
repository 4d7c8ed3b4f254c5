// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.components;

/** How the map is laid out for display: flat, or on a globe. */
public enum RenderProjectionMode {
    RENDER_PROJECTION_MODE_PLANAR,
    RENDER_PROJECTION_MODE_SPHERICAL
}
