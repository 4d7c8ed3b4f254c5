// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

/** Whether a billboard (marker, text) lies flat on the ground, turning with the map, or always faces the viewer. */
public enum BillboardOrientation {
    BILLBOARD_ORIENTATION_FACE_CAMERA,
    BILLBOARD_ORIENTATION_GROUND
}
