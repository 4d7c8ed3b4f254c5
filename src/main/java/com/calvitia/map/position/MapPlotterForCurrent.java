/*
 * Drives the current-position marker held in a BlueDot: full position updates refresh its
 * visibility and animation updates move it. The first update of either kind does both, so the
 * marker starts at a real position. Bearing changes rotate the marker, and the visibility setting
 * enables or disables it.
 */
package com.calvitia.map.position;

import android.content.Context;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.BearingCallback;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.views.MainMapFragment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MapPlotterForCurrent is responsible for manipulating blue dot (current user position marker).
 */
public class MapPlotterForCurrent implements BearingCallback {
    private final BlueDot blueDot;
    /**
     * Set by whichever update arrives first; after that, each update kind does only its own part.
     */
    private final AtomicBoolean positionInitialized = new AtomicBoolean(false);

    public MapPlotterForCurrent(MainMapFragment fragment, Context context, CalvitiaMapApi data) {
        blueDot = new BlueDot(context, data, fragment);
    }

    /**
     * Always true once constructed, since blueDot is assigned from a constructor call.
     */
    public boolean hasSetup() {
        return blueDot != null;
    }


    public boolean isBlueDotOnScreen() {
        return blueDot.isOnScreen();
    }

    public synchronized void onPositionChanged(Position pos) {
        blueDot.updateBlueDotVisibility(pos);
        if (!positionInitialized.get()) {
            blueDot.updateBlueDotPosition(pos);
            positionInitialized.set(true);
        }
    }

    public synchronized void onPositionAnimationChanged(Position pos) {
        blueDot.updateBlueDotPosition(pos);
        if (!positionInitialized.get()) {
            blueDot.updateBlueDotVisibility(pos);
            positionInitialized.set(true);
        }
    }

    public synchronized void setPositionVisibility(boolean visible) {
        if (visible) {
            blueDot.enable();
        } else {
            blueDot.disable();
        }
    }

    @Override
    public synchronized void onUserBearingChange(float rotation) {
        blueDot.updateRotation(rotation);
    }

    public void onDestroy() {
        blueDot.onDestroy();
    }
}
