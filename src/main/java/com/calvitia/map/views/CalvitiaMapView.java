/*
 * Extends the Carto MapView so callers can pass the positioning library's Mercator types, which
 * are converted through PlotHelper before the base map methods are called. It also owns one status
 * object tied to this view.
 */
package com.calvitia.map.views;

import android.content.Context;

import com.carto.core.MapBounds;
import com.carto.core.MapPos;
import com.carto.core.ScreenBounds;
import com.carto.ui.MapView;
import com.carto.utils.Log;
import com.calvitia.corepositioning.cppObjects.swig.IMercator;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.map.utils.PlotHelper;

public class CalvitiaMapView extends MapView {

    static {
        // Runs once when the class loads, turning off Carto's debug, error, info and warning
        // logging before any view is built.
        Log.setShowDebug(false);
        Log.setShowError(false);
        Log.setShowInfo(false);
        Log.setShowWarn(false);
    }

    private final CalvitiaMapViewStatus status;

    CalvitiaMapView(Context context) {
        super(context);
        // Receives this view; it is the only status instance, exposed through getStatus.
        status = new CalvitiaMapViewStatus(this);
    }

    public CalvitiaMapViewStatus getStatus() {
        return status;
    }

    protected void setFocusPos(IMercator position, float durationSeconds) {
        super.setFocusPos(PlotHelper.convert(position), durationSeconds);
    }

    /**
     * Converts both corners of the place bounds into a Carto MapBounds and lets the base class fit
     * it inside the given screen area.
     */
    protected void moveToFitBounds(CalvitiaMapBounds placeBounds, ScreenBounds screenBounds, boolean integerZoom, float durationSeconds) {
        Mercator localMin = placeBounds.getMin();
        Mercator localMax = placeBounds.getMax();
        MapPos min = PlotHelper.convert(localMin);
        MapPos max = PlotHelper.convert(localMax);
        MapBounds mapBounds = new MapBounds(min, max);
        super.moveToFitBounds(mapBounds, screenBounds, integerZoom, durationSeconds);
    }
}
