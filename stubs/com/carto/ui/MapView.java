// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.carto.components.Layers;
import com.carto.components.Options;
import com.carto.core.MapBounds;
import com.carto.core.MapPos;
import com.carto.core.MapRange;
import com.carto.core.ScreenBounds;
import com.carto.core.ScreenPos;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A plain View holding the map's options, its layers and the camera (focus, zoom, tilt, rotation). Nothing is
 * drawn. Positions are in the base projection (EPSG:3857 metres); at zoom z one pixel covers
 * 40075016.686 / 2^z / 256 metres.
 *
 * <p>Camera setters take effect at once (the duration is not animated). Every call that changes the camera
 * makes the listener get onMapMoved, onMapIdle and onMapStable, in that order, posted to the main thread;
 * changes made before that post runs are reported together once. A change of the layers makes it get
 * onMapIdle and onMapStable, as a renderer does once it has drawn them, in the same way. Taps and interactions are not produced
 * here: whoever acts as the user hands them to the listener.</p>
 */
public class MapView extends View {

    /** Length of the EPSG:3857 world edge in metres. */
    private static final double WORLD_SIZE = 40075016.686;
    private static final double TILE_SIZE_PX = 256;

    private final Options options = new Options();
    private final Layers layers = new Layers(this::reportDrawn);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean movePending = new AtomicBoolean(false);
    private final AtomicBoolean drawPending = new AtomicBoolean(false);

    private volatile MapEventListener mapEventListener;
    private volatile MapPos focusPos = new MapPos(0, 0);
    private volatile float zoom = 0;
    private volatile float tilt = 90;
    private volatile float rotation = 0;

    public MapView(Context context) {
        super(context);
    }

    public Options getOptions() {
        return options;
    }

    public Layers getLayers() {
        return layers;
    }

    public void setMapEventListener(MapEventListener mapEventListener) {
        this.mapEventListener = mapEventListener;
    }

    public MapEventListener getMapEventListener() {
        return mapEventListener;
    }

    /** Nothing is rendered, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing is rendered, so there is nothing to pause. */
    public void onPause() {
    }

    public MapPos getFocusPos() {
        return focusPos;
    }

    /** Moves the focus; with restricted panning it is kept inside the pan bounds. */
    public synchronized void setFocusPos(MapPos pos, float durationSeconds) {
        MapPos newPos = restrictToPanBounds(pos);
        if (!newPos.equals(focusPos)) {
            focusPos = newPos;
            reportMove();
        }
    }

    public float getZoom() {
        return zoom;
    }

    /** Sets the zoom, kept inside the options' zoom range. */
    public synchronized void setZoom(float zoom, float durationSeconds) {
        float newZoom = restrictToZoomRange(zoom);
        if (newZoom != this.zoom) {
            this.zoom = newZoom;
            reportMove();
        }
    }

    /** The tilt in degrees, 90 looking straight down. */
    public float getTilt() {
        return tilt;
    }

    public synchronized void setTilt(float tilt, float durationSeconds) {
        if (tilt != this.tilt) {
            this.tilt = tilt;
            reportMove();
        }
    }

    /** The angle in degrees, clockwise from the top of the screen, at which north is shown; in (-180, 180]. */
    public float getMapRotation() {
        return rotation;
    }

    public synchronized void setMapRotation(float rotation, float durationSeconds) {
        float newRotation = (float) (rotation - 360 * Math.ceil((rotation - 180) / 360));
        if (newRotation != this.rotation) {
            this.rotation = newRotation;
            reportMove();
        }
    }

    /**
     * Puts the centre of the bounds at the focus and takes the largest zoom at which the bounds fit into the
     * screen bounds (whole zoom levels only when integerZoom). Rotation and tilt are not taken into account.
     * An axis of zero size on either side sets no limit; when neither axis sets one the zoom is kept.
     */
    public synchronized void moveToFitBounds(MapBounds mapBounds, ScreenBounds screenBounds, boolean integerZoom, float durationSeconds) {
        double boundsWidth = mapBounds.getMax().getX() - mapBounds.getMin().getX();
        double boundsHeight = mapBounds.getMax().getY() - mapBounds.getMin().getY();
        double screenWidth = Math.abs(screenBounds.getMax().getX() - screenBounds.getMin().getX());
        double screenHeight = Math.abs(screenBounds.getMax().getY() - screenBounds.getMin().getY());

        double fitZoom = Double.POSITIVE_INFINITY;
        if (boundsWidth > 0 && screenWidth > 0) {
            fitZoom = Math.min(fitZoom, log2(screenWidth * WORLD_SIZE / (TILE_SIZE_PX * boundsWidth)));
        }
        if (boundsHeight > 0 && screenHeight > 0) {
            fitZoom = Math.min(fitZoom, log2(screenHeight * WORLD_SIZE / (TILE_SIZE_PX * boundsHeight)));
        }

        boolean moved = false;
        if (!Double.isInfinite(fitZoom)) {
            float newZoom = restrictToZoomRange((float) (integerZoom ? Math.floor(fitZoom) : fitZoom));
            if (newZoom != zoom) {
                zoom = newZoom;
                moved = true;
            }
        }
        MapPos newPos = restrictToPanBounds(mapBounds.getCenter());
        if (!newPos.equals(focusPos)) {
            focusPos = newPos;
            moved = true;
        }
        if (moved) {
            reportMove();
        }
    }

    /**
     * The map position shown at a point of the view, seen straight from above (tilt is not taken into
     * account); the view's centre shows the focus.
     */
    public MapPos screenToMap(ScreenPos screenPos) {
        double metresPerPixel = WORLD_SIZE / Math.pow(2, zoom) / TILE_SIZE_PX;
        double dx = screenPos.getX() - getWidth() / 2.0;
        double dy = screenPos.getY() - getHeight() / 2.0;
        double r = Math.toRadians(rotation);
        double east = (dx * Math.cos(r) + dy * Math.sin(r)) * metresPerPixel;
        double north = (dx * Math.sin(r) - dy * Math.cos(r)) * metresPerPixel;
        MapPos focus = focusPos;
        return new MapPos(focus.getX() + east, focus.getY() + north);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private float restrictToZoomRange(float value) {
        MapRange range = options.getZoomRange();
        return Math.max(range.getMin(), Math.min(range.getMax(), value));
    }

    private MapPos restrictToPanBounds(MapPos pos) {
        MapBounds panBounds = options.getPanBounds();
        if (!options.isRestrictedPanning() || panBounds == null) {
            return pos;
        }
        double x = Math.max(panBounds.getMin().getX(), Math.min(panBounds.getMax().getX(), pos.getX()));
        double y = Math.max(panBounds.getMin().getY(), Math.min(panBounds.getMax().getY(), pos.getY()));
        return new MapPos(x, y, pos.getZ());
    }

    /**
     * Posts the idle and stable calls a renderer makes once it has drawn a change of the layers, unless they
     * are already waiting.
     */
    private void reportDrawn() {
        reportRound(drawPending, false);
    }

    /** Posts one moved/idle/stable round to the main thread unless one is already waiting. */
    private void reportMove() {
        reportRound(movePending, true);
    }

    private void reportRound(AtomicBoolean pending, boolean moved) {
        if (pending.compareAndSet(false, true)) {
            mainHandler.post(() -> {
                pending.set(false);
                MapEventListener listener = mapEventListener;
                if (listener != null) {
                    if (moved) {
                        listener.onMapMoved();
                    }
                    listener.onMapIdle();
                    listener.onMapStable();
                }
            });
        }
    }
}
