// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

/** Builder values shared by markers and texts; they start facing the camera, screen-sized, priority 0. */
public abstract class BillboardStyleBuilder extends StyleBuilder {
    BillboardOrientation orientationMode = BillboardOrientation.BILLBOARD_ORIENTATION_FACE_CAMERA;
    BillboardScaling scalingMode = BillboardScaling.BILLBOARD_SCALING_SCREEN_SIZE;
    int placementPriority = 0;

    public void setOrientationMode(BillboardOrientation orientationMode) {
        this.orientationMode = orientationMode;
    }

    public void setScalingMode(BillboardScaling scalingMode) {
        this.scalingMode = scalingMode;
    }

    /** Higher priorities are placed first where billboards would overlap. */
    public void setPlacementPriority(int placementPriority) {
        this.placementPriority = placementPriority;
    }
}
