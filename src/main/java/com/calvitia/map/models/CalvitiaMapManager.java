package com.calvitia.map.models;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.carto.components.Layers;
import com.carto.layers.Layer;
import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.models.events.UpdateMapViewEvent;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.map.utils.MapHelper;
import com.calvitia.map.views.BaseMapFragment;
import com.calvitia.map.views.MainMapFragment;
import com.calvitia.map.views.CalvitiaMapView;
import com.calvitia.positioning.AssistedPositioningImpl;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.network.property_metadata.StringsHelper;
import com.calvitia.positioning.core.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns the three handler threads that position, animation and bearing callbacks are posted to.
 * Position and visibility callbacks share one thread, so they run in arrival order.
 */
public class CalvitiaMapManager {
    private HandlerThread mPositionThread;
    private HandlerThread mPositionAnimationThread;
    private HandlerThread mBearingThread;
    private MainMapFragment mMainMapFragment;
    /**
     * Stays false until the first position callback has run. It makes that first callback decide
     * between following and not following.
     */
    private final AtomicBoolean receivedPositionUpdate = new AtomicBoolean(false);
    private CoreApi coreApi;
    private CalvitiaMapApi mapApi;
    private final AtomicBoolean mInRoutingNavigationMode = new AtomicBoolean(false);

    public CalvitiaMapManager(CalvitiaMapApi mapApi) {
        this.mapApi = mapApi;
        this.coreApi = mapApi.getCoreApi();
    }

    public void setup(Context context) {
        String threadName = Thread.currentThread().getName();
        // Until setup has run, addView and getViewOnMap return null and removeViewFromMap does
        // nothing.
        mMainMapFragment = MainMapFragment.newInstance(context,mapApi);

        // Refresh all map styles whenever the property metadata changes
        try {
            ((CalvitiaCoreApi) coreApi).getMetadataRepository().addListener((metadata) -> {
                // Only refresh once the main map fragment has been added
                if (mMainMapFragment.isAdded()) {
                    // If the core service is not initialised, this listener is never registered
                    // and styles are not refreshed on metadata changes.
                    mapApi.mapView().config().refreshAllStyles();
                }
            });
        } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException ignored) {
        }
    }

    /**
     * Add a view to the map under the given tag.
     * @param viewTag tag to reference this view later
     * @param view the view to add to the map
     * @return the tag returned by the map fragment, or null if the map fragment isn't set up
     */
    public String addView(String viewTag, View view) {
        if (mMainMapFragment == null) return null;

        return mMainMapFragment.addView(viewTag, view);
    }

    /**
     * Retrieve a view from the map that was previously added with the given tag.
     * @param viewTag tag of view to return
     * @return the view for this tag, or null if the map fragment isn't set up
     */
    public View getViewOnMap(String viewTag) {
        if (mMainMapFragment == null) return null;

        return mMainMapFragment.getViewOnMap(viewTag);
    }

    /**
     * Remove a view from the map that was previously added with the given tag.
     * @param viewTag tag of the view to remove
     */
    public void removeViewFromMap(String viewTag) {
        if (mMainMapFragment == null) return;

        mMainMapFragment.removeFromMap(viewTag);
    }

    /**
     * Starts the handler threads and registers the position, position animation, bearing,
     * position visibility and zone change confirmation listeners.
     */
    public void registerObservers() {
        // Thread that receives position changes
        if (mPositionThread == null) {
            mPositionThread = new HandlerThread("Position");
        }
        // A HandlerThread runs only once. Only a NEW thread is started, and onDestroy nulls the
        // fields so the next call builds fresh threads.
        if (!mPositionThread.isAlive()) {
            if (mPositionThread.getState() == Thread.State.NEW) {
                mPositionThread.start();
            }
        }

        // Thread that receives position animation updates
        if (mPositionAnimationThread == null) {
            mPositionAnimationThread = new HandlerThread("PositionAnimation");
        }
        if (!mPositionAnimationThread.isAlive()) {
            if (mPositionAnimationThread.getState() == Thread.State.NEW) {
                mPositionAnimationThread.start();
            }
        }

        // Thread that receives bearing changes
        if (mBearingThread == null) {
            mBearingThread = new HandlerThread("Bearing");
        }
        if (!mBearingThread.isAlive()) {
            if (mBearingThread.getState() == Thread.State.NEW) {
                mBearingThread.start();
            }
        }

        // Listeners go in only after the threads are started, because each callback calls
        // getLooper on its thread field.
        coreApi.locationManager().addPositionChangeListener(positionChangeListener);
        coreApi.locationManager().addPositionAnimationListener(positionAnimationListener);
        coreApi.locationManager().addBearingChangeListener(bearingChangeListener);


        if (coreApi instanceof CalvitiaCoreApi) {
            coreApi.locationManager().addPositionVisibilityChange(positionVisibilityChangeListener);
        }

        ((CalvitiaCoreApi) mapApi.getCoreApi()).assistedPositioning().addZoneChangeConfirmationListener(
                zoneChangeConfirmationListener);
    }

    /**
     * Unregister the listeners registered in registerObservers.
     */
    public void unregisterObservers() {
        coreApi.locationManager().removePositionChangeListener(positionChangeListener);
        coreApi.locationManager().removePositionAnimationListener(positionAnimationListener);
        coreApi.locationManager().removeBearingChangeListener(bearingChangeListener);
        coreApi.locationManager().removePositionVisibilityChange(positionVisibilityChangeListener);

        ((CalvitiaCoreApi) mapApi.getCoreApi()).assistedPositioning().removeZoneChangeConfirmationListener(
                zoneChangeConfirmationListener);
    }

    /**
     * Unregisters all listeners and stops the handler threads.
     */
    public void onDestroy() {
        // Listeners are removed before the threads quit, so no new posts target a stopping looper.
        unregisterObservers();

        if (mPositionThread != null && mPositionThread.isAlive()) {
            mPositionThread.quit();
        }
        mPositionThread = null;


        if (mPositionAnimationThread != null && mPositionAnimationThread.isAlive()) {
            mPositionAnimationThread.quit();
        }
        mPositionAnimationThread = null;


        if (mBearingThread != null && mBearingThread.isAlive()) {
            mBearingThread.quit();
        }
        mBearingThread = null;
    }

    /**
     * Stops the camera from following the user.
     */
    public void stopFollowingUser() {
        Logger.vStacktrace("stopFollowingUser: Stack trace");
        // Calling this while already not following does nothing beyond the stack trace log.
        if (!mapApi.mapView().camera().isCameraFollowUser()) {
            return;
        }

        mapApi.mapView().camera().setCameraFollowUser(false);
    }

    /**
     * Start the camera following the user.
     */
    public void startFollowingUser() {
        startFollowingUser(false);
    }

    public void startFollowingUser(boolean isFromZoneChange) {

        mapApi.mapView().camera().setCameraFollowUser(false);

        IZone userZone = coreApi.locationManager().getCurrentUserZone();
        SelectedLocation selectedLocation = mapApi.mapView().data().getSelectedLocation();

        // When a user zone exists, the selected location is dereferenced, so it must not be null
        // then.
        boolean sameUserZone = userZone != null
                && userZone.getPropertyId() == selectedLocation.getPropertyId()
                && userZone.getBuildingId() == selectedLocation.getBuildingId();

        if (mapApi.mapView().camera().isCameraFollowUser() && receivedPositionUpdate.get() && !isFromZoneChange && sameUserZone) {
            return;
        }

        boolean isInRoutingNavigationMode = mInRoutingNavigationMode.get();
        UpdateMapEvent umEvent = new UpdateMapEvent();

        // Pan to the last known position
        Position newPos = coreApi.locationManager().getLastKnownPosition();
        // With no last known position, no pan is set and only the zoom, tilt and rotate changes
        // below are sent.
        if (newPos != null) {
            umEvent.setNewMapPos(com.calvitia.corepositioning.cppObjects.swig
                    .Mercator.clone(newPos));
            umEvent.setNewZone(newPos);
        }

        ArrayList<UpdateMapViewEvent> mapViewEvent = new ArrayList<>();

        // Without a main map fragment, no update is sent and following stays off.
        if (mMainMapFragment != null) {
            CalvitiaMapView mapView = mMainMapFragment.getMapView();
            if (mapView != null) {
                // Navigation mode snaps to zoom 20 when at or below 19.1, so 19.0 becomes 20 and
                // 19.5 stays. Otherwise zoom 18.0 or less becomes 19.
                if (isInRoutingNavigationMode) {
                    // Movement of zoom
                    if (mapView.getZoom() <= 19.1F) {
                        // Zoom in if the map is zoomed out too far
                        mapViewEvent.add(new UpdateMapViewEvent(
                                UpdateMapViewEvent.ZOOM,
                                20.0F));
                    }

                    // Movement of tilt for navigation mode
                    if (isFromZoneChange && mapView.getTilt() >= MapHelper.Tilts.getNavNotTiltedFarEnough()) {
                        mapViewEvent.add(new UpdateMapViewEvent(UpdateMapViewEvent.TILT, MapHelper.Tilts.getNavigationMode()));
                    }
                } else {
                    // Movement of zoom
                    if (mapView.getZoom() <= 18.0F) {
                        // Zoom in if the map is zoomed out too far
                        mapViewEvent.add(new UpdateMapViewEvent(UpdateMapViewEvent.ZOOM, 19.0F));
                    }

                    // Movement of tilt, normal tilt
                    if (mapView.getTilt() <= MapHelper.Tilts.getTiltedTooFar()) {
                        mapViewEvent.add(new UpdateMapViewEvent(UpdateMapViewEvent.TILT, MapHelper.Tilts.getDefault()));
                    }
                }
            }

            // Movement of bearing / facing
            Number userBearing = coreApi.locationManager().getLastKnownBearing();
            if (userBearing != null) {
                // The map is rotated by the negated bearing, so a bearing of 90 gives a rotate
                // value of -90.
                mapViewEvent.add(new UpdateMapViewEvent(
                        UpdateMapViewEvent.ROTATE,
                        -userBearing.floatValue()));
            }

            // An empty list is not attached, so the event carries only the pan and duration.
            if (mapViewEvent.size() > 0) {
                umEvent.setUpdateMapViewEvents(mapViewEvent);
            }
            // The whole update animates over 0.6 seconds.
            umEvent.setDuration(0.6F);

            mapApi.mapView().camera().onUpdateMapEvent(umEvent);

            // Turn on following mode after the map update has been sent
            mapApi.mapView().camera().setCameraFollowUser(true);
        }
    }

    /**
     * @return the main map fragment
     */
    public MainMapFragment getMainMapFragment() {
        return mMainMapFragment;
    }

    /**
     * Listener for receiving updates on where the current position on the map is being placed.
     */
    private final CoreApi.LocationManager.PositionChangeListener positionChangeListener = position -> {
        Logger.vv("CalvitiaMapManager: positionObserver onChange position=%s", StringsHelper.asString(position));
        // Each callback posts to the Position looper, which serialises it with visibility changes
        // posted to the same looper.
        new Handler(mPositionThread.getLooper()).post(() -> {

            if (mMainMapFragment != null) {
                mMainMapFragment.onPositionChanged(position);
            }

            // On the first position update, enable or disable following depending on
            // whether the position is visible
            if (!receivedPositionUpdate.get()) {
                if (coreApi != null) {
                    if (coreApi.locationManager().getLastPositionVisibility()) {
                        startFollowingUser();
                    } else {
                        stopFollowingUser();
                    }
                }

                // Set only after the first follow decision, so later updates leave following to
                // the user and to zone changes.
                receivedPositionUpdate.set(true);
            }
        });
    };

    public void setIsInRoutingNavigationMode(boolean isInRoutingMode) {
        mInRoutingNavigationMode.set(isInRoutingMode);
    }

    public boolean isInRoutingNavigationMode() {
        return mInRoutingNavigationMode.get();
    }

    /**
     * Listener for receiving position animation updates.
     */
    private final CoreApi.LocationManager.PositionAnimationListener positionAnimationListener = position -> {
        // Animation frames run on their own thread, separate from position and bearing work.
        new Handler(mPositionAnimationThread.getLooper()).post(() -> {
            if (mMainMapFragment != null) {
                mMainMapFragment.onPositionAnimationChanged(position);
            }
        });
    };

    /**
     * Listener for changes of the user's bearing.
     */
    private final CoreApi.LocationManager.BearingChangeListener bearingChangeListener = bearingDeg -> {
        new Handler(mBearingThread.getLooper()).post(() -> {
            if (mMainMapFragment != null) {
                Logger.vv("onChanged: bearingDeg=%s,  ", bearingDeg);
                mMainMapFragment.onUserBearingChange(bearingDeg.floatValue());
            }
        });
    };

    /**
     * Listener for when the position becomes visible or invisible. Following the user is
     * turned off when the position becomes invisible.
     */
    private final CoreApi.LocationManager.PositionVisibilityListener positionVisibilityChangeListener = visible -> {
        // This uses the Position thread, so a visibility change is applied in order with position
        // updates.
        new Handler(mPositionThread.getLooper()).post(() -> {
            if (mMainMapFragment != null) {
                mMainMapFragment.setPositionVisibility(visible);
            }

            if (!visible) {
                if (mapApi.mapView().camera().isCameraFollowUser()) {
                    mapApi.mapView().camera().setCameraFollowUser(false);
                }
            }

        });
    };

    /**
     * Listener for confirmed zone changes.
     */
    private final AssistedPositioningImpl.ZoneChangeConfirmationListener zoneChangeConfirmationListener = zoneChangeConfirmation -> {
        // This runs on the caller's thread, not a handler thread. Following starts only if it is
        // off and the blue dot is on screen. Passing true allows the navigation tilt change.
        if (!mapApi.mapView().camera().isCameraFollowUser()) {
            // Start following the user if the blue dot is on screen
            if (mMainMapFragment != null && mMainMapFragment.getMapPlotter().currentPlotter().isBlueDotOnScreen()) {
                startFollowingUser(true);
            }
        }
    };


    // Debug helper listing the map layers
    public String layersNames() {
        // Returns an empty string when there is no fragment or map view. Each layer gives one
        // line, for example "0 " followed by the layer's class name and a newline.
        BaseMapFragment mainMapFragment = getMainMapFragment();
        if (mainMapFragment == null) return "";
        CalvitiaMapView mapView = mainMapFragment.getMapView();
        if (mapView == null) return "";
        Layers layers = mapView.getLayers();

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < layers.count(); i++) {
            Layer layer = layers.get(i);
            stringBuilder.append(i).append(" ").append(layer.getClass().getSimpleName()).append("\n");
        }

        return stringBuilder.toString();
    }
}
