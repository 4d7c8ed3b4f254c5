package com.calvitia.positioning.cppObjects.modules.positioning;

import android.content.Context;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.BearingCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.NearbyLocationChangeCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.PositioningCallback;
import com.calvitia.corepositioning.cppObjects.swig.IntHashSet;
import com.calvitia.corepositioning.cppObjects.swig.IntHashSetIterator;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.SdkPermissionsWrapper;
import com.calvitia.positioning.core.network.property_metadata.StringsHelper;
import com.calvitia.positioning.core.utils.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class contains a listener to receive Bearing change and notifies listener about Position change.
 */
public class CalvitiaPositioning implements BearingCallback, NearbyLocationChangeCallback, PositioningCallback {
    private final Context context;
    /**
     * Concurrent key sets let listeners be added or removed from any thread while a dispatch task
     * is iterating them.
     */
    private final Set<CoreApi.LocationManager.PositionChangeListener> positionChangeListeners = ConcurrentHashMap.newKeySet();
    private final Set<CoreApi.LocationManager.PositionAnimationListener> positionAnimationListeners = ConcurrentHashMap.newKeySet();
    private final Set<CoreApi.LocationManager.BearingChangeListener> bearingChangeListeners = ConcurrentHashMap.newKeySet();
    private final Set<CoreApi.LocationManager.NearbyPropertiesChangedListener> nearbyPropertiesListeners = ConcurrentHashMap.newKeySet();
    private final Set<CoreApi.LocationManager.PositionVisibilityListener> positionVisibilityListeners = ConcurrentHashMap.newKeySet();
    private Position lastPosition;
    private Float lastBearing = null;
    /**
     * Changed only by tasks running on executor. getNearbyProperties also reads it through that
     * executor, so those reads are ordered after earlier queued updates.
     */
    private final HashSet<Integer> nearbyProperties = new HashSet<>();

    private boolean postUserPositionEnabled = false;


    /**
     * Null means no visibility has been set yet. getLastPositionVisibility then reports false, and
     * the first setPositionVisibility call always dispatches.
     */
    private AtomicBoolean positionVisible = null;

    /**
     * One single-thread executor carries position, visibility, bearing and nearby-property events,
     * so listeners see them in arrival order. Animation events use their own executor so they do
     * not queue behind the others. Both are created on first use and recreated if shut down.
     */
    private ExecutorService executor;
    private ExecutorService animationExecutor;
    private volatile Thread executorThread;

    public CalvitiaPositioning(Context context) {
        // Keeps the application context, so this object does not hold on to the caller's Activity
        // or Service.
        this.context = context.getApplicationContext();
    }

    /**
     * Gives the shared executor, creating it on first use or after shutdown.
     */
    private synchronized ExecutorService obtainExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable);
                executorThread = thread;
                return thread;
            });
        }
        return executor;
    }

    public Position getLastPosition() {
        return lastPosition;
    }

    /**
     * Add a nearby property change listener.
     * @param listener {@link CoreApi.LocationManager.NearbyPropertiesChangedListener}
     */
    public void addNearbyPropertyChangeListener(CoreApi.LocationManager.NearbyPropertiesChangedListener listener) {
        if (listener != null) {
            nearbyPropertiesListeners.add(listener);

            // When ids are already known, a copy of the current set is sent through onAdded to the
            // new listener, on executor after earlier queued updates.
            obtainExecutor().execute(() -> {
                if (nearbyProperties.size() > 0 && nearbyPropertiesListeners.contains(listener)) {
                    notifyNearbyListenerAdded(listener);
                }
            });
        }
    }

    /**
     * Notifies listeners about nearby properties change.
     * @param listener {@link CoreApi.LocationManager.NearbyPropertiesChangedListener}
     */
    private void notifyNearbyListenerAdded(CoreApi.LocationManager.NearbyPropertiesChangedListener listener) {
        listener.onAdded(new HashSet<>(nearbyProperties));
    }

    /**
     * Remove a nearby property change listener.
     * @param listener {@link CoreApi.LocationManager.NearbyPropertiesChangedListener}
     */
    public void removeNearbyPropertyChangeListener(CoreApi.LocationManager.NearbyPropertiesChangedListener listener) {
        nearbyPropertiesListeners.remove(listener);
    }

    /**
     * Add a position change listener.
     * @param listener {@link CoreApi.LocationManager.PositionChangeListener}
     */
    public void addPositionChangeListener(CoreApi.LocationManager.PositionChangeListener listener) {
        if (listener != null) {
            positionChangeListeners.add(listener);

            // A new listener gets the last known position straight away instead of waiting for the
            // next update.
            if (lastPosition != null) {
                listener.accept(lastPosition);
            }
        }
    }

    /**
     * Remove a position change listener.
     * @param listener {@link CoreApi.LocationManager.PositionChangeListener}
     */
    public void removePositionChangeListener(CoreApi.LocationManager.PositionChangeListener listener) {
        positionChangeListeners.remove(listener);
    }

    /**
     * Add a position animation change listener.
     * @param listener {@link CoreApi.LocationManager.PositionAnimationListener}
     */
    public void addPositionAnimationChange(CoreApi.LocationManager.PositionAnimationListener listener) {
        if (listener != null) {
            positionAnimationListeners.add(listener);
        }
    }

    /**
     * Remove a position animation change listener.
     * @param listener {@link CoreApi.LocationManager.PositionAnimationListener}
     */
    public void removePositionAnimationChange(CoreApi.LocationManager.PositionAnimationListener listener) {
        positionAnimationListeners.remove(listener);
    }

    /**
     * Add a position visibility change listener.
     * @param listener {@link CoreApi.LocationManager.PositionVisibilityListener}
     */
    public void addPositionVisibilityChange(CoreApi.LocationManager.PositionVisibilityListener listener) {
        if (listener != null) {
            positionVisibilityListeners.add(listener);
        }
    }

    /**
     * Remove a position visibility change listener.
     * @param listener {@link CoreApi.LocationManager.PositionVisibilityListener}
     */
    public void removePositionVisibilityChange(CoreApi.LocationManager.PositionVisibilityListener listener) {
        positionVisibilityListeners.remove(listener);
    }

    /**
     * Add a bearing change listener.
     * @param listener {@link CoreApi.LocationManager.BearingChangeListener}
     */
    public void addBearingChange(CoreApi.LocationManager.BearingChangeListener listener) {
        if (listener != null) {
            bearingChangeListeners.add(listener);
        }
    }

    /**
     * Remove a bearing change listener.
     * @param listener {@link CoreApi.LocationManager.BearingChangeListener}
     */
    public void removeBearingChange(CoreApi.LocationManager.BearingChangeListener listener) {
        bearingChangeListeners.remove(listener);
    }

    /**
     * Gets a current bearing.
     * @return A current bearing.
     */
    public Float getLastBearing() {
        return lastBearing;
    }

    //region PositioningCallback
    @Override
    public void onPositionChange(Position position) {
        Logger.vv("onPositionChange: position %s", StringsHelper.asString(position));

        // Posting happens before the permission check, so a position can be posted even when
        // positioning is not permitted.
        if (postUserPositionEnabled) {
            PostUserPosition.getInstance().post(position);
        }

        if (!SdkPermissionsWrapper.getInstance(context).isPositioning()) {
            Logger.wtf("onPositionChange: SDKPermissions.isPositioning() was false ");
            return;
        }

        obtainExecutor().execute(() -> dispatchPosition(position));
    }

    /**
     * Dispatch a position to listeners.
     * @param position A position which need dispatch to listeners.
     */
    private void dispatchPosition(Position position) {
        // Copies the native position before handing it to listeners and caching it.
        Position position1 = new Position(position);
        positionChangeListeners.forEach(listener -> notifyPositionListener(position1, listener));

        // Updated only after all listeners return, so getLastPosition called inside accept still
        // gives the previous position.
        lastPosition = position1;
    }

    /**
     * Notifies listeners about a position change.
     * @param position A position need pass tho listeners.
     * @param listener A position listener which need notify.
     */
    private static void notifyPositionListener(Position position, CoreApi.LocationManager.PositionChangeListener listener) {
        listener.accept(position);
    }

    @Override
    public void onPositionAnimationEvent(Position position, boolean animationEnabled) {
        if (!SdkPermissionsWrapper.getInstance(context).isPositioning()) {
            return;
        }

        if (animationExecutor == null || animationExecutor.isShutdown()) {
            animationExecutor = Executors.newSingleThreadExecutor();
        }

        animationExecutor.execute(() -> dispatchPositionAnimation(position));
    }

    /**
     * Dispatch a position animation to listeners.
     * @param position A position which need dispatch to listeners.
     */
    private void dispatchPositionAnimation(Position position) {
        Position position1 = new Position(position);
        positionAnimationListeners.forEach(listener -> notifyPositionAnimationListener(position1, listener));
    }

    /**
     * Notifies listeners about a position animation change.
     * @param position A position need pass tho listeners.
     * @param listener A position animation listener which need notify.
     */
    private static void notifyPositionAnimationListener(Position position, CoreApi.LocationManager.PositionAnimationListener listener) {
        listener.accept(position);
    }

    public boolean getLastPositionVisibility() {
        return positionVisible != null && positionVisible.get();
    }

    @Override
    public void setPositionVisibility(boolean visible) {
        // Both positioning and routing must be permitted, otherwise the value is neither stored
        // nor dispatched.
        if (!SdkPermissionsWrapper.getInstance(context).isPositioning() || !SdkPermissionsWrapper.getInstance(context).isRouting()) {
            return;
        }


        // Dispatches only when the value changes. Repeated calls with the same value are ignored.
        if (positionVisible == null || positionVisible.get() != visible) {
            if (positionVisible == null) {
                positionVisible = new AtomicBoolean(visible);
            } else {
                positionVisible.set(visible);
            }

            obtainExecutor().execute(() -> dispatchPositionVisibility(visible));
        }
    }

    /**
     * Dispatch position visibility value to listeners.
     * @param visible Value of position visibility.
     */
    private void dispatchPositionVisibility(boolean visible) {
        positionVisibilityListeners.forEach(listener -> notifyPositionVisibilityListener(visible, listener));
    }

    /**
     * Notifies listener about a position visibility change.
     * @param visible Value of position visibility.
     * @param listener A position visibility listener which need notify.
     */
    private static void notifyPositionVisibilityListener(boolean visible, CoreApi.LocationManager.PositionVisibilityListener listener) {
        listener.accept(visible);
    }

    @Override
    public void onUserBearingChange(float bearing) {
        obtainExecutor().execute(() -> dispatchBearing(bearing));
    }

    /**
     * Dispatch a device bearing to listeners.
     * @param bearing Heading of the device.
     */
    private void dispatchBearing(float bearing) {
        // Forwards a bearing only when it rounds to a different whole number than the last
        // forwarded one. For example, after 9.6 (rounds to 10), a value of 10.4 (also 10) is
        // dropped, and 10.6 (rounds to 11) is forwarded.
        if (lastBearing != null && Math.round(bearing) == Math.round(lastBearing)) {
            return;
        }
        lastBearing = bearing;
        bearingChangeListeners.forEach(listener -> notifyBearingListener(bearing, listener));
    }

    /**
     * Notifies listeners about an user bearing change.
     * @param bearing Value of current bearing.
     * @param listener A bearing listener which need notify.
     */
    private void notifyBearingListener(float bearing, CoreApi.LocationManager.BearingChangeListener listener) {
        listener.accept(bearing);

    }

    @Override
    public void addNearbyProperties(IntHashSet nearbyPropertyIds) {
        // A null set is ignored without queueing anything.
        if (nearbyPropertyIds == null)
            return;

        obtainExecutor().execute(() -> addNearbyPropertyIds(nearbyPropertyIds));
    }

    /**
     * Convert {@link IntHashSet} to {@link HashSet} and notified listeners.
     * @param nearbyPropertyIds An IntHashSet use for convert to HashSet.
     */
    private void addNearbyPropertyIds(IntHashSet nearbyPropertyIds) {
        // Listeners receive only the ids in this update, while nearbyProperties accumulates the
        // full set. Ids that were already present are still reported as added.
        final HashSet<Integer> nearbyPropertiesChanged = new HashSet<>();
        IntHashSetIterator iter = nearbyPropertyIds.getIterator();

        while (iter.hasNext()) {
            int propertyId = iter.next();
            nearbyPropertiesChanged.add(propertyId);
            nearbyProperties.add(propertyId);
        }

        nearbyPropertiesListeners.forEach(listener -> notifyNearbyPropertiesAdded(nearbyPropertiesChanged, listener));
    }

    /**
     * Notifies listeners about nearby properties addition.
     * @param nearbyPropertiesChanged Nearby property ids changes.
     * @param listener A listener notify about changes.
     */
    private static void notifyNearbyPropertiesAdded(HashSet nearbyPropertiesChanged, CoreApi.LocationManager.NearbyPropertiesChangedListener listener) {
        listener.onAdded(nearbyPropertiesChanged);
    }

    @Override
    public void removeNearbyProperties(IntHashSet nearbyPropertyIds) {
        if (nearbyPropertyIds == null)
            return;

        obtainExecutor().execute(() -> removeNearbyPropertyIds(nearbyPropertyIds));
    }

    /**
     * Convert {@link IntHashSet} to {@link HashSet} and notified listeners.
     * @param nearbyPropertyIds An IntHashSet use for convert to HashSet.
     */
    private void removeNearbyPropertyIds(IntHashSet nearbyPropertyIds) {
        // Every id in the update is reported as removed, even if it was not in nearbyProperties.
        final HashSet<Integer> nearbyPropertiesChanged = new HashSet<>();
        IntHashSetIterator iter = nearbyPropertyIds.getIterator();

        while (iter.hasNext()) {
            int propertyId = iter.next();
            nearbyPropertiesChanged.add(propertyId);
            nearbyProperties.remove(propertyId);
        }

        nearbyPropertiesListeners.forEach(listener -> notifyNearbyPropertiesRemoved(nearbyPropertiesChanged, listener));
    }

    /**
     * Notifies listeners about nearby properties removal.
     * @param nearbyPropertiesChanged Nearby property ids changes.
     * @param listener A listener notify about changes.
     */
    private static void notifyNearbyPropertiesRemoved(HashSet nearbyPropertiesChanged, CoreApi.LocationManager.NearbyPropertiesChangedListener listener) {
        listener.onRemoved(nearbyPropertiesChanged);
    }

    //endregion

    /**
     * Gets a nearby properties list.
     * @return HashSet nearby properties ids.
     */
    public HashSet<Integer> getNearbyProperties() {
        // Runs the copy on executor and blocks the caller until earlier queued add and remove
        // tasks have finished. Any failure, including interruption, yields an empty set.
        try {
            if (Thread.currentThread() == executorThread) {
                return (HashSet<Integer>) copyNearbyProperties();
            }

            Future<HashSet> future = obtainExecutor().submit(this::copyNearbyProperties);

            return (HashSet<Integer>) future.get();
        } catch (Exception e) {
            return new HashSet<>();
        }
    }

    /**
     * Copy HashSet that contains nearby properties ids.
     * @return A new HashSet with nearby properties ids.
     */
    private HashSet copyNearbyProperties() throws Exception {
        try {
            // The clone is a separate set, so callers cannot change the internal one.
            return (HashSet) nearbyProperties.clone();
        } catch (Exception e) {
            return new HashSet();
        }
    }

    /**
     * Enable user position send to the server or disable.
     * @param enabled A position need send to the server if is true or wont be send if it is false.
     */
    public void enablePostUserPosition(boolean enabled) {
        // Checked on each onPositionChange call, so it takes effect from the next position.
        postUserPositionEnabled = enabled;
    }
}
