/*
 * Bridges the Android app and the native positioning core. The constructor builds the positioning
 * module and the native object and hooks app foreground and background events.
 * initializeCalvitiaPrivateApi must then create the sensor, wireless, network, licence, analytics,
 * marketing and alert modules and register them with the core as callbacks. Incoming sensor, GPS,
 * Wi-Fi, BLE, throttle and connectivity data, device setup and route estimates are queued on one
 * single-thread executor, so they run one at a time off the caller's thread; most other calls go
 * straight to the core after checking that it exists and is not being destroyed. onDestroy stops
 * the executors before it detaches the callbacks and deletes the native object.
 */
package com.calvitia.positioning;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.AlertEventCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.GeofenceCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.CalvitiaInitializationCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.MarketingEventCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.ValidBlueDotCallback;
import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.corepositioning.cppObjects.swig.BleAdHocProp;
import com.calvitia.corepositioning.cppObjects.swig.BleDataVector;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.CppGeofenceTrigger;
import com.calvitia.corepositioning.cppObjects.swig.CppGeofenceTriggers;
import com.calvitia.corepositioning.cppObjects.swig.CppPropertyInfo;
import com.calvitia.corepositioning.cppObjects.swig.FloatVector;
import com.calvitia.corepositioning.cppObjects.swig.IMercator;
import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.IPoint;
import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.LatLng;
import com.calvitia.corepositioning.cppObjects.swig.LicenceManager;
import com.calvitia.corepositioning.cppObjects.swig.LicenceStatus;
import com.calvitia.corepositioning.cppObjects.swig.MapDataManager;
import com.calvitia.corepositioning.cppObjects.swig.CalvitiaPositioningCpp;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZoneVector;
import com.calvitia.corepositioning.cppObjects.swig.MobileAnalyticsManager;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.corepositioning.cppObjects.swig.PropertyInfoMap;
import com.calvitia.corepositioning.cppObjects.swig.PropertyInfoMapIterator;
import com.calvitia.corepositioning.cppObjects.swig.SdkMode;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.corepositioning.cppObjects.swig.StringVector;
import com.calvitia.corepositioning.cppObjects.swig.ThrottleMode;
import com.calvitia.corepositioning.cppObjects.swig.ValidBlueDotErrorType;
import com.calvitia.corepositioning.cppObjects.swig.WifiConnectivityState;
import com.calvitia.corepositioning.cppObjects.swig.WifiDataVector;
import com.calvitia.corepositioning.cppObjects.swig.ZoneChangeConfirmationRequest;
import com.calvitia.corepositioning.cppObjects.swig.ZoneChangeConfirmationResponse;
import com.calvitia.positioning.core.database.CalvitiaDatabase;
import com.calvitia.positioning.core.database.CalvitiaDb;
import com.calvitia.positioning.core.database.SyncManager;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.models.beans.DeviceInfo;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.network.property_metadata.StringsHelper;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.calcs.MapCalc;
import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;
import com.calvitia.positioning.core.utils.helpers.storage.InternalStorageApi;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.positioning.coreObjects.RouteRequest;
import com.calvitia.positioning.coreObjects.RoutingManager;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.positioning.coreObjects.SearchFilterHelpers;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.positioning.coreObjects.ZoneChangeConfirmation;
import com.calvitia.positioning.cppObjects.modules.analytics.CalvitiaAnalytics;
import com.calvitia.positioning.cppObjects.modules.background.CalvitiaBackgroundManager;
import com.calvitia.positioning.cppObjects.modules.bleAdHoc.CalvitiaBleAdHoc;
import com.calvitia.positioning.cppObjects.modules.geofences.CalvitiaAlert;
import com.calvitia.positioning.cppObjects.modules.geofences.CalvitiaMarketing;
import com.calvitia.positioning.cppObjects.modules.licence.CalvitiaLicence;
import com.calvitia.positioning.cppObjects.modules.network.Login.AuthLogin;
import com.calvitia.positioning.cppObjects.modules.network.Login.AuthenticationManager;
import com.calvitia.positioning.cppObjects.modules.network.CalvitiaNetwork;
import com.calvitia.positioning.cppObjects.modules.positioning.CalvitiaPositioning;
import com.calvitia.positioning.cppObjects.modules.sensors.CalvitiaSensors;
import com.calvitia.positioning.cppObjects.modules.wireless.FusedGpsLocationManager;
import com.calvitia.positioning.cppObjects.modules.wireless.CalvitiaWireless;
import com.calvitia.positioning.interfaces.AppForegroundBackgroundListener;
import com.calvitia.positioning.interfaces.SelectNearbyEntityListCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Registers itself with the core as the valid-blue-dot callback during initializeCore and relays
 * each state change to its own listener list, so apps subscribe here rather than on the core.
 */
public class CalvitiaPrivateApi implements ValidBlueDotCallback {
    public static String developerServer;

    // region ... private fields ...
    protected CoreApi.CoreInitCallback mInitCallback;
    /**
     * Created in the constructor, so it exists before initializeCalvitiaPrivateApi runs, unlike
     * the other modules. onDestroy sets it to null, and most accessors below check for that before
     * delegating.
     */
    protected CalvitiaPositioning mCalvitiaPositioning;
    protected CalvitiaDatabase mCalvitiaDatabase;
    /**
     * Created by initializeCalvitiaPrivateApi and nulled by onDestroy; the sensor methods that
     * guard on it do nothing outside that window.
     */
    protected CalvitiaSensors calvitiaSensors;
    /**
     * Null before initialization and after onDestroy; handleBackgroundState and the throttle-mode
     * methods return early in both cases.
     */
    protected CalvitiaWireless calvitiaWireless;
    protected CalvitiaNetwork calvitiaNetwork;
    protected CalvitiaAnalytics mCalvitiaAnalytics;
    protected CalvitiaLicence mCalvitiaLicence;
    protected CalvitiaBleAdHoc mCalvitiaBleAdHoc;
    protected CalvitiaMarketing mCalvitiaMarketing;
    protected CalvitiaAlert mCalvitiaAlert;

    protected Context mContext;
    /**
     * initializeCore sets this to true when it queues native initialization, not when that
     * finishes. It goes back to false if the queued task throws and again in onDestroy, so true
     * only means that initialization was started.
     */
    protected AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    /* Native positioning core */
    private CalvitiaPositioningCpp cpp;
    /**
     * Created on first use by getLocationOneShot with the context passed there, then kept for
     * later one-shot requests.
     */
    private FusedGpsLocationManager fusedLocationManager;

    /**
     * Built lazily by getMetadataRepository and released in onDestroy.
     */
    private MetadataRepository metadataRepository;
    /**
     * Built lazily by getPropertyDownloadManager; onDestroy cancels its downloads and drops it.
     */
    private PropertyDownloadManager propertyDownloadManager;
    /**
     * Caches the wrapper that getRoutingManager builds around the core's routing manager;
     * onDestroy destroys it.
     */
    private RoutingManager routingManager;
    /**
     * Filled from device info during initialization, which also copies it to Params.userId, or
     * lazily by getUserId.
     */
    private String userId = null;

    /**
     * One worker thread runs queued tasks one at a time in the order they are submitted, so a slow
     * core call delays every later data task. initializeCore replaces it with a fresh executor if
     * it has been shut down.
     */
    protected ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Runs only syncLifecycleState on its fixed schedule; onDestroy shuts it down.
     */
    protected ScheduledExecutorService mExecutorScheduleService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set only when the init details carry a simulator path. initializeCpp then starts the
     * simulator instead of live positioning.
     */
    protected List<MercatorZone> simulatorUserPath = null;
    protected Float simulatorWalkSpeedMultiplier = null;

    private SyncManager syncManager;
    private AppForegroundBackgroundListener appForegroundListener;
    /**
     * False by default, so handleBackgroundState does nothing until
     * restrictOffPremiseBackgroundLocationScanning(true) is called.
     */
    private boolean restrictOffPremiseScanning;
    /**
     * Null until a background event finds no nearby property; it then keeps the first listening
     * state seen in that background period and is cleared on the next foreground event.
     */
    private Boolean wasGpsCellularListening;
    /**
     * The constructor registers a listener on this process-wide instance, and onDestroy stops it.
     */
    private final CalvitiaBackgroundManager backgroundManager = CalvitiaBackgroundManager.getInstance();

    /**
     * The list allows duplicates: a listener added twice is notified twice, and each remove
     * takes out only one occurrence.
     */
    private List<ValidBlueDotCallback> validBlueDotCallbacks = new CopyOnWriteArrayList<>();
    /**
     * The set ignores duplicate listeners, and the order in which listeners are notified is not
     * defined.
     */
    private final Set<Consumer<ZoneChangeConfirmation>> zoneChangeConfirmationListeners = new CopyOnWriteArraySet<>();

    /**
     * Holds the analytics collection mode and the position-posting flag under fixed keys. Because
     * the file is private and persistent, both values survive app restarts.
     */
    private SharedPreferences preferences;

    // endregion

    protected CalvitiaPrivateApi(Context context) {
        // Keeps only the application context, because this object outlives any single activity.
        mContext = context.getApplicationContext();

        // Both are created here, before initialization, so the lifecycle listener registered below
        // can reach them immediately. The native object is only constructed at this point;
        // initializeCpp starts it later.
        mCalvitiaPositioning = new CalvitiaPositioning(mContext);
        cpp = new CalvitiaPositioningCpp();

        CalvitiaAnalyticsApi.onCreate(this);

        // background listener
        backgroundManager.init(new CalvitiaBackgroundManager.CalvitiaBackgroundManagerListener() {
            @Override
            public void onAppForeground() {
                // The core hears about lifecycle changes only while it exists and is not being
                // destroyed; after onDestroy cpp is null and this step is skipped.
                if (cpp != null && !cpp.isBeingDestroyed()) {
                    cpp.onForeground();
                }
                if (appForegroundListener != null) {
                    appForegroundListener.onAppForeground();
                }
                // Runs last, so the core and the app listener see the change before GPS/cellular
                // listening is adjusted.
                handleBackgroundState(false);
            }

            @Override
            public void onAppBackground() {
                if (cpp != null && !cpp.isBeingDestroyed()) {
                    cpp.onBackground();
                }
                if (appForegroundListener != null) {
                    appForegroundListener.onAppBackground();
                }
                handleBackgroundState(true);
            }
        });
        // These global helpers are set up with the caller's context during construction, so they
        // are ready before initializeCalvitiaPrivateApi runs; CalvitiaDb also receives this
        // instance.
        Params.initialize(context);
        CalvitiaDb.Initialize(context, this);
        InternalStorageApi.getInstance().initialize(context);
        WebApiClient.initialize(context);

        // Re-applies the last known foreground or background state: first after 3 minutes, then 15
        // minutes after each run finishes. It acts only while off-premise scanning is restricted.
        mExecutorScheduleService.scheduleWithFixedDelay(this::syncLifecycleState, 3, 15, TimeUnit.MINUTES);

        preferences = mContext.getSharedPreferences("CALVITIA_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Runs on the scheduled thread and repeats the lifecycle handling in case a transition did not
     * reach the listener. Any last-known state other than FOREGROUND or BACKGROUND falls through
     * the switch and changes nothing.
     */
    private void syncLifecycleState() {
        CalvitiaBackgroundManager.LastKnownState lastKnownState = backgroundManager.getLastKnownState();
        switch (lastKnownState) {
            case FOREGROUND: {
                handleBackgroundState(false);
                return;
            }

            case BACKGROUND: {
                handleBackgroundState(true);
            }
        }

    }


    /**
     * Does nothing unless off-premise scanning is restricted. Going to the background stops
     * GPS/cellular listening only when no property is nearby. Coming to the foreground restarts it
     * only if it was listening when first seen in the latest background period.
     */
    private void handleBackgroundState(boolean isAppInBackground) {
        Logger.vv("handleBackgroundState: backgrounded %b, restrict offPrem %b", isAppInBackground, restrictOffPremiseScanning);
        if (!restrictOffPremiseScanning) {
            Logger.d("handleBackgroundState: bypassing controlling scanning background events for offPremisePositioning");
            return;
        }
        if (calvitiaWireless == null) {
            return;
        }
        if (isAppInBackground) {
            // Any nearby property keeps GPS/cellular listening on. For example, with one property
            // nearby the set has size 1, the else branch only logs, and listening continues in the
            // background.
            HashSet<Integer> nearbyPropertyList;
            boolean isListeningOnGpsCelluar;
            if (mCalvitiaPositioning != null) {
                nearbyPropertyList = mCalvitiaPositioning.getNearbyProperties();
            } else {
                // Without a positioning module the set is empty, so the app is treated as away
                // from every property.
                nearbyPropertyList = new HashSet<>();
            }
            Logger.d("** nearbyPropertyList-size %d", nearbyPropertyList.size());
            if (nearbyPropertyList.isEmpty()) {
                isListeningOnGpsCelluar = calvitiaWireless.isGpsCellularListening();
                // Remember the first observed listening state so it can be restored on foreground
                if (wasGpsCellularListening == null) {
                    wasGpsCellularListening = isListeningOnGpsCelluar;
                }
                // Listening is stopped on every background event in the period, including the
                // scheduled re-sync. Later events find it already stopped, which is why only the
                // first reading is recorded; a later false would otherwise overwrite the true and
                // the foreground restart would be skipped.
                if (isListeningOnGpsCelluar) {
                    Logger.d("** SERVICE-SIDE - application moved to the background, stop listening to gps-cellular");
                    calvitiaWireless.stopListeningGpsCellular();
                }
            } else {
                Logger.d("<handleBackgroundState> NO CHANGE IN GPS_CELLULAR- since application in nearby_property list=%d", nearbyPropertyList.size());
            }
        } else {
            // wasGpsCellularListening is cleared after each foreground event, so the next
            // background period records its state afresh.
            if (wasGpsCellularListening != null && wasGpsCellularListening) {
                Logger.d("** SERVICE-SIDE - application moved to the foreground, start listening to gps-cellular");
                // Trace: a background event with no nearby property while listening records true
                // and stops listening. The next foreground event restarts listening and resets the
                // field to null, so a second foreground event in a row does nothing.
                calvitiaWireless.startListeningGpsCellular();
            }
            wasGpsCellularListening = null;
        }
    }

    /**
     * Only one listener is held. Each call replaces the previous one, and passing null stops the
     * forwarding of lifecycle events.
     */
    public void setAppForegroundBackgroundListener(AppForegroundBackgroundListener listener) {
        appForegroundListener = listener;
    }


    /**
     * Must follow construction. Creates every callback module, queues device configuration, then
     * starts core initialization. initCallback hears the outcome once the core reports, or at once
     * if initialization was already started. After onDestroy has cleared cpp, the method reports
     * error 9102 and returns before creating anything.
     */
    public void initializeCalvitiaPrivateApi(Context context, CalvitiaCoreDetail details, CoreApi.CoreInitCallback initCallback) {
        // Keep reference to the init callback
        mInitCallback = initCallback;
        this.mContext = context.getApplicationContext();

        //Get and setup the directory to store all Cpp files
        File filesDir = context.getFilesDir();
        // The path ends with a separator, for example <filesDir>/cppFiles/, and is passed to the
        // core in that form.
        String cppDirectoryPath = filesDir.getPath() + File.separator + "cppFiles" + File.separator;
        File cppDirectory = new File(cppDirectoryPath);
        //noinspection ResultOfMethodCallIgnored
        cppDirectory.mkdir();

        if (cpp == null) {
            if (initCallback != null) {
                initCallback.onFailure(new SdkError(
                        9102,
                        mContext.getString(R.string.cpp_was_null)
                ));
            }
            Logger.w("<initializeCoreApi> Core positioning Cpp has a null instance");
            return;
        }

        cpp.setPrivateFileDirectory(cppDirectoryPath);

        // Defaults to true when never stored, so position posting is on until
        // enablePostUserPosition(false) has been called.
        boolean enabled = getEnablePostUserPosition();
        //pass enable/disable posting to the positioning module
        mCalvitiaPositioning.enablePostUserPosition(enabled);

        // ====================== SENSORS ================
        //Initialize wireless (WiFi/Beacon)
        Context appContext = context.getApplicationContext();
        calvitiaWireless = new CalvitiaWireless(appContext, this);

        //Initialize sensors (Accel/Gyro/Mag/Compass/Pressure)
        appContext = context.getApplicationContext();
        calvitiaSensors = new CalvitiaSensors(appContext, this);

        // ====================== OTHER CALLBACKS ================

        //Initialize network callback responder
        appContext = context.getApplicationContext();

        // Also receives initCallback, the same callback that the licence module gets below.
        calvitiaNetwork = new CalvitiaNetwork(appContext, calvitiaWireless, calvitiaWireless, this, initCallback);

        mCalvitiaDatabase = new CalvitiaDatabase(this);
        //------- LICENCE -------
        mCalvitiaLicence = new CalvitiaLicence(mContext, initCallback);
        //------- CATEGORY CALLBACK MANAGERS ------
        mCalvitiaMarketing = new CalvitiaMarketing();
        mCalvitiaAlert = new CalvitiaAlert();
        //------- SYNC MANAGER FOR ANALYTICS -------
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        syncManager = new SyncManager(connectivityManager);
        //------- ANALYTICS SETTINGS -------
        mCalvitiaAnalytics = new CalvitiaAnalytics(this, syncManager);

        mCalvitiaBleAdHoc = new CalvitiaBleAdHoc(mContext, this);

        //Simulator mode
        if (details.getSimulatorUserPath() != null) {
            // The walk-speed multiplier is read only together with a path, so a multiplier given
            // without a path has no effect.
            simulatorUserPath = details.getSimulatorUserPath();
            simulatorWalkSpeedMultiplier = details.getSimulatorWalkSpeedMultiplier();
        }

        //Retrieve the device info and user id
        final Context asyncContext = mContext;
        final Common.Device deviceType = Common.Device.TYPE_ANDROID;

        DeviceInfo deviceInfo = DeviceInfoUtils.getDeviceInfo(mContext);
        // The id is stored both in this instance and in the shared Params, so both read the same
        // value. getUserId reuses it instead of reading device info again.
        Params.userId = userId = deviceInfo.getUserId();

        if (cpp != null) {
            //------- Handle immediate initial CPP configurations -------
            Runnable asyncTask = () -> configureDevice(deviceType, asyncContext, deviceInfo);
            // Device configuration is queued before initializeCore queues native initialization on
            // the same single-thread executor, so the core gets the device type, hardware and app
            // details before initialize() runs. If the executor is shut down, this step is skipped
            // and initializeCore creates a new executor.
            if (mExecutorService != null && !mExecutorService.isShutdown()) {
                try {
                    // If the executor rejects the task, the exception is swallowed and the device
                    // details are not sent to the core.
                    mExecutorService.execute(asyncTask);
                } catch (Exception ignored) {
                }
            }
        }
        initializeCore(context, initCallback);
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }

    /**
     * Synchronized, with the flag checked and set inside the lock, so two concurrent callers
     * cannot both start native initialization. A call made after initialization has started only
     * reports success; it does not wait for the first call to finish.
     */
    private synchronized void initializeCore(final Context context, final CoreApi.CoreInitCallback initCallback) {
        if (!mIsInitialized.get()) {
            if (calvitiaSensors != null) {
                // Report sensors that are not available on this device
                List<Common.SensorType> missingSensorTypes = calvitiaSensors.getMissingSensors();
                for (Common.SensorType sensorType : missingSensorTypes) {
                    setSensorAvailability(sensorType, false);
                }
            }

            // Start asynchronous init via exec service
            final Runnable asyncInitialize = () -> {

                //Register the callbacks and initialize the core
                try {
                    if (cpp == null) {
                        throw new SdkException("Core Positioning Cpp has a null instance");
                    }

                    // Every module is registered with the core before initialize(), so events the
                    // core raises during initialization already have a receiver.
                    cpp.setWirelessCallback(calvitiaWireless);
                    cpp.setInertialSensorCallback(calvitiaSensors);
                    cpp.setNetworkCallback(calvitiaNetwork);
                    cpp.setDatabaseCallback(mCalvitiaDatabase);
                    // The positioning module is registered three times: for positions, for bearing
                    // and for nearby-location changes.
                    cpp.setPositioningCallback(mCalvitiaPositioning);
                    cpp.setBearingCallback(mCalvitiaPositioning);
                    cpp.setNearbyLocationChangeCallback(mCalvitiaPositioning);
                    cpp.setBleAdHocCallback(mCalvitiaBleAdHoc);
                    cpp.setAnalyticsSessionCallback(mCalvitiaAnalytics);
                    cpp.setMobileAnalyticsCallback(mCalvitiaAnalytics);
                    cpp.setAnalyticsCallback(mCalvitiaAnalytics);
                    cpp.setCppInternalStateCallback(mCalvitiaAnalytics);
                    // onSuccess clears this callback after its first call, so initCallback hears
                    // success only once. onFailure leaves it registered, so each failure the core
                    // reports reaches initCallback.
                    cpp.setInitializationCallback(new CalvitiaInitializationCallback() {
                        @Override
                        public void onSuccess() {
                            if (initCallback != null) {
                                CalvitiaPositioningCpp positioningCpp = cpp;
                                initCallback.onSuccess();
                            }
                            cpp.setInitializationCallback(null);
                        }

                        @Override
                        public void onFailure(Common.SDKErrorType code, String message) {
                            // The failure code is logged by its numeric native value;
                            // SdkError.from turns the code and message into the error given to the
                            // caller.
                            Logger.w("failure from init callback code: %d with message: %s", code.swigValue(), message);
                            if (initCallback != null) {
                                initCallback.onFailure(SdkError.from(code, message));
                            }
                        }
                    });
                    cpp.setMarketingEventCallback(mCalvitiaMarketing);
                    cpp.setAlertEventCallback(mCalvitiaAlert);
                    cpp.setLicenceRetrievalCallback(mCalvitiaLicence);
                    cpp.setLicenceStatusCallback(mCalvitiaLicence);
                    // Each request from the core is wrapped by handleZoneChangeRequest and passed
                    // on to the registered Java listeners.
                    cpp.setZoneChangeConfirmationCallback(this::handleZoneChangeRequest);

                    cpp.setValidBlueDotCallback(this);

                    // initialize cpp
                    initializeCpp(cpp);
                } catch (Exception e) {
                    // An exception here clears the flag, so the next initializeCore call runs the
                    // whole registration and initialization sequence again.
                    mIsInitialized.set(false);
                }
            };

            /// WARNING: EXECUTOR MUST BE RUNNING!
            if (mExecutorService == null || mExecutorService.isShutdown()) {
                // A shut-down executor, for example one stopped by onDestroy, is replaced so the
                // init task below can still be submitted.
                mExecutorService = Executors.newSingleThreadExecutor();
            }

            // Runs on the caller's thread before the flag is set. The method is empty in this
            // class and protected, so a subclass can add developer setup here.
            setupDeveloperOptionInitialization(context, cpp);
            // The flag is set before the task runs, so isInitialized returns true while the core
            // may still be initializing.
            mIsInitialized.set(true);
            mExecutorService.execute(asyncInitialize);

        } else {
            if (initCallback != null) {
                // Initialization was already started, so success is reported at once, even if the
                // first attempt has not finished or has reported a failure through its callback.
                initCallback.onSuccess();
            }
        }
    }

    /**
     * Called by the core. One ZoneChangeConfirmation is built for each request and the same object
     * goes to every listener; a null request is dropped and only logged when not null.
     */
    private void handleZoneChangeRequest(ZoneChangeConfirmationRequest cppRequest) {
        if (cppRequest != null) {
            String requestDetails = StringsHelper.asString(cppRequest);
            Logger.d("<handleZoneChangeRequest> request - %s, numListeners - %d", requestDetails, zoneChangeConfirmationListeners.size());
            ZoneChangeConfirmation confirmationRequest = new ZoneChangeConfirmation(this, cppRequest);
            // The copy-on-write set is iterated over a snapshot, so a listener may add or remove
            // listeners while it is being called without affecting this round.
            zoneChangeConfirmationListeners.forEach(consumer -> dispatchZoneChange(confirmationRequest, consumer));
        }
    }

    private static void dispatchZoneChange(ZoneChangeConfirmation confirmationRequest, Consumer<ZoneChangeConfirmation> consumer) {
        consumer.accept(confirmationRequest);
    }

    /**
     * Chooses between live and simulated positioning. A non-empty simulator path starts the
     * simulator, with the walk-speed multiplier when one was given: for example, three zones and a
     * multiplier of 2.0 call initializeSimulator with a vector of 3 and 2.0. A null or empty path
     * calls plain initialize(). Exceptions from the core reach the init task, which then clears
     * the initialized flag.
     */
    protected void initializeCpp(CalvitiaPositioningCpp cpp) throws Exception {
        if (cpp == null) {
            return;
        }
        if (simulatorUserPath != null && !simulatorUserPath.isEmpty()) {
            MercatorZoneVector simCollection = new MercatorZoneVector();
            simCollection.addAll(simulatorUserPath);

            if (simulatorWalkSpeedMultiplier != null) {
                cpp.initializeSimulator(simCollection, simulatorWalkSpeedMultiplier);
            } else {
                cpp.initializeSimulator(simCollection);
            }
        } else {
            cpp.initialize();
        }
    }

    /**
     * Runs on the executor ahead of native initialization. It uses the userId field, which is set
     * just before this task is queued, together with the device info read on the caller's thread.
     */
    private void configureDevice(Common.Device deviceType, Context context, DeviceInfo deviceInfo) {
        // Setup Device type
        cpp.setDeviceType(deviceType, userId, getOsBuildVersion());
        cpp.setHardwareInfo(Build.MANUFACTURER, Build.MODEL);

        //Add Login Email if user is logged in
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance(context);
        AuthLogin.Request authLoginRequest = authenticationManager.getAuthLoginRequest();
        // With no stored login request, no email is sent to the core.
        if (authLoginRequest != null) {
            cpp.setLoginEmail(authLoginRequest.email);
        }

        // App package name and version
        try {
            // If the package info cannot be read, the exception is swallowed and the core gets no
            // app version; the screen and carrier settings after this block still run.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String packageName = pInfo.packageName;
            String version = pInfo.versionName;
            cpp.setMobileAppVersion(packageName, version);
        } catch (Exception e) {
            // Exception ignored
        }

        // Screen resolution and carrier information
        DeviceInfo.ScreenRes screeRes = deviceInfo.getScreenRes();
        cpp.setScreenResolution(screeRes.widthPixel, screeRes.heightPixel, screeRes.pixelPerInch);

        String carrierName = deviceInfo.getCarrierName();
        // The carrier name is always sent as a vector with exactly one entry, whatever its value.
        StringVector serviceProviders = new StringVector(new String[]{carrierName});
        cpp.setServiceProviders(serviceProviders);
    }

    /**
     * Returns the running device's API level, for example 33 on Android 13. The method is
     * protected, so a subclass can override it.
     */
    protected int getOsBuildVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Queued rather than applied directly, so the new version reaches the core after
     * configureDevice and after any data tasks already waiting. If the executor is shut down or
     * rejects the task, the update is dropped silently.
     */
    final void updateMobileAppVersion(String packageName, String version) {
        Runnable updateVersion = () -> applyMobileAppVersion(packageName, version);
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            try {
                mExecutorService.execute(updateVersion);
            } catch (Exception ignored) {
            }
        }
    }

    private void applyMobileAppVersion(String packageName, String version) {
        if (cpp == null || cpp.isBeingDestroyed()) {
            return;
        }
        cpp.setMobileAppVersion(packageName, version);
    }

    /**
     * Returns kNoError when there is no live core, rather than a value read from the core.
     */
    public ValidBlueDotErrorType getValidBlueDotErrorType() {
        if (cpp == null || cpp.isBeingDestroyed()) {
            return ValidBlueDotErrorType.kNoError;
        }
        return cpp.getValidBlueDotErrorType();
    }

    /**
     * The list accepts duplicates, so this add always returns true.
     */
    public boolean addValidBlueDotStatusListener(ValidBlueDotCallback listener) {
        return validBlueDotCallbacks.add(listener);
    }

    /**
     * Returns false when the listener was not registered. When it was registered twice, one
     * registration remains after this call.
     */
    public boolean removeValidBlueDotStatusListener(ValidBlueDotCallback listener) {
        return validBlueDotCallbacks.remove(listener);
    }

    /**
     * Called by the core. Listeners run in registration order on the calling thread, over a
     * snapshot of the list, so a listener may unregister itself during the call.
     */
    @Override
    public void onValidBlueDotStateChange(ValidBlueDotErrorType validBlueDotErrorType) {
        Logger.d("ValidBlueDotCallback. status: %s, callbacks: %d", validBlueDotErrorType.name(), validBlueDotCallbacks.size());
        validBlueDotCallbacks.forEach(listener -> notifyValidBlueDotListener(validBlueDotErrorType, listener));
    }

    private static void notifyValidBlueDotListener(ValidBlueDotErrorType validBlueDotErrorType, ValidBlueDotCallback listener) {
        listener.onValidBlueDotStateChange(validBlueDotErrorType);
    }

    /**
     * Defaults to SDK_NAVIGATION when the core is missing or being destroyed.
     */
    public SdkMode getSdkMode() {
        if (cpp == null || cpp.isBeingDestroyed()) {
            return SdkMode.SDK_NAVIGATION;
        }

        return cpp.getSdkMode();
    }

    /**
     * Reads device info lazily when initialization has not set the id yet; after that the cached
     * value is returned. Unlike initialization, this path does not update Params.userId.
     */
    public String getUserId() {
        if (userId == null) {
            userId = DeviceInfoUtils.getDeviceInfo(mContext).getUserId();
        }
        return userId;
    }

    // #calvitiaPositioning

    final boolean isInitialized() {
        // Synchronous. Even in case of success inner async process can fail to initialize session correctly
        return mIsInitialized.get();
    }


    /**
     * Returns a new empty set instead of null when the positioning module is gone, so callers can
     * iterate the result without a check.
     */
    final HashSet<Integer> getNearbyProperties() {
        if (mCalvitiaPositioning != null) {
            return mCalvitiaPositioning.getNearbyProperties();
        }
        return new HashSet<>();
    }

    /**
     * Null after onDestroy, and may be mid-destruction during it.
     */
    public CalvitiaPositioningCpp getCpp() {
        return cpp;
    }

    public FusedGpsLocationManager getFusedLocationManager() {
        return fusedLocationManager;
    }

    /**
     * Builds the Java wrapper around the core's routing manager on first use and caches it.
     * Returns null when the core is gone or reports no routing manager. Creating the wrapper may
     * also create the metadata repository.
     */
    public RoutingManager getRoutingManager() {
        if (cpp == null) {
            return null;
        }
        if (cpp.getRoutingManager() == null) {
            return null;
        }

        if (routingManager == null) {
            // getMetadataRepository may build the repository here, using the user id and the
            // licence id as they are at this moment.
            routingManager = new RoutingManager(cpp.getRoutingManager(), getMetadataRepository());
        }
        return routingManager;
    }

    public MapDataManager getMapDataManager() {
        return cpp == null ? null : cpp.getMapDataManager();
    }

    public MobileAnalyticsManager getMobileAnalyticsManager() {
        return cpp == null ? null : cpp.getMobileAnalyticsManager();
    }

    /**
     * The manager is created with the given context and kept on first use. Without fine location
     * permission, a SecurityException is thrown before any request is made, whatever
     * checkPermission says.
     */
    public void getLocationOneShot(Context context, FusedGpsLocationManager.Listener fusedListener, boolean checkPermission) {
        if (fusedLocationManager == null) {
            fusedLocationManager = new FusedGpsLocationManager(context);
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Missing Manifest.permission.ACCESS_FINE_LOCATION permission");
        } else {
            fusedLocationManager.oneShotLocation(fusedListener, checkPermission);
        }
    }

    // region ... LocationManager  ....

    public void addNearbyPropertyChangeListener(CoreApi.LocationManager.NearbyPropertiesChangedListener listener) {
        if (mCalvitiaPositioning != null) {
            mCalvitiaPositioning.addNearbyPropertyChangeListener(listener);
        }
    }

    public void removeNearbyPropertyChangeListener(CoreApi.LocationManager.NearbyPropertiesChangedListener listener) {
        if (mCalvitiaPositioning != null) {
            mCalvitiaPositioning.removeNearbyPropertyChangeListener(listener);
        }
    }

    protected void addPositionListener(CoreApi.LocationManager.PositionChangeListener positionListener) {
        if (mCalvitiaPositioning != null) {
            mCalvitiaPositioning.addPositionChangeListener(positionListener);
        }
    }

    protected void removePositionListener(CoreApi.LocationManager.PositionChangeListener positionListener) {
        if (mCalvitiaPositioning != null) {
            mCalvitiaPositioning.removePositionChangeListener(positionListener);
        }
    }

    protected Position getLastPosition() {
        if (mCalvitiaPositioning != null) {
            return mCalvitiaPositioning.getLastPosition();
        }
        return null;
    }

    final Float getLastBearing() {
        if (mCalvitiaPositioning != null) {
            return mCalvitiaPositioning.getLastBearing();
        }
        return null;
    }

    final void addPositionAnimationListener(CoreApi.LocationManager.PositionAnimationListener positionAnimationListener) {
        mCalvitiaPositioning.addPositionAnimationChange(positionAnimationListener);
    }

    final void removePositionAnimationListener(CoreApi.LocationManager.PositionAnimationListener positionAnimationListener) {
        mCalvitiaPositioning.removePositionAnimationChange(positionAnimationListener);
    }

    final void addPositionVisibilityListener(CoreApi.LocationManager.PositionVisibilityListener positionVisibilityListener) {
        if (mCalvitiaPositioning != null) {
            mCalvitiaPositioning.addPositionVisibilityChange(positionVisibilityListener);
        }
    }

    final void removePositionVisibilityListener(CoreApi.LocationManager.PositionVisibilityListener positionVisibilityListener) {
        if (mCalvitiaPositioning != null) {
            mCalvitiaPositioning.removePositionVisibilityChange(positionVisibilityListener);
        }
    }

    final void addBearingListener(CoreApi.LocationManager.BearingChangeListener bearingChangeListener) {
        if (mCalvitiaPositioning != null) {
            mCalvitiaPositioning.addBearingChange(bearingChangeListener);
        }
    }

    /**
     * Removes a previously added bearing change listener.
     */
    final void removeBearingListener(CoreApi.LocationManager.BearingChangeListener bearingChangeListener) {
        if (mCalvitiaPositioning != null) {
            mCalvitiaPositioning.removeBearingChange(bearingChangeListener);
        }
    }
    // endregion //end LocationManager


    // region ... SensorManager ...
    public Integer getWifiThrottleMode() {
        Integer output = null;
        if (calvitiaWireless != null) {
            output = calvitiaWireless.getWifiThrottleMode();
        }
        return output;
    }

    /**
     * When throttle mode is changed, the Consumer<Integer> callback function is called with the new mode.
     */
    public void addWifiThrottleModeListener(Consumer<Integer> callback) {
        if (calvitiaWireless != null) {
            calvitiaWireless.addWifiThrottleModeListener(callback);
        }
    }

    public void removeWifiThrottleModeListener(Consumer<Integer> callback) {
        if (calvitiaWireless != null) {
            calvitiaWireless.removeWifiThrottleModeListener(callback);
        }
    }

    /**
     * Ignored before initialization, because the sensors module is created there.
     */
    final void setMissingSensorsCallback(CoreApi.SensorManager.MissingSensorsCallback callback) {
        if (calvitiaSensors != null) {
            calvitiaSensors.setMissingSensorsCallback(callback);
        }
    }
    // endregion ... SensorManager ...


    // region ... AssistedPositioning ...

    final void setSelectNearbyEntityListCallback(SelectNearbyEntityListCallback callback) {
        // After onDestroy, when cpp is null, the callback is not registered at all.
        if (cpp == null) {
            return;
        }

        // The core's callback is replaced with a lambda that holds this callback, so each new call
        // replaces the previous one.
        cpp.setSelectNearbyEntityListCallback(entityList -> dispatchSelectNearbyEntityList(callback, entityList));
    }

    /**
     * Delivers only while the callback's lifecycle owner is at least RESUMED. A list that arrives
     * while the screen is paused or stopped is dropped rather than kept for later, and a null list
     * is ignored.
     */
    private static void dispatchSelectNearbyEntityList(SelectNearbyEntityListCallback callback, SelectNearbyEntityList entityList) {
        if (entityList != null) {
            // handle only if Activity is ready
            Logger.d("SelectNearbyEntityList - activity lifecycle state -> %s isReady -> %b",
                    callback.lifecyclerOwner.getLifecycle().getCurrentState().name(),
                    callback.lifecyclerOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
            if (callback.lifecyclerOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                // The callback always runs on the main thread, through a new Handler bound to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(() -> deliverSelectNearbyEntityList(callback, entityList));
            }
        }
    }

    private static void deliverSelectNearbyEntityList(SelectNearbyEntityListCallback callback, SelectNearbyEntityList entityList) {
        callback.selectNearByEntity(entityList);
    }

    final void addZoneChangeConfirmationListener(AssistedPositioningImpl.ZoneChangeConfirmationListener listener) {
        // Ignored once the core is gone. Because the listeners are kept in a set, a listener added
        // twice is stored once.
        if (cpp == null) {
            return;
        }
        zoneChangeConfirmationListeners.add(listener);
    }

    final void removeZoneChangeConfirmationListener(AssistedPositioningImpl.ZoneChangeConfirmationListener listener) {
        // Not guarded by the core check, so it also works after onDestroy has cleared the set.
        zoneChangeConfirmationListeners.remove(listener);
    }

    /**
     * With no routing manager the request is dropped and the callback is never called.
     */
    public void requestRoute(RouteRequest routeRequest, RoutingRequestCallback routingCallback) {
        RoutingManager routingManagerApi = getRoutingManager();
        if (routingManagerApi != null) {
            routingManagerApi.requestRouting(routeRequest, routingCallback);
        }
    }

    public void startNavigationMode(Route route, RoutingStatusCallback routingCallback) {
        RoutingManager routingManagerApi = getRoutingManager();
        if (routingManagerApi != null) {
            routingManagerApi.startNavigationMode(route, routingCallback);
        }
    }

    public void stopNavigationMode() {
        RoutingManager routingManagerApi = getRoutingManager();
        if (routingManagerApi != null) {
            routingManagerApi.stopNavigationMode();
        }
    }

    /**
     * Runs on the executor. The callback gets null when no routing manager exists; if the executor
     * is shut down or rejects the task, the callback is never called.
     */
    final void requestZoneEstimate(IMercatorZone mercatorZone, RouteOptions options, Consumer<DistanceTime> callback) {
        Runnable exec = () -> estimateZoneRoute(options, mercatorZone, callback);
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            try {
                mExecutorService.execute(exec);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Null options are replaced by RouteOptions(true, true, true, true, false), the same defaults
     * the waypoint estimate uses.
     */
    private void estimateZoneRoute(RouteOptions options, IMercatorZone mercatorZone, Consumer<DistanceTime> callback) {
        RoutingManager routingManagerApis = getRoutingManager();
        if (routingManagerApis != null) {
            DistanceTime distanceTime;
            if (options == null) {
                distanceTime = routingManagerApis.requestEstimate(mercatorZone,
                        new RouteOptions(true, true, true, true, false));
            } else {
                distanceTime = routingManagerApis.requestEstimate(mercatorZone, options);
            }
            callback.accept(distanceTime);
        } else {
            callback.accept(null);
        }
    }

    final void requestZoneToZoneEstimate(IMercatorZone source, IMercatorZone destination, RouteOptions options, Consumer<DistanceTime> callback) {
        Runnable exec = () -> estimateZoneToZoneRoute(options, source, destination, callback);
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            try {
                mExecutorService.execute(exec);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The default options here differ from the single-zone and waypoint estimates only in the
     * fourth argument, which is false.
     */
    private void estimateZoneToZoneRoute(RouteOptions options, IMercatorZone source, IMercatorZone destination, Consumer<DistanceTime> callback) {
        RoutingManager routingManagerApis = getRoutingManager();
        if (routingManagerApis != null) {
            DistanceTime distanceTime;
            if (options == null) {
                distanceTime = routingManagerApis.requestEstimate(source, destination,
                        new RouteOptions(true, true, true, false, false));
            } else {
                distanceTime = routingManagerApis.requestEstimate(source, destination, options);
            }
            callback.accept(distanceTime);
        } else {
            callback.accept(null);
        }
    }

    final void requestWaypointEstimate(Waypoint startWaypoint, RouteOptions options, Consumer<DistanceTime> callback) {
        Runnable exec = () -> estimateWaypointRoute(options, startWaypoint, callback);
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            try {
                mExecutorService.execute(exec);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses the same default options as estimateZoneRoute when none are given, and null goes to the
     * callback without a routing manager.
     */
    private void estimateWaypointRoute(RouteOptions options, Waypoint startWaypoint, Consumer<DistanceTime> callback) {
        RoutingManager routingManagerApis = getRoutingManager();
        if (routingManagerApis != null) {
            DistanceTime distanceTime;
            if (options == null) {
                distanceTime = routingManagerApis.requestEstimate(startWaypoint, new RouteOptions(true, true, true, true, false));
            } else {
                distanceTime = routingManagerApis.requestEstimate(startWaypoint, options);
            }
            callback.accept(distanceTime);
        } else {
            callback.accept(null);
        }
    }
    // endregion //end assistedPositioning


    // region ... Other callbacks data ...

    public void addSensorData(Common.SensorType sensorType, double eventTimeSecs, FloatVector values, int accuracy) {
        // Data is dropped at once when the core is gone. Otherwise it is queued, so the caller's
        // sensor thread never waits on the core.
        if (cpp == null) {
            return;
        }
        // Might not guarantee data order
        Runnable exec = () -> applySensorData(sensorType, eventTimeSecs, values, accuracy);
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            try {
                mExecutorService.execute(exec);
            } catch (Exception ignored) {
            }
        }
    }

    private void applySensorData(Common.SensorType sensorType, double eventTimeSecs, FloatVector values, int accuracy) {
        // Checked again on the executor thread, because onDestroy can null or start destroying the
        // core between queuing and running this task.
        if (cpp == null || cpp.isBeingDestroyed()) {
            return;
        }
        cpp.addSensorData(sensorType, eventTimeSecs, values, accuracy);
    }

    public void addGpsCellularData(LatLng latLng, float accuracy) {
        if (cpp == null) {
            return;
        }
        // Might not guarantee data order
        Runnable exec = () -> applyGpsCellularData(latLng, accuracy);
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            try {
                mExecutorService.execute(exec);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Repeats the late check from applySensorData. The reading is logged only at the most verbose
     * log level.
     */
    private void applyGpsCellularData(LatLng latLng, float accuracy) {
        if (cpp == null || cpp.isBeingDestroyed()) {
            return;
        }
        Logger.vv("addGpsCellularData: latLng %s, accuracy %f", latLng, accuracy);
        cpp.addGpsCellularData(latLng, accuracy);
    }

    /**
     * Unlike the other data entry points, a missing core is reported by throwing SdkException,
     * which is caught and logged through Logger.wtf before the data is dropped. A missing or
     * shut-down executor drops the data silently.
     */
    public void addWifiData(WifiDataVector values) {
        Runnable exec;
        try {
            if (cpp == null) {
                throw new SdkException("Cannot process Wifi due to a null Cpp instance");
            }

            exec = () -> applyWifiData(values);
            if (mExecutorService == null) {
                return;
            }
            if (mExecutorService.isShutdown()) {
                return;
            }
        } catch (Exception ee) {
            Logger.wtf(ErrorHelper.getError(ee));
            return;
        }
        try {
            mExecutorService.execute(exec);
        } catch (Exception ignored) {
        }
    }

    private void applyWifiData(WifiDataVector values) {
        if (cpp == null || cpp.isBeingDestroyed()) {
            return;
        }
        cpp.addWifiData(values);
    }

    /**
     * Queued like sensor data, so a throttle change reaches the core in order with the data tasks
     * around it.
     */
    public void updateThrottleStatus(ThrottleMode throttleMode) {
        if (cpp == null) {
            return;
        }
        Runnable exec = () -> applyThrottleStatus(throttleMode);
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            try {
                mExecutorService.execute(exec);
            } catch (Exception ignored) {
            }
        }
    }

    private void applyThrottleStatus(ThrottleMode throttleMode) {
        if (cpp == null || cpp.isBeingDestroyed()) {
            return;
        }
        cpp.updateThrottleStatus(throttleMode);
    }

    /**
     * Follows the same queue-and-recheck pattern as the data methods; a change is lost only when
     * the core is gone or the executor is unavailable.
     */
    public void onWifiConnectivityUpdate(WifiConnectivityState wifiConnectivityState) {
        if (cpp == null) {
            return;
        }
        Runnable exec = () -> applyWifiConnectivity(wifiConnectivityState);
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            try {
                mExecutorService.execute(exec);
            } catch (Exception ignored) {
            }
        }
    }

    private void applyWifiConnectivity(WifiConnectivityState wifiConnectivityState) {
        if (cpp == null || cpp.isBeingDestroyed()) {
            return;
        }
        cpp.onWifiConnectivityUpdate(wifiConnectivityState);
    }

    public void addBleData(BleDataVector bleDataArrayList) {
        if (cpp == null) {
            return;
        }
        // The payload array is captured by reference, not copied, so the caller's array must stay
        // unchanged until the queued task has run.
        Runnable exec = () -> applyBleData(bleDataArrayList);
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            try {
                mExecutorService.execute(exec);
            } catch (Exception ignored) {
            }
        }
    }

    private void applyBleData(BleDataVector bleDataArrayList) {
        if (cpp == null || cpp.isBeingDestroyed()) {
            return;
        }
        cpp.addBleData(bleDataArrayList);
    }

    public void onBleAdHocDataReady(BleAdHocProp bleAdHocProp, byte[] payload) {
        if (cpp == null) {
            return;
        }
        Runnable exec = () -> applyBleAdHocData(bleAdHocProp, payload);
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            try {
                mExecutorService.execute(exec);
            } catch (Exception ignored) {
            }
        }
    }

    private void applyBleAdHocData(BleAdHocProp bleAdHocProp, byte[] payload) {
        if (cpp == null || cpp.isBeingDestroyed()) {
            return;
        }
        cpp.onBleAdHocDataReady(bleAdHocProp, payload);
    }
    // endregion //end other callbacks data

    // region ... Analytics ...
    final void setAnalyticsCollectionMode(int analyticsCollectionMode) {
        // apply() writes to disk in the background but updates the in-memory value at once, so
        // getAnalyticsCollectionMode sees the new mode immediately. The value is only stored here
        // and is not passed to the core.
        preferences.edit().putInt("ANALYTICS_MODE", analyticsCollectionMode).apply();
    }

    public int getAnalyticsCollectionMode() {
        // Returns 0 when no mode has ever been stored.
        return preferences.getInt("ANALYTICS_MODE", 0);
    }
    // endregion

    /// #licence module

    public boolean addLicenceStatusChangeListener(CoreApi.LicenceManager.LicenceStatusChangeListener listener) {
        // Returns false before initialization and after onDestroy, when the licence module does
        // not exist.
        if (mCalvitiaLicence != null) {
            return mCalvitiaLicence.addLicenceStatusChangeListener(listener);
        }
        return false;
    }

    public boolean removeLicenceStatusChangeListener(CoreApi.LicenceManager.LicenceStatusChangeListener listener) {
        if (mCalvitiaLicence != null) {
            return mCalvitiaLicence.removeLicenceStatusChangeListener(listener);
        }
        return false;
    }

    /**
     * Null when no licence module exists.
     */
    public LicenceStatus getLicenceStatus() {
        if (mCalvitiaLicence != null) {
            return mCalvitiaLicence.getCurrentLicenceStatus();
        }
        return null;
    }

    /**
     * Returns the licence module's error message text for the given status, or null when no
     * licence module exists.
     */
    public String getLicenceStatusCode(LicenceStatus status) {
        if (mCalvitiaLicence != null) {
            return mCalvitiaLicence.getLicenceErrorMessage(status);
        }
        return null;
    }

    /**
     * Returns an empty string, not null, when the core or its licence manager is missing.
     * getMetadataRepository passes this value on, so a repository created at that time gets an
     * empty licence id.
     */
    public String getLicenceId() {
        if (cpp == null) {
            return "";
        }
        LicenceManager licenceManager = cpp.getLicenceManager();
        if (licenceManager != null) {
            return licenceManager.getLicenceId();
        }
        return "";
    }

    /// #calvitiaUtils

    public double getDistance(IMercator point1, IMercator point2) {
        // Without a live core, the distance is computed in Java from the same mercator points;
        // otherwise the core computes it.
        if (cpp == null || cpp.isBeingDestroyed()) {
            return MathCalc.distance(point1, point2);
        }
        return cpp.getDistance(point1, point2);
    }

    public double getDistance(LatLng point1, LatLng point2) {
        // For the Java fallback both LatLng points are first projected to mercator; with a live
        // core the LatLng pair goes to the native method unchanged.
        if (cpp == null || cpp.isBeingDestroyed()) {
            return MathCalc.distance(MapCalc.toMercator(point1.getLatitude(), point1.getLongitude()),
                    MapCalc.toMercator(point2.getLatitude(), point2.getLongitude()));
        }
        return cpp.getDistance(point1, point2);
    }

    public boolean isCalibration() {
        // False whenever the core is missing or being destroyed, even though getSdkMode would then
        // report navigation mode.
        return cpp != null && !cpp.isBeingDestroyed() && cpp.getSdkMode() == SdkMode.SDK_CALIBRATION;
    }

    final boolean isPointInsidePolygon(IPoint point, MercatorVector polygon) {
        // False without a live core, so no point is reported inside a polygon then.
        return cpp != null && !cpp.isBeingDestroyed() && cpp.isPointInPolygon(point, polygon);
    }

    public IZone findPropertyAndBuilding(IPoint point) {
        // Null when there is no live core to search.
        return (cpp == null || cpp.isBeingDestroyed())
                ? null
                : cpp.findPropertyAndBuilding(point);
    }

    final boolean isPointWithinFloor(IPoint point, int siteFloorZ) {
        // False without a live core.
        return cpp != null && !cpp.isBeingDestroyed() && cpp.isPointWithinFloorBoundary(point, siteFloorZ);
    }

    final double getDistanceToPolygon(IPoint startPoint2D, MercatorVector endPoint2D) {
        // Without a live core, this measures from the point to the polygon's centroid. When no
        // centroid is found it returns Float.MAX_VALUE, about 3.4e38 once widened to double.
        if (cpp == null || cpp.isBeingDestroyed()) {
            Mercator p1 = new Mercator(startPoint2D.getX(), startPoint2D.getY());
            Mercator center = MathCalc.centroid(endPoint2D);
            return center != null ? MathCalc.distance(p1, center) : Float.MAX_VALUE;
        }
        return cpp.getDistFromPointToPolygon(startPoint2D, endPoint2D);
    }

    final double getTimestampMs() {
        // Returns 0 when there is no live core to read the clock from.
        if (cpp == null || cpp.isBeingDestroyed()) {
            return 0;
        }
        return cpp.getTimestampMs();
    }

    static List<ISearchable> filterSearchables(String query, Collection<? extends ISearchable> searchables) {
        return SearchFilterHelpers.filterAndSortSearchables(query, searchables);
    }

    /// #marketing
    final void addMarketingEventCallback(MarketingEventCallback callback) {
        // The listener is registered with the module, and then the module is set on the core
        // again, which keeps it registered there even if it had been cleared. Without the module,
        // before initialization or after onDestroy, the listener is dropped.
        if (mCalvitiaMarketing != null) {
            mCalvitiaMarketing.registerMarketingEventListener(callback);
            if (cpp != null && !cpp.isBeingDestroyed()) {
                cpp.setMarketingEventCallback(mCalvitiaMarketing);
            }
        }
    }

    final void removeMarketingEventCallback(MarketingEventCallback callback) {
        if (mCalvitiaMarketing != null) {
            mCalvitiaMarketing.unRegisterMarketingEventListener(callback);
        }
    }

    /// #alert
    final void addAlertEventCallback(AlertEventCallback callback) {
        // Same pattern as addMarketingEventCallback: the listener is registered first, then the
        // module is set on the core again.
        if (mCalvitiaAlert != null) {
            mCalvitiaAlert.registerAlertEventListener(callback);
            if (cpp != null && !cpp.isBeingDestroyed()) {
                cpp.setAlertEventCallback(mCalvitiaAlert);
            }
        }
    }

    final void removeAlertEventCallback(AlertEventCallback callback) {
        if (mCalvitiaAlert != null) {
            mCalvitiaAlert.unRegisterAlertEventListener(callback);
        }
    }

    /// #GeofenceCallback
    public boolean addGeofence(int propertyId, CppGeofenceTrigger trigger) {
        // False when there is no live core; otherwise the result comes from the core.
        boolean retVal = false;
        if (cpp != null && !cpp.isBeingDestroyed()) {
            retVal = cpp.addGeofence(propertyId, trigger);
        }
        return retVal;
    }

    public boolean addGeofences(int propertyId, CppGeofenceTriggers triggerVect) {
        boolean retVal = false;
        if (cpp != null && !cpp.isBeingDestroyed()) {
            retVal = cpp.addGeofences(propertyId, triggerVect);
        }
        return retVal;
    }

    public boolean removeGeofence(int propertyId, String geoFenceId) {
        // False when there is no live core, otherwise the core's answer for that property and
        // geofence id.
        boolean retVal = false;
        if (cpp != null && !cpp.isBeingDestroyed()) {
            retVal = cpp.removeGeofence(propertyId, geoFenceId);
        }
        return retVal;
    }

    public boolean removeAllGeofences(int propertyId) {
        boolean retVal = false;
        if (cpp != null && !cpp.isBeingDestroyed()) {
            retVal = cpp.removeAllGeofences(propertyId);
        }
        return retVal;
    }

    /**
     * True means only that the callback was handed to the core; false means the core was missing
     * or being destroyed.
     */
    public boolean setGeofenceCallback(GeofenceCallback callback) {
        boolean retVal = false;
        if (cpp != null && !cpp.isBeingDestroyed()) {
            cpp.setGeofenceCallback(callback);
            retVal = true;
        }
        return retVal;
    }
    /// #end geofence

    /// #assistPos module

    public void setAssistPosSelectedCurrentLocation(AssistPosInputType assistPosInputType, MercatorZone mercatorZone) {
        // Ignored when there is no live core, like the other assisted-positioning setters below.
        if (cpp != null && !cpp.isBeingDestroyed()) {
            cpp.setAssistPosSelectedCurrentLocation(assistPosInputType, mercatorZone);
        }
    }

    public void setAssistPosSelectedFloor(int siteFloorZ) {
        if (cpp != null && !cpp.isBeingDestroyed()) {
            Logger.d("<setAssistPosSelectedFloor> Setting select floor Z for AssistPos = %d", siteFloorZ);
            cpp.setAssistPosSelectedFloorEvent(siteFloorZ);
        }
    }

    public void setAssistPosSelectedNearbyEntity(EntityZone entityZone) {
        if (cpp != null && !cpp.isBeingDestroyed()) {
            // entityZone must not be null, because its native entity zone is read and passed to
            // the core.
            cpp.setAssistPosSelectedNearbyEntity(entityZone.cppEntityZone);
        }
    }

    public void setAssistPosZoneChangeConfirmationResponse(ZoneChangeConfirmationResponse response) {
        if (cpp != null && !cpp.isBeingDestroyed()) {
            cpp.setAssistPosZoneChangeConfirmation(response);
        }
    }

    public SelectNearbyEntityList getSelectNearbyEntityList(int nearbyEntityInfoType) {
        Logger.d("<getSelectNearbyEntityList> value = %d", nearbyEntityInfoType);

        // Returns null without a live core; the requested type is logged either way.
        if (cpp != null && !cpp.isBeingDestroyed()) {
            return cpp.getSelectNearbyEntityList(nearbyEntityInfoType);
        }
        return null;
    }

    /// #end assistPos module

    public void reset() {
    }

    // region ... lifecycle ...
    protected void onDestroy() {
        // Cleared first, so isInitialized is false during teardown. A later
        // initializeCalvitiaPrivateApi call then fails with error 9102, because cpp is null.
        mIsInitialized.set(false);
        //Destroy executors, before the core, so that no task calls into a deleted core
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            // shutdownNow drops queued tasks and interrupts the running one, so sensor and
            // wireless data not yet delivered is discarded. The running one is waited for.
            mExecutorService.shutdownNow();
            try {
                mExecutorService.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // Only when this runs on that executor, which shutdownNow has just interrupted.
            }
        }
        if (mExecutorScheduleService != null && !mExecutorScheduleService.isShutdown()) {
            // The scheduled lifecycle sync is stopped here, before the wireless module is
            // destroyed further down.
            mExecutorScheduleService.shutdownNow();
        }
        //Destroy CPP Object if exists
        if (cpp != null && !cpp.isBeingDestroyed()) {
            // Every callback is detached before delete(), so the core cannot call back into
            // modules that are released below.
            final CalvitiaPositioningCpp cppApi = cpp;
            if (cppApi != null && !cppApi.isBeingDestroyed()) {
                cppApi.setAlertEventCallback(null);
                cppApi.setAnalyticsCallback(null);
                cppApi.setAnalyticsSessionCallback(null);
                cppApi.setSelectNearbyEntityListCallback(null);
                cppApi.setZoneChangeConfirmationCallback(null);
                cppApi.setBearingCallback(null);
                cppApi.setBleAdHocCallback(null);
                cppApi.setCalibrationCallback(null);
                cppApi.setCppInternalStateCallback(null);
                cppApi.setDatabaseCallback(null);
                cppApi.setGeofenceCallback(null);
                cppApi.setInertialSensorCallback(null);
                cppApi.setLicenceRetrievalCallback(null);
                cppApi.setLicenceStatusCallback(null);
                cppApi.setInitializationCallback(null);
                cppApi.setMarketingEventCallback(null);
                cppApi.setNearbyLocationChangeCallback(null);
                cppApi.setNetworkCallback(null);
                cppApi.setPositioningCallback(null);
                cppApi.setTestModuleCallback(null);
                cppApi.setWirelessCallback(null);
            }
            cpp.delete();
        }
        // cpp is set to null even when it was already being destroyed, so every guarded call after
        // this does nothing.
        cpp = null;

        //Destroy RoutingManager if exists
        if (routingManager != null) {
            // Routing, sync, metadata and download helpers are each torn down and nulled. The
            // metadata and download getters would build new instances if called afterwards.
            routingManager.onDestroy();
            routingManager = null;
        }

        //Destroy SyncManager if exists
        if (syncManager != null) {
            syncManager.onDestroy();
            syncManager = null;
        }

        //Destroy MetadataRepository if exists
        if (metadataRepository != null) {
            metadataRepository.onDestroy();
            metadataRepository = null;
        }
        if (propertyDownloadManager != null) {
            propertyDownloadManager.cancelAll();
            propertyDownloadManager = null;
        }

        //Destroy analytics
        CalvitiaAnalyticsApi.onDestroy();

        //Destroy Sensors module
        if (calvitiaSensors != null) {
            // Sensor listeners are unregistered before the reference is dropped, so no further
            // readings arrive.
            calvitiaSensors.unRegisterListeners();
            calvitiaSensors = null;
        }

        //Destroy Wireless module
        if (calvitiaWireless != null) {
            calvitiaWireless.onDestroy();
            calvitiaWireless = null;
        }

        //Destroy network and cancel
        if (calvitiaNetwork != null) {
            calvitiaNetwork.cancel();
            calvitiaNetwork = null;
        }

        //Destroy licence
        if (mCalvitiaLicence != null) {
            mCalvitiaLicence.onDestroy();
        }

        //Destroy listeners and callbacks
        zoneChangeConfirmationListeners.clear();
        // Both listener collections are emptied, so no listener is called after teardown even if a
        // callback is still in progress.
        validBlueDotCallbacks.clear();

        //Nullify pointers
        routingManager = null;
        mCalvitiaDatabase = null;
        mCalvitiaPositioning = null;
        mCalvitiaBleAdHoc = null;
        mCalvitiaAnalytics = null;
        mCalvitiaMarketing = null;
        mCalvitiaAlert = null;
        mCalvitiaLicence = null;

        //Stop background app foreground listener
        backgroundManager.stop();

        //system garbage collection
        System.gc();
        System.runFinalization();
    }

    public MetadataRepository getMetadataRepository() {
        // Created once with the user id and the licence id as they are at that moment; later
        // changes to the licence id do not reach an existing repository.
        if (metadataRepository == null) {
            metadataRepository = new MetadataRepository(mContext, getUserId(), getLicenceId());
        }

        return metadataRepository;
    }

    /**
     * Empty in this class; initializeCore calls it before native initialization is queued, so a
     * subclass can add developer setup here.
     */
    protected void setupDeveloperOptionInitialization(Context context, CalvitiaPositioningCpp cpp) {
    }

    public boolean isDeveloperOptionsEnabled() {
        // Always false in this class.
        return false;
    }


    /**
     * Stores the flag, which initialization reads back on the next start, and applies it to the
     * positioning module at once.
     */
    public void enablePostUserPosition(boolean enable) {
        Logger.vv("<enablePostUserPosition> ENABLED = %b", enable);
        preferences.edit().putBoolean("enablePostUserPosition", enable).apply();
        mCalvitiaPositioning.enablePostUserPosition(enable);
    }

    public boolean getEnablePostUserPosition() {
        // Returns true when no value has been stored.
        return preferences.getBoolean("enablePostUserPosition", true);
    }

    public PropertyDownloadManager getPropertyDownloadManager() {
        // Created on first use with this instance; onDestroy cancels all downloads and drops it,
        // so a later call builds a new one.
        if (propertyDownloadManager == null) {
            propertyDownloadManager = new PropertyDownloadManager(mContext, this);
        }

        return propertyDownloadManager;
    }

    public void addAlert(String alertUuid) {
        if (cpp != null && !cpp.isBeingDestroyed()) {
            cpp.addAlert(alertUuid);
        }
    }

    public void deleteAlert(int propertyId, String alertUuid) {
        if (cpp != null && !cpp.isBeingDestroyed()) {
            cpp.deleteAlert(propertyId, alertUuid);
        }
    }

    public void deleteAlerts(int propertyId) {
        if (cpp != null && !cpp.isBeingDestroyed()) {
            cpp.deleteAlerts(propertyId);
        }
    }

    /**
     * Blocks the calling thread until the repository has finished loading. Returns a pair of id
     * lists: loaded ones first, not-yet-loaded ones second. A null map gives two empty lists, and
     * a failed load counts every id as not loaded. Example: ids [4, 7, 9] with only 7 loaded give
     * ([7], [4, 9]).
     */
    public Pair<List<Integer>, List<Integer>> loadPropertiesFromCms(PropertyInfoMap propertyInfoMap) {
        if (propertyInfoMap == null) {
            return new Pair<>(new ArrayList<>(), new ArrayList<>());
        }
        PropertyInfoMapIterator iterator = propertyInfoMap.getIterator();
        List<Integer> propertyIdList = new ArrayList<>();
        while (iterator.hasNext()) {
            iterator.next();
            CppPropertyInfo cppPropertyInfo = iterator.getValue();
            // Entries with no property info are skipped, so their ids are in neither returned
            // list.
            if (cppPropertyInfo != null) {
                propertyIdList.add(cppPropertyInfo.getPropertyId());
            }
        }

        //Download the properties using MetadataRepository
        MetadataRepository metadataRepository = getMetadataRepository();
        Future<List<Integer>> future = metadataRepository.loadProperties(propertyIdList);
        List<Integer> successfullyLoadedProperties = new ArrayList<>();
        try {
            successfullyLoadedProperties = future.get();
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
            // An interrupt leaves the loaded list empty, like a failed load, and sets the thread's
            // interrupt flag again so the caller can see it.
            Thread.currentThread().interrupt();
        }

        //Calculate the remaining unloaded properties as new list
        List<Integer> unloadedProperties = new ArrayList<>(propertyIdList);
        // removeAll drops every occurrence of a loaded id, so an id that appears twice in the map
        // and was loaded leaves none behind.
        unloadedProperties.removeAll(successfullyLoadedProperties);
        List<Integer> unloadedList = new ArrayList<>(unloadedProperties);

        //return as a pair - (Successfully-loaded = FIRST, TO-BE-Loaded= SECOND)
        return new Pair<>(successfullyLoadedProperties, unloadedList);
    }

    public void setSensorAvailability(Common.SensorType sensorType, boolean isAvailable) {
        // Ignored without a live core. initializeCore calls this directly, not through the
        // executor, to mark missing sensors.
        if (cpp == null || cpp.isBeingDestroyed()) {
            return;
        }
        cpp.setSensorAvailability(sensorType, isAvailable);
    }

    /**
     * Null before initialization and after onDestroy.
     */
    public CalvitiaWireless getCalvitiaWireless() {
        return calvitiaWireless;
    }

    public CalvitiaSensors getCalvitiaSensorsService() {
        return calvitiaSensors;
    }

    public CalvitiaNetwork getNetworkCallback() {
        return calvitiaNetwork;
    }

    public void restrictOffPremiseBackgroundLocationScanning(boolean restrict) {
        Logger.vv("<restrictOffPremiseBackgroundLocationScanning> restrict value %b", restrict);
        // Only stores the flag. It takes effect at the next lifecycle event or scheduled sync, not
        // at once.
        restrictOffPremiseScanning = restrict;
    }

    public void addMagnetometerAccuracyListener(CoreApi.SensorManager.MagnetometerAccuracyListener listener) {
        // Ignored when the sensors module does not exist, before initialization or after
        // onDestroy.
        if (calvitiaSensors != null) {
            calvitiaSensors.addMagnetometerAccuracyListener(listener);
        }
    }

    public void removeMagnetometerAccuracyListener(CoreApi.SensorManager.MagnetometerAccuracyListener listener) {
        if (calvitiaSensors != null) {
            calvitiaSensors.removeMagnetometerAccuracyListener(listener);
        }
    }

    public boolean getLastPositionVisibility() {
        return mCalvitiaPositioning.getLastPositionVisibility();
    }
    // endregion

}
