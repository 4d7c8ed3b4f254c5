// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

/** Whether a billboard's size is in screen pixels (the same at every zoom) or in map units (grows as one zooms in). */
public enum BillboardScaling {
    BILLBOARD_SCALING_SCREEN_SIZE,
    BILLBOARD_SCALING_WORLD_SIZE
}
