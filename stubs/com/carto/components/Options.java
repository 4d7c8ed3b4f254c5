// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.components;

import com.carto.core.MapBounds;
import com.carto.core.MapRange;
import com.carto.graphics.Bitmap;
import com.carto.projections.Projection;

/**
 * The settings of a MapView. MapView keeps its zoom inside the zoom range and, with restricted panning, its
 * focus inside the pan bounds; the other settings are only held (nothing is drawn or gestured here).
 */
public class Options {
    private Bitmap watermarkBitmap;
    private float watermarkScale = 1;
    private Projection baseProjection;
    private RenderProjectionMode renderProjectionMode = RenderProjectionMode.RENDER_PROJECTION_MODE_PLANAR;
    private int tileDrawSize = 256;
    private int tileThreadPoolSize = 1;
    private boolean rotatable = true;
    private MapRange zoomRange = new MapRange(0, 24);
    private boolean kineticPan = true;
    private boolean kineticZoom = true;
    private boolean kineticRotation = true;
    private boolean seamlessPanning = true;
    private boolean restrictedPanning = false;
    private MapBounds panBounds;

    public Options() {
    }

    public synchronized void setWatermarkBitmap(Bitmap watermarkBitmap) {
        this.watermarkBitmap = watermarkBitmap;
    }

    public synchronized void setWatermarkScale(float watermarkScale) {
        this.watermarkScale = watermarkScale;
    }

    public synchronized void setBaseProjection(Projection baseProjection) {
        this.baseProjection = baseProjection;
    }

    public synchronized void setRenderProjectionMode(RenderProjectionMode renderProjectionMode) {
        this.renderProjectionMode = renderProjectionMode;
    }

    public synchronized void setTileDrawSize(int tileDrawSize) {
        this.tileDrawSize = tileDrawSize;
    }

    public synchronized void setTileThreadPoolSize(int tileThreadPoolSize) {
        this.tileThreadPoolSize = tileThreadPoolSize;
    }

    public synchronized void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public synchronized MapRange getZoomRange() {
        return zoomRange;
    }

    /** Changing the range does not move the camera; the next zoom change is kept inside it. */
    public synchronized void setZoomRange(MapRange zoomRange) {
        this.zoomRange = zoomRange;
    }

    public synchronized void setKineticPan(boolean kineticPan) {
        this.kineticPan = kineticPan;
    }

    public synchronized void setKineticZoom(boolean kineticZoom) {
        this.kineticZoom = kineticZoom;
    }

    public synchronized void setKineticRotation(boolean kineticRotation) {
        this.kineticRotation = kineticRotation;
    }

    public synchronized void setSeamlessPanning(boolean seamlessPanning) {
        this.seamlessPanning = seamlessPanning;
    }

    public synchronized boolean isRestrictedPanning() {
        return restrictedPanning;
    }

    /** Turning it on does not move the camera; the next focus change is kept inside the pan bounds. */
    public synchronized void setRestrictedPanning(boolean restrictedPanning) {
        this.restrictedPanning = restrictedPanning;
    }

    public synchronized MapBounds getPanBounds() {
        return panBounds;
    }

    public synchronized void setPanBounds(MapBounds panBounds) {
        this.panBounds = panBounds;
    }
}
