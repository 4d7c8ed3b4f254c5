/*
 * Carries out the downloads requested through NetworkCallback: the property list, property data,
 * building data and building calibration data, each blocking the calling thread and returning
 * whether it succeeded. If BLE listening is on, each download stops it for the network work and
 * starts it again afterwards. Property and building data go through the shared
 * PropertyDownloadManager: the method registers a listener, enqueues the property and waits on a
 * per-property DownloadState lock until that listener sees completion or failure, then reads the
 * outcome from the data tables. cancel() sets a flag that is checked only at the start of each
 * call.
 */
package com.calvitia.positioning.cppObjects.modules.network;

import android.content.Context;
import android.util.SparseArray;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.NetworkCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.WirelessCallback;
import com.calvitia.corepositioning.cppObjects.swig.MapDataManager;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.DeviceInfoUtils;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.MessageType;
import com.calvitia.positioning.core.database.BuildingDataTable;
import com.calvitia.positioning.core.database.PropertyDataTable;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.models.Requests.PropertyListRequest;
import com.calvitia.positioning.core.network.gets.GetPropertyListSync;
import com.calvitia.positioning.core.network.gets.GetUpdatedCalibrationDataSync;
import com.calvitia.positioning.core.network.gets.PropertyList;
import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.positioning.cppObjects.modules.wireless.BleListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class CalvitiaNetwork implements NetworkCallback {
    private final Context context;
    private final WirelessCallback wirelessCallback;
    private final BleListener.StatusListener statusListener;
    private final CalvitiaPrivateApi privateApi;
    /**
     * Used without a null check in the three data download methods, so it must be non-null for
     * them.
     */
    private final CoreApi.CoreInitCallback initCallback;


    // track ongoing downloads keyed by propertyId
    private final SparseArray<DownloadState> downloadStates = new SparseArray<>();

    private final GetPropertyListSync propertyListSync;
    private final GetUpdatedCalibrationDataSync calibrationDataSync;
    /**
     * Set by cancel() and never cleared in this class.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    public CalvitiaNetwork(Context context, WirelessCallback wirelessCallback, BleListener.StatusListener statusListener,
                          CalvitiaPrivateApi calvitiaApiPrivate, CoreApi.CoreInitCallback initCallback) {
        this.context = context;
        this.wirelessCallback = wirelessCallback;
        this.statusListener = statusListener;
        this.privateApi = calvitiaApiPrivate;
        this.initCallback = initCallback;

        calibrationDataSync = new GetUpdatedCalibrationDataSync(calvitiaApiPrivate);
        propertyListSync = new GetPropertyListSync();
    }

    /**
     * Returns true only for a response with a non-empty property map, after refreshing
     * PropertyDataTable with it; a null or empty response, or any exception, returns false and
     * leaves the table unchanged.
     */
    private boolean fetchProperties(PropertyListRequest request) {
        if (cancelled.get()) {
            return false;
        }
        try {
            // Read once, so BLE is restarted later only if it was running before the request.
            boolean ble = statusListener.isBleListening();

            if (ble) {
                wirelessCallback.stopListeningBle();
            }

            PropertyList.Response response;
            try {
                response = propertyListSync.fetchPropertyList(request);
            } finally {
                if (ble) {
                    wirelessCallback.startListeningBle();
                }
            }


            if (response != null && response.propertyMap != null && !response.propertyMap.isEmpty()) {
                PropertyDataTable.getInstance().refreshProperties(response);
                return true;
            }
        } catch (Exception ignored) { }

        return false;
    }

    @Override
    public boolean downloadPropertyList() {
        // The progress message goes out before the cancel check, so it is sent even for a
        // cancelled call.
        initCallback.onMessage(MessageType.PREPARE_PROPERTY_LIST, "Downloading Property List");
        if (cancelled.get()) {
            return false;
        }

        int environment = Params.getEnvironment(context);
        PropertyListRequest request = new PropertyListRequest(context, privateApi);
        // Environment 0 sends a normal request; any other value, such as 1 or 2, marks it as
        // testing.
        if (environment != 0) {
            request.setRequestTesting(true);
        }
        request.setDeviceInfo(DeviceInfoUtils.getDeviceInfo(context));

        boolean success = fetchProperties(request);
        if (success) {
            privateApi.getMapDataManager();
        }
        return success;
    }

    @Override
    public boolean downloadPropertyData(int propertyId) {
        initCallback.onMessage(MessageType.PREPARE_PROPERTY_LIST, "Downloading Property Data");
        if (cancelled.get()) {
            return false;
        }

        // Ids of zero or below, such as 0 or -1, return false without touching the download
        // manager.
        if (propertyId <= 0) {
            return false;
        }

        // already downloaded
        if (PropertyDataTable.getInstance().getDownloadStatus(propertyId).getStatus() == 3) {
            return true;
        }

        // A concurrent call for the same property reuses this state, so both callers wait on one
        // lock and a single release wakes them both.
        DownloadState state = downloadStates.get(propertyId);
        if (state == null) {
            state = new DownloadState();
            downloadStates.put(propertyId, state);
        }

        try {
            boolean ble = statusListener.isBleListening();

            if (ble) {
                wirelessCallback.stopListeningBle();
            }

            // Start download
            state.downloading = true;
            PropertyDownloadManager propertyDownloadManager = privateApi.getPropertyDownloadManager();
            // Only completion or failure of this property wakes this waiter. onFail also
            // releases, and the table check below decides the result.
            propertyDownloadManager.addListener(new PropertyDownloadManager.Listener() {
                @Override
                public void onComplete(int id) {
                    if (id == propertyId) {
                        release();
                    }
                }

                // Removes itself first, so the listener does not pile up on the shared manager;
                // the state is looked up by id, so if its entry has been removed nothing is
                // notified.
                private void release() {
                    propertyDownloadManager.removeListener(this);
                    try {
                        DownloadState s = downloadStates.get(propertyId);
                        if (s != null) {
                            synchronized (s.lock) {
                                s.downloading = false;
                                // notifyAll wakes every thread waiting on this property's lock,
                                // not just one.
                                s.lock.notifyAll();
                            }
                        }
                    } catch (Exception ignored) {}
                }

                @Override
                public void onFail(int id, Exception exception) {
                    if (id == propertyId) {
                        release();
                    }
                }
            });
            // Enqueued only after the listener is registered, so a download that finishes at once
            // is not missed.
            propertyDownloadManager.enqueue(propertyId);

            // Block until complete
            synchronized (state.lock) {
                // The loop re-checks the flag, so a spurious wakeup or a swallowed interrupt keeps
                // the thread waiting; if release already ran, the flag is false and the wait is
                // skipped, and holding the lock means no wakeup is lost between the check and the
                // wait.
                while (state.downloading) {
                    try {
                        state.lock.wait(); // wait until listener releases
                    } catch (InterruptedException ignored) {}
                }
            }

            if (ble) {
                wirelessCallback.startListeningBle();
            }

            // Removing the entry lets the next call for this property start with a fresh state.
            downloadStates.remove(propertyId);
            // The result comes from the table, not from which callback fired, so after onFail this
            // still reports whatever the table holds.
            boolean success = PropertyDataTable.getInstance().isPropertyDataDownloaded(propertyId);
            return success;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean downloadBuildingData(int buildingId) {
        initCallback.onMessage(MessageType.PREPARE_PROPERTY_LIST, "Downloading Building Data");
        if (cancelled.get()) {
            return false;
        }
        if (buildingId <= 0) {
            return false;
        }
        // already downloaded
        if (BuildingDataTable.getInstance().getDownloadStatus(buildingId).getStatus() == 3) {
            return true;
        }


        // Building data is fetched by downloading its whole property: for a building in property
        // 5, property 5 is enqueued and the wait is keyed by 5, sharing state with
        // downloadPropertyData for that property.
        final int propertyId = MapDataManager.getInstance().getPropertyIdByBuildingId(buildingId);
        DownloadState state = downloadStates.get(propertyId);
        if (state == null) {
            state = new DownloadState();
            downloadStates.put(propertyId, state);
        }

        try {
            boolean ble = statusListener.isBleListening();
            if (ble) {
                wirelessCallback.stopListeningBle();
            }

            // Start download
            state.downloading = true;
            PropertyDownloadManager propertyDownloadManager = privateApi.getPropertyDownloadManager();
            propertyDownloadManager.addListener(new PropertyDownloadManager.Listener() {
                @Override
                public void onComplete(int id) {
                    if (id == propertyId) {
                        release();
                    }
                }

                // Unlike the property variant, nothing is caught here, so an exception from the
                // lookup reaches whatever invoked the listener.
                private void release() {
                    propertyDownloadManager.removeListener(this);
                    DownloadState s = downloadStates.get(propertyId);
                    if (s != null) {
                        synchronized (s.lock) {
                            s.downloading = false;
                            s.lock.notifyAll();
                        }
                    }
                }

                @Override
                public void onFail(int id, Exception exception) {
                    if (id == propertyId) {
                        release();
                    }
                }
            });
            propertyDownloadManager.enqueue(propertyId);

            // Block until complete
            synchronized (state.lock) {
                while (state.downloading) {
                    try {
                        state.lock.wait(); // wait until listener releases
                    } catch (InterruptedException ignored) {}
                }
            }

            // The state entry stays in the map; a later call for the same property reuses it and
            // sets downloading back to true.
            if (ble) {
                wirelessCallback.startListeningBle();
            }

            // Returns what BuildingDataTable reports for this building id, not the status of the
            // enclosing property.
            boolean success = BuildingDataTable.getInstance().isBuildingDataDownloaded(buildingId);
            return success;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean downloadBuildingCalibrationHexs(int buildingId) {
        // Unlike the other downloads, this one sends no progress message through initCallback.
        if (cancelled.get()) {
            return false;
        }

        // stop ble listeners if listening
        boolean ble = statusListener.isBleListening();
        if (ble) {
            wirelessCallback.stopListeningBle();
        }

        // Block request
        boolean success = calibrationDataSync.post(buildingId);

        // BLE restarts after the blocking post returns, whatever its result.
        if (ble) {
            wirelessCallback.startListeningBle();
        }

        return success;
    }
    /**
     * One-way, with no reset; a call already waiting on a download is not woken by it.
     */
    public void cancel() {
        cancelled.set(true);
    }
    /**
     * downloading starts true, so a waiter created before the enqueue blocks until a listener's
     * release clears it under the lock.
     */
    final static class DownloadState {
        final Object lock = new Object();
        boolean downloading = true;
    }
}
