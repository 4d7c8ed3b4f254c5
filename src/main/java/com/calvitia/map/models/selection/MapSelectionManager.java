/*
 * Tracks which property and building are selected on the map and keeps the set of nearby
 * properties in step with the location manager. Requests enter through setSelectedBuildingId,
 * setSelectedPropertyId or selectAndCacheProperty. They resolve a building to its property from
 * cached or downloaded data, then meet in applySelection. applySelection updates the
 * SelectedLocation, the core property manager, notifications and listeners, and asks the map to
 * plot the building. Nearby-property callbacks are moved onto a private HandlerThread. There, new
 * properties get a retrying selection and a map package download, and properties that leave are
 * forgotten after a delay.
 */
package com.calvitia.map.models.selection;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.CppPropertyData;
import com.calvitia.corepositioning.cppObjects.swig.CppPropertyInfo;
import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.listeners.CalvitiaMapNotification;
import com.calvitia.map.models.interfaces.MapDataSelection;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.map.utils.MapPackageDownloader;
import com.calvitia.map.views.MapParams;
import com.calvitia.map.views.CalvitiaMapBounds;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.PropertyData;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.cppObjects.local_interfaces.OnNearbyLocationChangeListener;
import com.calvitia.positioning.interfaces.PropertyDataDownloadListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MapSelectionManager implements OnNearbyLocationChangeListener {
    private final CalvitiaMapApi mapApi;
    private final CoreApi coreApi;
    /**
     * Current property and building pair; the code uses -1 as the property id for a deselection
     * and as the building id when no building is chosen.
     */
    private SelectedLocation selectedLocation;
    private SelectedLocationChangeListener locationChangeListener;
    /**
     * Bound to the background HandlerThread started in the constructor; every nearby-property
     * event, retry and delayed removal runs through it in posting order.
     */
    private Handler handler;
    /**
     * Delayed forgetProperty runnables keyed by property id, kept so a property that comes back
     * into range can cancel its own removal by identity.
     */
    private SparseArray<Runnable> pendingRemovals = new SparseArray<>();
    /**
     * Selection retry runnables keyed by property id; the same instance is reposted every 3000 ms
     * until the property is cached, and is cancelled when the property leaves range.
     */
    private SparseArray<Runnable> pendingSelections = new SparseArray<>();
    private Context context;
    /**
     * Synchronized because it is written on the handler thread and read by setSelectedPropertyId
     * on whatever thread calls it.
     */
    private Set<Integer> knownPropertyIds = Collections.synchronizedSet(new HashSet<>());

    public MapSelectionManager(Context context, CalvitiaMapApi mapApi) {
        HandlerThread handlerThread = new HandlerThread(MapSelectionManager.class.getSimpleName());
        handlerThread.start();

        // Holds the application context, which outlives any activity context passed in, because it
        // is later handed to the shared MapPackageDownloader.
        this.context = context.getApplicationContext();
        this.mapApi = mapApi;
        coreApi = mapApi.getCoreApi();

        handler = new Handler(handlerThread.getLooper());

        selectedLocation = new SelectedLocation(coreApi);
    }

    /**
     * Runs the nearby properties already known to the location manager through the same path as a
     * listener callback, so properties found before this call are also handled.
     */
    public void setupMapSelectionBasedOnNearbyProperties() {
        onNearbyPropertiesAdded(coreApi.locationManager().getNearbyProperties());
    }

    public SelectedLocation getSelectedLocation() {
        return selectedLocation;
    }

    /**
     * The same-building check comes before the negative check, so asking for -1 while -1 is
     * selected still reports cached and plotted success. A different negative id returns without
     * any listener callback. A cached building resolves at once; otherwise the property is
     * resolved when the download callback arrives.
     */
    public synchronized void setSelectedBuildingId(final int buildingId, final MapDataSelection.Listener listener) {
        SelectedLocation mapSelection = selectedLocation;
        if (mapSelection.getBuildingId() == buildingId) {
            if (listener != null) {
                listener.onMapDataCached(Common.MapDataType.BUILDING, buildingId, true);
                listener.onMapDataPlotted(Common.MapDataType.BUILDING, buildingId, true);
            }
            return;
        } else if (buildingId < 0) {
            return;
        }

        BuildingData buildingData = coreApi.buildingManager().getCachedBuildingData(buildingId);
        if (buildingData != null) {
            selectPropertyForBuilding(buildingData.getPropertyId(), buildingId, listener);
        } else {
            coreApi.buildingManager().downloadAndCache(buildingId, buildingData1 -> {
                onBuildingDataLoaded(buildingId, listener, buildingData1);
            });
        }
    }

    /**
     * A null result means the download failed; only onMapDataCached(false) is reported, and no
     * plotted callback follows.
     */
    private void onBuildingDataLoaded(int buildingId, MapDataSelection.Listener listener, BuildingData buildingData1) {
        if (buildingData1 == null) {
            Logger.wtf("setSelectedBuildingId: Failed to select buildingId: %s, could not download building data", buildingId);
            if (listener != null) {
                listener.onMapDataCached(Common.MapDataType.BUILDING, buildingId, false);
            }
        } else {
            int propertyId = buildingData1.getPropertyId();
            selectPropertyForBuilding(propertyId, buildingId, listener);
        }
    }

    /**
     * Needs the property data to be in memory already and never downloads it. Cached success is
     * reported before applySelection, which delivers the plotted result.
     */
    private void selectPropertyForBuilding(int propertyId, int buildingId, MapDataSelection.Listener listener) {
        if (coreApi.propertyManager().getCached(propertyId) == null) {
            Logger.wtf("setSelectedBuildingId: Want to select propertyId: %s, but property data not exists in memory", propertyId);
            if (listener != null) {
                listener.onMapDataCached(Common.MapDataType.BUILDING, buildingId, false);
            }
            return;
        } else if (listener != null) {
            listener.onMapDataCached(Common.MapDataType.BUILDING, buildingId, true);
        }

        applySelection(propertyId, buildingId, listener);
    }

    public void setSelectedLocationChangeListener(SelectedLocationChangeListener listener) {
        locationChangeListener = listener;
    }

    /**
     * Same id reports success at once, and -1 clears the selection. Otherwise it needs cached
     * property data and info, picks a building, and applies both. Failures report only
     * onMapDataPlotted(false).
     */
    public synchronized void setSelectedPropertyId(final int propertyId, final MapDataSelection.Listener listener) {
        int newPropertyId = propertyId;
        int newBuildingId;
        // Don't reselect the selected property.
        boolean isAlreadySelected = selectedLocation.getPropertyId() == newPropertyId;
        if (isAlreadySelected) {
            if (listener != null) {
                listener.onMapDataCached(Common.MapDataType.PROPERTY, newPropertyId, true);
                listener.onMapDataPlotted(Common.MapDataType.PROPERTY, newPropertyId, true);
            }
            return;
        } else if (newPropertyId == -1) {
            // property deselected
            // select the property without any buildings selected
            applySelection(newPropertyId, -1, listener);
            return;
        }

        // When changing property, if the property is no longer in nearby properties, remove from map.
        SelectedLocation mapSelection = mapApi.data().getSelectedLocation();
        int oldPropertyId = mapSelection.getPropertyId();
        if (mapSelection.isPropertySelected() && oldPropertyId != newPropertyId && !knownPropertyIds.contains(oldPropertyId)) {
            mapApi.data().removePropertyFromMap(oldPropertyId);
        }

        // Verify that the property data is actually in memory, otherwise error
        PropertyData propertyData = coreApi.propertyManager().getCached(newPropertyId);
        if (propertyData == null) {
            Logger.wtf("setSelectedPropertyId: Want to select propertyId: %s, but property data not exists in memory", newPropertyId);
            if (listener != null) {
                listener.onMapDataPlotted(Common.MapDataType.PROPERTY, newPropertyId, false);
            }
            return;
        }

        PropertyInfo propertyInfo = propertyData.getPropertyInfo();
        if (propertyInfo == null) {
            Logger.wtf("setSelectedPropertyId: Want to select property: %s,  but do not have any property info", newPropertyId);
            if (listener != null) {
                listener.onMapDataPlotted(Common.MapDataType.PROPERTY, newPropertyId, false);
            }
            return;
        }

        // Building choice: the user's current zone wins if it lies in this property with a
        // positive building id. Otherwise a property with exactly one building gets its default
        // building, and anything else stays -1. Example: a user in building 12 of property 5 gets
        // 12 on selecting 5.
        newBuildingId = -1;
        IZone currentUserZone = coreApi.locationManager().getCurrentUserZone();
        if (currentUserZone != null && currentUserZone.getPropertyId() == newPropertyId && currentUserZone.getBuildingId() > 0) {
            newBuildingId = currentUserZone.getBuildingId();
        } else if (propertyInfo.getBuildingInfos().size() == 1) {
            // Only one building in the property, select it.
            newBuildingId = propertyInfo.getDefaultBuildingId();
        }

        applySelection(newPropertyId, newBuildingId, listener);
        // For a positive building the plotted result comes from the map's building selection; with
        // no building the property itself is reported plotted here.
        if (newBuildingId > 0) {
            mapApi.selectBuildingAndDrawIfNeeded(newBuildingId, listener);
        } else if (listener != null) {
            listener.onMapDataPlotted(Common.MapDataType.PROPERTY, newPropertyId, true);
        }
    }

    /**
     * Handles the property part first: notification, listener, SelectedLocation, then the core
     * property manager. After that it handles the building part, whose state update may wait for
     * the map's plotted callback.
     */
    private void applySelection(final int newPropertyId, final int newBuildingId, final MapDataSelection.Listener listener) {
        Logger.dStacktrace("select: Stack trace,  propertyId " + newPropertyId + ", buildingId " + newBuildingId);
        int oldPropertyId = selectedLocation.getPropertyId();
        int oldBuildingId = selectedLocation.getBuildingId();
        boolean changedProperty = newPropertyId != oldPropertyId;
        if (changedProperty) {
            CalvitiaMapNotification.post(CalvitiaMapNotification.Type.propertyChange, newPropertyId);
            if (locationChangeListener != null) {
                locationChangeListener.onPropertySelectionChange(newPropertyId, oldPropertyId);
            }

            // Intentionally set property before building.
            // So listeners on buildings can already see the changed property.
            selectedLocation.setSelectedPropertyId(newPropertyId);
            coreApi.propertyManager().setSelectedPropertyId(newPropertyId);

            //自调整地图显示范围
            Integer restrictMap = MapParams.restrictMapPan.getValue();
            if (restrictMap != null && restrictMap == 20 && newPropertyId != -1) {
                PropertyInfo propertyInfo = coreApi.propertyManager().getInfo(newPropertyId);
                if (propertyInfo != null) {
                    Mercator min = propertyInfo.getSouthWestMostPoint();
                    Mercator max = propertyInfo.getNorthEastMostPoint();
                    // 扩大范围
                    double xLength = max.getX() - min.getX();
                    double yLength = max.getY() - min.getY();
                    // 扩大2倍，且上下左右扩大不低于500m
                    double xZoom = Math.max(xLength * 2, 500);
                    double yZoom = Math.max(yLength * 2, 500);
                    min = new Mercator(min.getX() - xZoom, min.getY() - yZoom);
                    max = new Mercator(max.getX() + xZoom, max.getY() + yZoom);
                    // 原始范围是矩形，显示范围是正方形，取最长边
                    xLength = max.getX() - min.getX();
                    yLength = max.getY() - min.getY();
                    // 把短边向上下扩散
                    if (xLength > yLength) {
                        min.setY(min.getY() - (xLength - yLength) * 0.5);
                        max.setY(max.getY() + (xLength - yLength) * 0.5);
                        // 把短边向左右扩散
                    } else if (yLength > xLength) {
                        min.setX(min.getX() - (yLength - xLength) * 0.5);
                        max.setX(max.getX() + (yLength - xLength) * 0.5);
                    }
                    CalvitiaMapBounds bounds = new CalvitiaMapBounds(min, max);
                    // Posted rather than set, since this can run on the handler thread or inside a
                    // download callback.
                    MapParams.restrictMapBounds.postValue(bounds);
                }
            }
        }

        boolean changedBuilding = newBuildingId != oldBuildingId;
        // Any non-positive building id counts as not plotted, so a -1 building always goes through
        // selectBuildingAndDrawIfNeeded.
        boolean alreadyPlotted = newBuildingId > 0 && mapApi.isBuildingPlotted(newBuildingId);
        // When the building is unchanged and already plotted, nothing is done and the caller's
        // listener gets no building callback.
        if (changedBuilding || !alreadyPlotted) {
            if (!alreadyPlotted) {
                // Plot the building, and notify listener when done plotting.
                int oldBuildingIdCopy = oldBuildingId;
                // The SelectedLocation building id is only updated in the plotted callback, so
                // until the map reports back, getBuildingId still returns the old building.
                mapApi.selectBuildingAndDrawIfNeeded(newBuildingId, new MapDataSelection.Listener() {
                    // Every plotted result is forwarded to the caller, but the change listener and
                    // SelectedLocation update happen only on the first one, whatever its result
                    // flag.
                    boolean notified = false;
                    @Override
                    public void onMapDataCached(Common.MapDataType type, int id, boolean result) {
                        if (listener != null) {
                            listener.onMapDataCached(type, id, result);
                        }
                    }

                    @Override
                    public void onMapDataPlotted(Common.MapDataType type, int id, boolean result) {
                        if (listener != null) {
                            listener.onMapDataPlotted(type, id, result);
                        }
                        if (!notified) {
                            if (locationChangeListener != null) {
                                locationChangeListener.onBuildingSelectionChange(newPropertyId, newBuildingId, oldBuildingIdCopy);
                            }
                            selectedLocation.setSelectedBuildingId(newBuildingId);
                            notified = true;
                        }
                    }
                });
            } else {
                // Already plotted building.
                if (listener != null) {
                    listener.onMapDataPlotted(Common.MapDataType.BUILDING, newBuildingId, true);
                }
                if (locationChangeListener != null) {
                    locationChangeListener.onBuildingSelectionChange(newPropertyId, newBuildingId, oldBuildingId);
                }
                selectedLocation.setSelectedBuildingId(newBuildingId);
            }
        }
    }

    /**
     * The lock only covers starting the asynchronous deserialization. The ready callback re-enters
     * through the synchronized setSelectedPropertyId, which reports the plotted result after
     * cached success is reported here. A null or info-less result reports both callbacks as
     * failed.
     */
    public synchronized void selectAndCacheProperty(final int propertyId, final MapDataSelection.Listener listener) {
        PropertyDataDownloadListener downloadListener = new PropertyDataDownloadListener() {
            @Override
            public void onPropertyDataReady(CppPropertyData propertyData) {
                CppPropertyInfo propertyInfo = propertyData != null ? propertyData.getPropertyInfo() : null;
                if (propertyData == null || propertyInfo == null) {
                    if (listener != null) {
                        listener.onMapDataCached(Common.MapDataType.PROPERTY, propertyId, false);
                        listener.onMapDataPlotted(Common.MapDataType.PROPERTY, propertyId, false);
                    }
                } else {
                    if (listener != null) {
                        listener.onMapDataCached(Common.MapDataType.PROPERTY, propertyId, true);
                    }
                    setSelectedPropertyId(propertyId, listener);
                }

                // Download the map package, refreshing the map when done.
                MapPackageDownloader packageDownloader = MapPackageDownloader.sharedInstance(context, () -> refreshMap());
                packageDownloader.downloadFile(propertyId);
            }

            @Override
            public void onPropertyDataProgress(int propertyId, int percentcomplete) {
            }
        };
        coreApi.propertyManager().deserializePropertyDataAsync(propertyId, downloadListener);
    }

    @Override
    public void onNearbyPropertiesAdded(Set<Integer> properties) {
        // Handled on the background handler thread.
        handler.post(() -> handleNearbyPropertiesAdded(properties));
    }

    /**
     * For each property, a pending removal is cancelled, so a property that returns within the
     * delay keeps its known state. A first-time property starts a selection retry, but only when
     * the user has no zone or a zone with a negative property id. Every property in the set, new
     * or not, has its map package requested.
     */
    private void handleNearbyPropertiesAdded(Set<Integer> properties) {
        for (int propertyId : properties) {
            // 取消定时
            Runnable remove = pendingRemovals.get(propertyId);
            if (remove != null) {
                handler.removeCallbacks(remove);
                pendingRemovals.remove(propertyId);
            }
            boolean isNewProperty = !knownPropertyIds.contains(propertyId);
            if (isNewProperty) {
                knownPropertyIds.add(propertyId);
                IZone currentUserZone = coreApi.locationManager().getCurrentUserZone();
                if (currentUserZone == null || currentUserZone.getPropertyId() < 0) {
                    // Retries the selection every 3 seconds until the property is cached.
                    MapDataSelection.Listener downloadListener = new MapDataSelection.Listener() {
                        @Override
                        public void onMapDataCached(Common.MapDataType mapDataType, int i, boolean b) {
                            // A cached success redraws the map and drops the retry. A failure
                            // reposts the same stored runnable after 3000 ms, which calls
                            // selectAndCacheProperty again.
                            if (b) {
                                UpdateMapEvent event = new UpdateMapEvent();
                                event.setIfRedrawMap(true);
                                mapApi.mapView().camera().onUpdateMapEvent(event);
                                pendingSelections.remove(propertyId);
                            } else {
                                handler.postDelayed(pendingSelections.get(propertyId), 3000);
                            }
                        }
                        @Override
                        public void onMapDataPlotted(Common.MapDataType mapDataType, int propertyId1, boolean result) {
                        }
                    };
                    // Stored before posting so the listener above can repost this exact instance
                    // and handleNearbyPropertiesRemoved can cancel it.
                    pendingSelections.put(propertyId, () -> retrySelectProperty(propertyId, downloadListener));
                    handler.post(pendingSelections.get(propertyId));
                }
            }

            MapPackageDownloader packageDownloader = MapPackageDownloader.sharedInstance(context
                    , () -> refreshMap()
            );
            packageDownloader.downloadFile(propertyId);
        }
    }

    /**
     * Each retry starts a new asynchronous deserialization with the same listener, so its outcome
     * drives the next retry decision.
     */
    private void retrySelectProperty(int propertyId, MapDataSelection.Listener downloadListener) {
        selectAndCacheProperty(propertyId, downloadListener);
    }

    /**
     * Used as the completion callback of map package downloads.
     */
    private void refreshMap() {
        mapApi.mapView().camera().refreshMap();
    }

    @Override
    public void onNearbyPropertiesRemoved(Set<Integer> properties) {
        // Posted like additions, so a removal and a later re-addition are handled in the order
        // they arrived.
        handler.post(() -> handleNearbyPropertiesRemoved(properties));
    }

    /**
     * Stops any selection retry at once, but delays forgetting the property by 60000 ms. An
     * existing pending removal is kept, so repeated removals do not push the deadline back.
     * Example: removed at 0 s and again at 30 s is still forgotten at 60 s, unless it is re-added
     * before then.
     */
    private void handleNearbyPropertiesRemoved(Set<Integer> properties) {
        for (int propertyId : properties) {
            Runnable pendingSelection = pendingSelections.get(propertyId);
            if (pendingSelection != null) {
                handler.removeCallbacks(pendingSelection);
                pendingSelections.remove(propertyId);
            }
            Runnable removal = pendingRemovals.get(propertyId);
            if (removal == null) {
                // Forget the property only if it stays out of range for a minute.
                pendingRemovals.put(propertyId, () -> forgetProperty(propertyId));
                handler.postDelayed(pendingRemovals.get(propertyId), 60000);
            }
        }
    }

    /**
     * Runs on the handler thread when the delay ends and clears both the known id and its pending
     * entry. The property then counts as new if it is reported nearby again.
     */
    private void forgetProperty(int propertyId) {
        knownPropertyIds.remove(propertyId);
        pendingRemovals.remove(propertyId);
        // The selected property stays on the map.
        if (!selectedLocation.isPropertySelected() || propertyId != selectedLocation.getPropertyId()) {
            mapApi.data().removePropertyFromMap(propertyId);
        }
    }

    /**
     * Both callbacks fire before the matching SelectedLocation field is updated, so
     * SelectedLocation still holds the old ids during the callback.
     */
    public interface SelectedLocationChangeListener {
        void onPropertySelectionChange(int propertyId, int oldPropertyId);
        void onBuildingSelectionChange(int propertyId, int buildingId, int oldBuildingId);
    }
}
