/*
 * Exposes positioning features to an app by binding a service of the configured class and
 * forwarding manager calls to the private API that the bound service holds. initialize queues the
 * caller's callback and binds. On connection it hands the service an internal callback, which
 * passes the result to every queued caller; repeated calls while an attempt runs only join the
 * queue. The manager objects are inner classes that share the outer bind state, a lazily created
 * thread pool for blocking downloads and lookups, and a map of pending native property callbacks.
 * onDestroy resets the init flags, tears down the service side and the pool, and unbinds, after
 * which initialize can start again.
 */
package com.calvitia.positioning;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.AlertEventCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.GeofenceCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.MarketingEventCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.ValidBlueDotCallback;
import com.calvitia.corepositioning.cppObjects.swig.BuildingInfoMapIterator;
import com.calvitia.corepositioning.cppObjects.swig.CppBuildingData;
import com.calvitia.corepositioning.cppObjects.swig.CppBuildingInfo;
import com.calvitia.corepositioning.cppObjects.swig.CppGeofenceTrigger;
import com.calvitia.corepositioning.cppObjects.swig.CppGeofenceTriggers;
import com.calvitia.corepositioning.cppObjects.swig.CppPropertyData;
import com.calvitia.corepositioning.cppObjects.swig.CppPropertyInfo;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;
import com.calvitia.corepositioning.cppObjects.swig.IMercator;
import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.IPoint;
import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.IntHashSet;
import com.calvitia.corepositioning.cppObjects.swig.IntHashSetIterator;
import com.calvitia.corepositioning.cppObjects.swig.LatLng;
import com.calvitia.corepositioning.cppObjects.swig.LicenceStatus;
import com.calvitia.corepositioning.cppObjects.swig.MapDataManager;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.corepositioning.cppObjects.swig.NativePropertyDataCallback;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.corepositioning.cppObjects.swig.PropertyInfoMap;
import com.calvitia.corepositioning.cppObjects.swig.PropertyInfoMapIterator;
import com.calvitia.corepositioning.cppObjects.swig.SdkMode;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.corepositioning.cppObjects.swig.ValidBlueDotErrorType;
import com.calvitia.positioning.core.database.BuildingDataTable;
import com.calvitia.positioning.core.database.PropertyDataTable;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.models.beans.DeviceInfo;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;
import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.CategoriesResult;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.EntityZoneDistance;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.PoiFilter;
import com.calvitia.positioning.coreObjects.PropertyData;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.positioning.coreObjects.RouteRequest;
import com.calvitia.positioning.coreObjects.RoutingRequestCallback;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.positioning.coreObjects.WaypointHelper;
import com.calvitia.positioning.cppObjects.modules.network.Login.AuthenticationManager;
import com.calvitia.positioning.cppObjects.modules.wireless.FusedGpsLocationManager;
import com.calvitia.positioning.deeplink.DeeplinkProcessor;
import com.calvitia.positioning.interfaces.AppForegroundBackgroundListener;
import com.calvitia.positioning.interfaces.PropertyDataDownloadListener;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Facade over the bound foreground service. Each manager forwards to CalvitiaPrivateApi, so before
 * initialize has bound the service, calls return defaults rather than throwing.
 */
public class CalvitiaCoreApi implements CoreApi {
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. onResume, onPause and
     * onDestroy read it directly, while the other calls go through getCalvitiaPrivateApi and its
     * checks.
     */
    protected CalvitiaForegroundService mCalvitiaForegroundService;
    /**
     * True once bindService has accepted the request, and false again only after
     * unbindForegroundService completes without an exception; getCalvitiaPrivateApi checks it
     * before anything else.
     */
    private final AtomicBoolean foregroundServiceBound = new AtomicBoolean(false);
    /**
     * Set by enableDeveloperMode and never cleared anywhere in this class.
     */
    private boolean developerMode = false;
    /**
     * Each manager is created with the facade, and its accessor always returns that same object.
     * State a manager holds (cached property infos, unload listeners, selected property, language
     * code) therefore lives as long as this facade and survives onDestroy.
     */
    private final SensorManager sensorManagerImpl = new SensorManagerImpl();
    private final PropertyManager propertyManagerImpl = new PropertyManagerImpl();
    private final BuildingManager buildingManagerImpl = new BuildingManagerImpl();
    private final Utilities utilitiesImpl = new UtilitiesImpl();
    private final LocationManager locationManagerImpl = new LocationManagerImpl();
    private final CoreAlerts alertsImpl = new AlertsImpl();
    private final CoreGeofences geofencesImpl = new GeofencesImpl();
    private final MarketingManager marketingManagerImpl = new MarketingManagerImpl();
    private final Config configImpl = new ConfigImpl();
    private final RoutingManager routingManagerImpl = new RoutingManagerImpl();
    private final LicenceManager licenceManagerImpl = new LicenceManagerImpl();
    /**
     * Receives this facade; fetchNearbyEntities uses it to get the nearby entity list for a
     * building.
     */
    private final com.calvitia.positioning.AssistedPositioningImpl assistedPositioningImpl = new com.calvitia.positioning.AssistedPositioningImpl(this);
    /**
     * initialized records a finished successful init, and initializing marks an attempt in flight
     * so that further initialize calls only queue their callback instead of binding again.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean initializing = new AtomicBoolean(false);
    /**
     * Callbacks waiting for the current attempt. Because it is a HashSet, the same callback passed
     * twice before completion is notified once; a null entry is allowed and each loop over the set
     * skips it.
     */
    private final HashSet<CoreInitCallback> initCallbacks = new HashSet<>();
    /**
     * Created on first use by getExecutor, shut down by onDestroy, and created again on the next
     * use after that.
     */
    private ExecutorService executor;
    /**
     * Kept together with serviceConnection so that unbindForegroundService unbinds and stops
     * exactly the service that initialize bound.
     */
    private Intent serviceIntent;
    private ServiceConnection serviceConnection;
    /**
     * Native property-data callbacks keyed by property id, held from the request until the
     * callback fires. Every access is synchronized on the map itself, because the native side can
     * call back on another thread.
     */
    private HashMap<Integer, NativePropertyDataCallback> searchEntityCallbacks = new HashMap<>();

    /**
     * getApplicationContext is stored, so the facade holds the application's context and not the
     * activity or service context the caller passed in.
     */
    private final Context appContext;
    /**
     * The private constructor binds CalvitiaForegroundService; the protected one and the second
     * newInstance let a caller supply a different service class, which must still return the
     * binder type that onServiceConnected casts to.
     */
    private final Class<?> serviceClass;

    private CalvitiaCoreApi(Context context) {
        serviceClass = CalvitiaForegroundService.class;
        appContext = context.getApplicationContext();
    }

    protected CalvitiaCoreApi(Context context, Class<?> _serviceClass) {
        serviceClass = _serviceClass;
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Each call builds a separate facade with its own bind state, callback queue and managers;
     * nothing in this class shares one instance between calls.
     */
    public static CoreApi newInstance(Context context) {
        return new CalvitiaCoreApi(context);
    }

    public static CoreApi newInstance(Context context, Class<?> serviceClass) {
        return new CalvitiaCoreApi(context, serviceClass);
    }

    /**
     * Every facade method goes through this and catches CalvitiaServiceNotInitException, returning
     * a default value (null, false, -1, an empty collection) or doing nothing instead of failing.
     * It throws when the bind flag is false, when the service reference is null, or when the
     * service has no private API yet.
     */
    public CalvitiaPrivateApi getCalvitiaPrivateApi() throws CalvitiaServiceNotInitException {
        if (!foregroundServiceBound.get()) {
            throw new CalvitiaServiceNotInitException("mForegroundService not bounded yet. Possibly because there wasn't any session.");
        }

        if (mCalvitiaForegroundService == null) {
            String msg = "getCalvitiaPrivateApi: mForegroundServiceBound flag was bounded but mCalvitiaForegroundService was null. It should not have been null.";
            Logger.wtf(msg);

            throw new CalvitiaServiceNotInitException("mForegroundServiceBound flag was bounded but mCalvitiaForegroundService was null. It should not have been null.");
        }

        CalvitiaPrivateApi calvitiaPrivateApi = mCalvitiaForegroundService.getCalvitiaPrivateApi();

        if (calvitiaPrivateApi == null) {
            throw new CalvitiaServiceNotInitException("mCalvitiaForegroundService.getCalvitiaPrivateApi() returned null. It should not have been null.");
        }

        return calvitiaPrivateApi;
    }

    /**
     * Turns on developer mode.
     */
    public void enableDeveloperMode() {
        developerMode = true;
    }

    /**
     * Reports the flag set by enableDeveloperMode; false for a new facade.
     */
    public boolean isDeveloperOptionsEnabled(){
        return developerMode;
    }

    /**
     * When already initialized and bound, the given callback gets onSuccess at once and is not
     * queued. Otherwise it is queued, and if an attempt is already running it is notified when
     * that attempt ends. Example: initialize(A) and then initialize(B) before the service connects
     * leaves {A, B} queued with a single bind, and both receive onSuccess from the same attempt.
     */
    @Override
    public void initialize(CalvitiaCoreDetail calvitiaCoreDetail, CoreInitCallback initCallback) {
        if (initialized.get() && foregroundServiceBound.get()) {
            if (initCallback != null) {
                initCallback.onSuccess();
            }
            return;
        }

        // Queued even when null; every loop over the queue checks for null before calling.
        initCallbacks.add(initCallback);

        if (initializing.get()) {
            return;
        }

        initializing.set(true);

        // The worker is set up with the application context before binding; onDestroy cancels it
        // again.
        CalvitiaCoreWorker.setup(appContext);

        // No-op unless the service is already bound.
        unbindForegroundService(appContext);

        // Set up a callback to handle success or failure of initialization.
        Context context = appContext;
        // The callback handed to the service. After an attempt starts, only this callback changes
        // initialized and initializing, and it relays every result to the queued callers.
        CoreInitCallback coreInitCallback = new CoreInitCallback() {
            @Override
            public void onSuccess() {
                // The flags change before any caller is notified, so a caller that calls
                // initialize from inside onSuccess takes the immediate path, provided the bind
                // flag is also set.
                initialized.set(true);
                initializing.set(false);
                // Each successful init increments the launch counter kept for the application
                // context.
                SdkLaunchCounter.getInstance(appContext).incrementAndGet();

                for (CoreInitCallback callback : initCallbacks) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                // Cleared only on a final result, so callbacks queued during a licence wait stay
                // registered until it arrives.
                initCallbacks.clear();
            }

            @Override
            public void onFailure(SdkError error) {
                // While a licence check is pending, callers only get a CHECK_LICENCE message.
                // initializing stays true and the queue is kept, so a later onSuccess or onFailure
                // from the service still reaches them, and new initialize calls keep joining the
                // queue.
                if (error.isAwaitingLicenceVerification()) {
                    for (CoreInitCallback callback : initCallbacks) {
                        if (callback != null) {
                            callback.onMessage(MessageType.CHECK_LICENCE, getAppContext()
                                    .getResources()
                                    .getString(R.string.licence_verification_in_progress));
                        }
                    }
                    return;
                }

                int errorCode = error.errorCode;
                String errorMessage = error.errorMessage;

                // initializing is cleared and the queue is copied and emptied before any caller
                // runs. A caller can therefore call initialize from onFailure to retry: its
                // callback goes into the emptied set and starts a new attempt, and the loop over
                // the copy is not affected.
                initializing.set(false);
                List<CoreInitCallback> pendingCallbacks = new ArrayList<>(initCallbacks);
                initCallbacks.clear();
                for (CoreInitCallback callback : pendingCallbacks) {
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }
            }

            @Override
            public void onMessage(MessageType messageType, String message) {
                // Non-final messages go to every queued caller without removing any of them.
                for (CoreInitCallback callback : initCallbacks) {
                    if (callback != null) {
                        callback.onMessage(messageType, message);
                    }
                }
            }
        };

        // A null detail is replaced by a default-built one, which is also stored globally through
        // CalvitiaCoreDetail.set.
        if (context != null && !foregroundServiceBound.get()) {
            if (calvitiaCoreDetail == null) {
                calvitiaCoreDetail = new CalvitiaCoreDetail.Builder(context.getApplicationContext()).build();
                CalvitiaCoreDetail.set(calvitiaCoreDetail);
            }

            // A final copy is needed so that the anonymous ServiceConnection below can capture the
            // detail, which may have been replaced above.
            final CalvitiaCoreDetail fCalvitiaCoreDetail = calvitiaCoreDetail;

            serviceIntent = new Intent(context, serviceClass);
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // The binder is cast to CalvitiaForegroundServiceBinder whatever class was
                    // passed to newInstance, so any custom service class must return that binder
                    // type from onBind or this line throws ClassCastException.
                    CalvitiaForegroundService.CalvitiaForegroundServiceBinder binder = (CalvitiaForegroundService.CalvitiaForegroundServiceBinder) service;
                    // The service gets the application context, the internal callback and the
                    // detail; from this point its init result arrives only through
                    // coreInitCallback.
                    mCalvitiaForegroundService = binder.getCalvitiaForegroundService();

                    if (mCalvitiaForegroundService != null) {
                        mCalvitiaForegroundService.init(context, coreInitCallback, fCalvitiaCoreDetail);
                    } else {
                        // A binder that yields no service fails the attempt with code 9102, which
                        // releases the queued callers through onFailure.
                        Logger.wtf("onServiceConnected: mCalvitiaForegroundService was null");

                        if (coreInitCallback != null) {
                            coreInitCallback.onFailure(new SdkError(9102, "Foreground service not enabled"));
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The bind flag is left true here. Until onDestroy or another bind changes it,
                    // getCalvitiaPrivateApi throws from its null-service check, and facade calls
                    // fall back to their defaults.
                    mCalvitiaForegroundService = null;
                }

                // onNullBinding and onBindingDied have empty bodies, so neither changes the flags
                // nor notifies any queued caller.
                @Override
                public void onNullBinding(ComponentName name) {
                }

                @Override
                public void onBindingDied(ComponentName name) {
                }
            };

            // BIND_AUTO_CREATE creates the service if it is not running, and the binding keeps it
            // alive until unbindService is called.
            boolean bounded = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            String ignored = Boolean.valueOf(bounded).toString();

            // A refused bind fails the attempt at once with code 9103; the bind flag is then set
            // to false below.
            if (!bounded) {
                coreInitCallback.onFailure(new SdkError(9103, "Could not bind to service"));
            }

            Logger.recordCustomKey("isForegroundServiceBound", String.valueOf(bounded));

            // This flag only records that the bind request was accepted, not that
            // onServiceConnected has run. Until it runs, getCalvitiaPrivateApi passes its first
            // check but throws on the null-service check.
            foregroundServiceBound.set(bounded);
        }
    }

    /**
     * Unbinds and stops the service only when the bind flag is true. The flag is cleared only
     * after both calls return; if either throws, the exception is swallowed and the flag stays
     * true.
     */
    private void unbindForegroundService(Context context) {
        if (context == null) {
            return;
        }

        if (foregroundServiceBound.get()) {
            if (serviceConnection != null) {
                try {
                    context.unbindService(serviceConnection);
                    context.stopService(serviceIntent);
                    foregroundServiceBound.set(false);
                } catch (Exception ignored) {
                }
            } else {
                Logger.wtf("unbindForegroundService: mForegroundServiceBound flag was true (ie. bounded) but mForegroundServiceConnection was null. It should not have been null");
            }
        } else {
            String ignored = Boolean.valueOf(foregroundServiceBound.get()).toString();
        }
    }

    @Override
    public boolean isInitialized() {
        try {
            // Needs both the local flag set by onSuccess and the service side's own state; false
            // whenever the service cannot be reached.
            return initialized.get() && getCalvitiaPrivateApi().isInitialized();
        } catch (CalvitiaServiceNotInitException e) {
            return false;
        }
    }

    /**
     * Sends the application package name together with version to the service; when the service
     * cannot be reached the call is dropped.
     */
    public void setMobileAppVersion(String version, String build) {
        try {
            getCalvitiaPrivateApi().updateMobileAppVersion(appContext.getPackageName(), version);
        } catch (CalvitiaServiceNotInitException ignored) {
        }
    }

    /**
     * Reports SDK_SIMULATOR when the service cannot be reached.
     */
    public SdkMode getSdkMode() {
        try {
            return getCalvitiaPrivateApi().getSdkMode();
        } catch (CalvitiaServiceNotInitException ignored) {
            return SdkMode.SDK_SIMULATOR;
        }
    }

    @Override
    public void onResume() {
        // Uses the service field directly, so it takes effect as soon as onServiceConnected has
        // run, and does nothing before that or after a disconnect.
        if (mCalvitiaForegroundService != null) {
            mCalvitiaForegroundService.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mCalvitiaForegroundService != null) {
            mCalvitiaForegroundService.onPause();
        }
    }

    /**
     * Tears down in this order: local flags and queued callbacks, the service-side API, the thread
     * pool, authentication state, the binding, the scheduled worker and the web cache. Queued
     * callers are dropped without any callback. The manager objects and their caches are kept, and
     * getExecutor makes a new pool on its next use.
     */
    @Override
    public void onDestroy() {
        initialized.set(false);
        initializing.set(false);
        initCallbacks.clear();

        try {
            // Reads the service field directly instead of calling getCalvitiaPrivateApi. Any
            // exception from the teardown is passed to ErrorHelper, so the later steps still run.
            CalvitiaPrivateApi calvitiaPrivateApi = mCalvitiaForegroundService != null ? mCalvitiaForegroundService.getCalvitiaPrivateApi() : null;

            if (calvitiaPrivateApi != null) {
                calvitiaPrivateApi.onDestroy();
            }
        } catch (Exception e) {
            ErrorHelper.getError(e);
        }

        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts running tasks and discards queued ones, so pending download,
            // category or nearby-entity completions may never be called.
            executor.shutdownNow();
        }
        executor = null;

        AuthenticationManager.onDestroy();
        unbindForegroundService(appContext);

        try {
            // An IllegalStateException from cancelling the worker is reported and ignored, so the
            // web cache below still closes.
            CalvitiaCoreWorker.cancel(appContext);
        } catch (IllegalStateException e) {
            ErrorHelper.getError(e);
        }

        WebApiClient.getInstance().closeCache();

        System.gc();
        System.runFinalization();
    }

    /**
     * Creates a fixed pool with one thread per available processor (for example 8 threads on an
     * 8-core device), and recreates it after onDestroy has shut it down. Blocking map downloads,
     * category lookups, filtered POI searches and nearby-entity fetches all share this pool.
     */
    private ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        }

        return executor;
    }

    @Override
    public SensorManager sensorManager() {
        return sensorManagerImpl;
    }

    /**
     * Returns the same instance that was built with this facade.
     */
    public com.calvitia.positioning.AssistedPositioningImpl assistedPositioning() {
        return assistedPositioningImpl;
    }

    @Override
    public PropertyManager propertyManager() {
        return propertyManagerImpl;
    }

    @Override
    public BuildingManager buildingManager() {
        return buildingManagerImpl;
    }

    @Override
    public Utilities utilities() {
        return utilitiesImpl;
    }

    @Override
    public LocationManager locationManager() {
        return locationManagerImpl;
    }

    @Override
    public MarketingManager marketingManager() {
        return marketingManagerImpl;
    }

    @Override
    public Config config() {
        return configImpl;
    }

    @Override
    public RoutingManager routingManager() {
        return routingManagerImpl;
    }

    @Override
    public CalvitiaAnalyticsApi analyticsManager() {
        return CalvitiaAnalyticsApi.getInstance();
    }

    @Override
    public LicenceManager licenceManager() {
        return licenceManagerImpl;
    }

    public CoreAlerts coreAlerts() {
        return alertsImpl;
    }

    public CoreGeofences coreGeofences() {
        return geofencesImpl;
    }

    /**
     * Unlike the manager methods, this throws when the service cannot be reached; the managers
     * that call it catch the exception and return their own defaults.
     */
    public MetadataRepository getMetadataRepository() throws CalvitiaServiceNotInitException {
        return getCalvitiaPrivateApi().getMetadataRepository();
    }

    @Override
    public void setAppForegroundBackgroundListener(AppForegroundBackgroundListener appForegroundBackgroundListener) {
        try {
            getCalvitiaPrivateApi().setAppForegroundBackgroundListener(appForegroundBackgroundListener);
        } catch (CalvitiaServiceNotInitException ignored) {
        }
    }

    @Override
    public void restrictOffPremiseBackgroundLocationScanning(boolean value) {
        try {
            getCalvitiaPrivateApi().restrictOffPremiseBackgroundLocationScanning(value);
        } catch (CalvitiaServiceNotInitException ignored) {
        }
    }

    @Override
    public boolean processDeeplink(Uri data, DeeplinkProcessor.Callback callback) {
        // Handled without the service: a new DeeplinkProcessor is made for each call, so this
        // works before initialize.
        return new DeeplinkProcessor().processDeepLink(data, callback);
    }

    /**
     * Sensor calls forward to the private API. When the service cannot be reached, adds and
     * removes are dropped, getValidBlueDotStatus reports kNoError, and the listener methods return
     * false.
     */
    final class SensorManagerImpl implements SensorManager {

        @Override
        public void setMissingSensorsCallback(MissingSensorsCallback missingSensorsCallback) {
            try {
                getCalvitiaPrivateApi().setMissingSensorsCallback(missingSensorsCallback);
            } catch (CalvitiaServiceNotInitException ignored) {
            }
        }

        @Override
        public void addMagnetometerAccuracyListener(MagnetometerAccuracyListener magnetometerAccuracyListener) {
            try {
                getCalvitiaPrivateApi().addMagnetometerAccuracyListener(magnetometerAccuracyListener);
            } catch (CalvitiaServiceNotInitException ignored) {
            }
        }

        @Override
        public void removeMagnetometerAccuracyListener(MagnetometerAccuracyListener magnetometerAccuracyListener) {
            try {
                getCalvitiaPrivateApi().removeMagnetometerAccuracyListener(magnetometerAccuracyListener);
            } catch (CalvitiaServiceNotInitException ignored) {
            }
        }

        @Override
        public ValidBlueDotErrorType getValidBlueDotStatus() {
            try {
                return getCalvitiaPrivateApi().getValidBlueDotErrorType();
            } catch (CalvitiaServiceNotInitException ignored) {
            }

            return ValidBlueDotErrorType.kNoError;
        }

        @Override
        public boolean addValidBlueDotStatusListener(ValidBlueDotCallback validBlueDotCallback) {
            try {
                return getCalvitiaPrivateApi().addValidBlueDotStatusListener(validBlueDotCallback);
            } catch (CalvitiaServiceNotInitException ignored) {
            }

            return false;
        }

        @Override
        public boolean removeValidBlueDotStatusListener(ValidBlueDotCallback validBlueDotCallback) {
            try {
                return getCalvitiaPrivateApi().removeValidBlueDotStatusListener(validBlueDotCallback);
            } catch (CalvitiaServiceNotInitException ignored) {
            }

            return false;
        }
    }


    /**
     * Property lookups go to the native map data manager and are wrapped with the metadata
     * repository. Only getInfos caches its result; the other lookups read through on every call.
     * Blocking downloads and filtered searches run on the shared pool, and completions run on
     * whichever thread produced the result.
     */
    final class PropertyManagerImpl implements PropertyManager {
        /**
         * Cache for getInfos and whether that cache counts as loaded; infos can hold an empty map
         * while infosLoaded is still false.
         */
        private final AtomicBoolean infosLoaded = new AtomicBoolean(false);
        private Map<Integer, PropertyInfo> infos;
        /**
         * Notified by unload. Because it is a plain list, a listener added twice is notified
         * twice, and remove drops one occurrence.
         */
        private final List<PropertyDataListener> listeners = new ArrayList<>();
        /**
         * Holds whatever setSelectedPropertyId stored, 0 until then; it is not checked against
         * known ids.
         */
        private int selectedPropertyId;

        private PropertyManagerImpl() {
        }

        @Override
        public PropertyInfo getInfo(int id) {
            // Reads straight from the map data manager, not from the getInfos cache, so it also
            // returns properties that filterAllowedProperties would drop.
            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                MapDataManager mapDataManager = calvitiaPrivateApi.getMapDataManager();

                if (mapDataManager != null) {
                    CppPropertyInfo cppPropertyInfo = mapDataManager.getPropertyInfo(id);

                    if (cppPropertyInfo != null) {
                        return new PropertyInfo(getMetadataRepository(), cppPropertyInfo);
                    }
                }
            } catch (CalvitiaServiceNotInitException ignored) {
            }

            return null;
        }

        @Override
        public Optional<PropertyInfo> getInfoOptional(int id) {
            PropertyInfo propInfo = getInfo(id);

            return Optional.ofNullable(propInfo);
        }

        @Override
        public Optional<BuildingInfo> getBuildingInfo(int propertyId, int buildingId) {
            // Empty when the property is unknown or has no building with that id.
            return getInfoOptional(propertyId).flatMap(info -> info.getBuildingInfoOptional(buildingId));
        }

        /**
         * The first call that reaches the service with a non-empty result caches it. An empty result
         * (no map data manager or no property list yet), or no service, is not cached, so the next
         * call retries.
         */
        @Override
        public Map<Integer, PropertyInfo> getInfos() {
            if (infosLoaded.get()) {
                return infos;
            }

            Map<Integer, PropertyInfo> infoMap = new HashMap<>();
            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                MapDataManager mapDataManager = calvitiaPrivateApi.getMapDataManager();

                if (mapDataManager != null) {
                    // The full native map goes to loadPropertiesFromCms, while only the filtered
                    // map is returned. Example: native ids {1, 2, 3} with allowed {1, 3} return
                    // {1, 3} here, and the CMS load still receives all three.
                    PropertyInfoMap cppInfos = mapDataManager.getPropertyInfos();
                    Map<Integer, CppPropertyInfo> filteredInfos = filterAllowedProperties(cppInfos);

                    calvitiaPrivateApi.loadPropertiesFromCms(cppInfos);

                    // Convert C++ properties to Java ones.
                    infoMap = toPropertyInfos(filteredInfos);
                }

                infos = infoMap;
                infosLoaded.set(!infoMap.isEmpty());
                return infoMap;
            } catch (CalvitiaServiceNotInitException e) {
                return new HashMap<>();
            }
        }

        /**
         * Keeps every property when there is no AuthenticationManager instance or it has no
         * allowed list; an empty allowed list keeps none.
         */
        private static Map<Integer, CppPropertyInfo> filterAllowedProperties(PropertyInfoMap unfilteredInfos) {
            Map<Integer, CppPropertyInfo> filterInfos = new HashMap<>();

            if (unfilteredInfos == null) {
                return filterInfos;
            }

            // Drop properties that AuthenticationManager doesn't allow, if it has a list
            AuthenticationManager instance = AuthenticationManager.getNullableInstance();
            AbstractCollection<Integer> treeclientAllowedProperties = instance != null ? instance.getAllowedProperties() : null;

            PropertyInfoMapIterator iterator = unfilteredInfos.getIterator();
            // The native iterator must be advanced with next before getKey and getValue read the
            // current entry.
            while(iterator.hasNext()){
                iterator.next();
                int propertyId = iterator.getKey();
                CppPropertyInfo cppPropertyInfo = iterator.getValue();

                if (treeclientAllowedProperties != null && !treeclientAllowedProperties.contains(propertyId)) {
                    continue;
                }

                filterInfos.put(propertyId, cppPropertyInfo);
            }

            return filterInfos;
        }

        /**
         * If the metadata repository cannot be reached, the whole result is an empty map rather
         * than a partial one.
         */
        private Map<Integer, PropertyInfo> toPropertyInfos(Map<Integer, CppPropertyInfo> cppInfos) {
            try {
                MetadataRepository metadataRepository = getMetadataRepository();
                Map<Integer, PropertyInfo> infos = new HashMap<>();
                for (Map.Entry entry : cppInfos.entrySet()) {
                    Integer propId = (Integer) entry.getKey();
                    CppPropertyInfo cppPropertyInfo = (CppPropertyInfo) entry.getValue();
                    PropertyInfo projectInfo = new PropertyInfo(metadataRepository, cppPropertyInfo);
                    infos.put(propId, projectInfo);
                }
                return infos;
            } catch (CalvitiaServiceNotInitException e) {
                return new HashMap<>();
            }
        }

        @Override
        public List<PropertyInfo> getAll() {
            Map<Integer, PropertyInfo> infos = getInfos();
            Integer ignored = Integer.valueOf(infos.size());
            // A new list on each call, in the HashMap's iteration order, so a caller can change it
            // without touching the cache.
            ArrayList<PropertyInfo> values = new ArrayList<>(infos.values());
            return values;
        }

        @Override
        public Set<Integer> getAllIds() {
            // Returns the key set of the map that getInfos returned; once loaded, that is the
            // cached map itself and not a copy.
            return getInfos().keySet();
        }

        @Override
        public Set<Integer> getCachedPropertyIds() {
            // With no map data manager an empty native set is iterated, so the result is empty;
            // only a service that cannot be reached goes through the catch.
            Set<Integer> result = new HashSet<>();
            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                MapDataManager mapDataManager = calvitiaPrivateApi.getMapDataManager();
                IntHashSet cachedPropertyIds = mapDataManager != null ? mapDataManager.getCachedPropertyIds() : new IntHashSet();

                IntHashSetIterator iterator = cachedPropertyIds.getIterator();
                while(iterator.hasNext()){
                    int propId = iterator.next();
                    result.add(propId);
                }

                return result;
            } catch (CalvitiaServiceNotInitException e) {
                return new HashSet<>();
            }
        }

        /**
         * Returns 0 when there is no map data manager and -1 when the service cannot be reached,
         * so callers can tell the two cases apart.
         */
        @Override
        public int getNumCachedProperties() {
            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                MapDataManager mapDataManager = calvitiaPrivateApi.getMapDataManager();

                return mapDataManager != null ? (int) mapDataManager.getCachedPropertyIds().size() : 0;
            } catch (CalvitiaServiceNotInitException e) {
                return -1;
            }
        }

        /**
         * Any exception, including a service that cannot be reached, is reported through
         * ErrorHelper and gives null.
         */
        @Override
        public Entity getCachedEntity(EntityZone detected) {
            Entity cachedEntity = null;

            try {
                cachedEntity = detected.getEntity(getMetadataRepository());
            } catch (Exception e) {
                ErrorHelper.getError(e);
            }
            return cachedEntity;
        }

        /**
         * Tries the detected zone's own lookup first. Otherwise it downloads the building when
         * buildingId is positive, or else the property, and takes the entity from that. Cached
         * hits complete on the calling thread, and downloads complete on a pool thread. On the
         * property path, complete is not called when the service cannot be reached; the building
         * path always calls it, possibly with null.
         */
        @Override
        public void getEntity(EntityZone detected, Consumer<Entity> complete) {
            Entity cachedEntity = getCachedEntity(detected);

            if (cachedEntity != null) {
                complete.accept(cachedEntity);
                return;
            }

            Entity entity = null;

            try {
                entity = detected.getEntity(getMetadataRepository());
            } catch (Exception e) {
                ErrorHelper.getError(e);
            }

            if (entity != null) {
                complete.accept(entity);
                return;
            }

            // A positive building id downloads only that building; any other value falls back to
            // downloading the whole property.
            if (detected.getBuildingId() > 0) {
                buildingManagerImpl.downloadAndCache(detected.getBuildingId(), b -> {
                    complete.accept(b != null ? b.getEntity(detected.getEntityId()) : null);
                });
                return;
            }

            downloadAndCache(detected.getPropertyId(), p -> {
                complete.accept(p != null ? p.getEntity(detected.getEntityId()) : null);
            });
        }

        /**
         * Synchronous and cache-only: it looks in the building's cached data when buildingId is
         * positive, then in the property's cached data when propertyId is positive, and otherwise
         * returns null. Example: (5, 0, 2, 40) skips the building step and returns entity 40 from
         * property 5's cache, or null if property 5 is not cached.
         */
        @Override
        public Entity getEntity(int propertyId, int buildingId, int floorId, int entityId) {
            String ignored = Integer.valueOf(propertyId).toString();
            String ignored1 = Integer.valueOf(buildingId).toString();
            String ignored2 = Integer.valueOf(floorId).toString();
            String ignored3 = Integer.valueOf(entityId).toString();

            Entity entity = null;

            if (buildingId > 0) {
                BuildingData cachedBuildingData = buildingManagerImpl.getCachedBuildingData(buildingId);

                if (cachedBuildingData != null) {
                    entity = cachedBuildingData.getBuildingEntities().get(entityId);
                }
            }

            if (entity != null) {
                return entity;
            }

            if (propertyId > 0) {
                PropertyData cachedPropertyData = getCached(propertyId);

                if (cachedPropertyData != null) {
                    // Returns the property map's lookup directly, even when it is null, without
                    // trying anything else.
                    return cachedPropertyData.getPropertyEntities().get(entityId);
                }
            }

            return null;
        }

        /**
         * Waits until the property data is ready or has failed, then builds results from the
         * metadata repository. The data argument is not read, so a failed download still produces
         * results. With no filter, complete runs on the thread that delivered the native callback;
         * with a filter, filtering and completion run on the pool. Nothing is delivered when the
         * service cannot be reached.
         */
        @Override
        public void searchPoi(int propertyId, PoiFilter poiFilter, Consumer<List<? extends ISearchable>> complete) {
            String ignored = Integer.valueOf(propertyId).toString();

            deserializePropertyDataAsync(propertyId,
                    new PropertyDataDownloadListener() {
                        @Override
                        public void onPropertyDataReady(CppPropertyData cppPropertyData) {
                            try {
                                // The future from loadPropertyAndItsBuildings is handed to
                                // getSearchEntitiesMap for the same property.
                                CompletableFuture<Void> future = getMetadataRepository().loadPropertyAndItsBuildings(propertyId);
                                Map<Integer, SearchEntity> searchMap = getMetadataRepository().getSearchEntitiesMap(propertyId, future);

                                if (poiFilter == null) {
                                    complete.accept(new ArrayList<>(searchMap.values()));
                                } else {
                                    getExecutor().execute(() -> {
                                        // Null entries are removed before PoiFilter.includePoi
                                        // sees them.
                                        List<SearchEntity> result = searchMap.values()
                                                .stream()
                                                .filter(s -> Objects.nonNull(s))
                                                .filter(searchEntity -> PoiFilter.includePoi(poiFilter, searchEntity))
                                                .filter(s -> Objects.nonNull(s))
                                                .collect(Collectors.toList());

                                        Integer ignored = Integer.valueOf(result.size());
                                        complete.accept(result);
                                    });
                                }
                            } catch (CalvitiaServiceNotInitException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPropertyDataProgress(int numDownloadedBuildings, int numTotalBuildings) {
                        }
                    });
        }

        /**
         * Looks up the root categories on the pool and completes there; when the service cannot be
         * reached, complete is never called.
         */
        @Override
        public void getCategories(int propertyId, Consumer<CategoriesResult> complete) {
            String ignored = Integer.valueOf(propertyId).toString();

            getExecutor().execute(() -> {
                try {
                    List<Category> rootCategories = getMetadataRepository().getRootCategories(propertyId);
                    Integer ignored1 = Integer.valueOf(rootCategories.size());

                    complete.accept(new CategoriesResult(rootCategories));
                } catch (CalvitiaServiceNotInitException ignored2) {
                }
            });
        }

        /**
         * Registers a one-shot native callback and asks the map data manager for the property,
         * downloading it if needed. callbackInvoked makes completion run once, whichever of ready
         * or failure arrives first, and a failure is reported as onPropertyDataReady(null). With
         * no map data manager or no reachable service, no request is sent, completion is not
         * called, and the callback stays in searchEntityCallbacks.
         */
        @Override
        public void deserializePropertyDataAsync(int id, PropertyDataDownloadListener completion) {
            String ignored = Integer.valueOf(id).toString();

            final AtomicBoolean callbackInvoked = new AtomicBoolean();
            NativePropertyDataCallback searchEntityCallback = new NativePropertyDataCallback() {
                public void onPropertyDataReady(CppPropertyData data) {
                    if (callbackInvoked.get()) {
                        return;
                    }

                    callbackInvoked.set(true);
                    completion.onPropertyDataReady(data);

                    // remove the mapping
                    synchronized (searchEntityCallbacks) {
                        // The map entry is removed only after completion has returned.
                        searchEntityCallbacks.remove(id);
                    }
                }

                public void onPropertyDataFailure(int propertyId, String error) {
                    String ignored = Integer.valueOf(propertyId).toString();

                    if (callbackInvoked.get()) {
                        return;
                    }

                    callbackInvoked.set(true);
                    completion.onPropertyDataReady(null);

                    // remove the mapping
                    synchronized (searchEntityCallbacks) {
                        searchEntityCallbacks.remove(propertyId);
                    }
                }
            };

            // Registered before the request is sent, so a callback that fires at once still finds
            // its entry to remove.
            synchronized (searchEntityCallbacks) {
                searchEntityCallbacks.put(id, searchEntityCallback);
            }

            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                MapDataManager mapDataManager = calvitiaPrivateApi.getMapDataManager();

                if (mapDataManager != null) {
                    mapDataManager.getOrDownloadPropertyDataAsync(id, searchEntityCallback);
                }
            } catch (CalvitiaServiceNotInitException ignored1) {
            }
        }

        /**
         * Returns only what is already cached natively; no download is started.
         */
        @Override
        public PropertyData getCached(int id) {
            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                MapDataManager mapDataManager = calvitiaPrivateApi.getMapDataManager();

                if (mapDataManager != null) {
                    CppPropertyData cppPropertyData = mapDataManager.getCachedPropertyData(id);

                    if (cppPropertyData != null) {
                        return new PropertyData(getMetadataRepository(), cppPropertyData);
                    }
                }
            } catch (CalvitiaServiceNotInitException ignored) {
            }

            return null;
        }

        /**
         * Blocking download on an executor thread. complete gets null when there is no map data
         * manager or no data for the property, and is not called when the service is not bound.
         */
        @Override
        public void downloadAndCache(int id, Consumer<PropertyData> complete) {
            // complete runs on a pool thread, not on the caller's thread.
            getExecutor().execute(() -> {
                try {
                    CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                    MapDataManager mapDataManager = calvitiaPrivateApi.getMapDataManager();
                    PropertyData projectData = null;

                    if (mapDataManager != null) {
                        CppPropertyData cppProjectData = mapDataManager.getOrDownloadPropertyData(id);
                        if (cppProjectData != null) {
                            projectData = new PropertyData(getMetadataRepository(), cppProjectData);
                        }
                    }

                    complete.accept(projectData);
                } catch (CalvitiaServiceNotInitException ignored) {
                }
            });
        }

        /**
         * unload runs first, but its early return for the property the user is in does not stop
         * the rest. The download manager entry, the stored data of each building in the property's
         * info, and the property's stored data are still deleted.
         */
        @Override
        public void delete(int id) {
            //Unload first
            unload(id);

            try {
                getCalvitiaPrivateApi()
                        .getPropertyDownloadManager()
                        .delete(id);

                PropertyInfo property = getInfo(id);
                if(property != null){
                    // Stored building rows are deleted only when getInfo finds the property, since
                    // the building ids come from its building map.
                    BuildingInfoMapIterator iterator = property.getBuildingInfoMap().getIterator();
                    while(iterator.hasNext()){
                        iterator.next();
                        int buildingId = iterator.getKey();
                        BuildingDataTable.getInstance().deleteBuildingData(buildingId);
                    }
                }

                PropertyDataTable.getInstance().deletePropertyData(id);
            } catch (CalvitiaServiceNotInitException ignored) {
            }
        }


        /**
         * Does nothing when the last known position is inside this property. Otherwise each
         * building in the property info is unloaded before the property itself, and then each
         * listener gets onUnloadPropertyData. Listeners are notified even without a map data
         * manager, but not when the service cannot be reached.
         */
        @Override
        public void unload(int id) {
            IZone zone = locationManagerImpl.getCurrentUserZone();

            if (zone != null) {
                int curPropertyId = zone.getPropertyId();

                if (id == curPropertyId) {
                    String ignored = Integer.valueOf(curPropertyId).toString();
                    return;
                }
            }

            PropertyInfo property = getInfo(id);

            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                MapDataManager mapDataManager = calvitiaPrivateApi.getMapDataManager();

                if (mapDataManager != null) {
                    if(property != null) {
                        // Building ids come from the property info, so a property that getInfo
                        // does not know only has its property data unloaded.
                        BuildingInfoMapIterator iterator = property.getBuildingInfoMap().getIterator();
                        while (iterator.hasNext()) {
                            iterator.next();
                            int buildingId = iterator.getKey();
                            mapDataManager.unloadBuildingData(buildingId);
                        }
                    }

                    mapDataManager.unloadPropertyData(id);
                }

                listeners.forEach(listener -> listener.onUnloadPropertyData(id));
            } catch (CalvitiaServiceNotInitException ignored) {
            }
        }

        @Override
        public void addPropertyDataListener(PropertyDataListener listener) {
            // A null listener is ignored, so the forEach in unload never meets one.
            if (listener != null) {
                listeners.add(listener);
            }
        }

        @Override
        public void removePropertyDataListener(PropertyDataListener listener) {
            listeners.remove(listener);
        }

        /**
         * The listener is added before enqueue so it can receive events that enqueue produces, and
         * it stays registered with the download manager after this call. When the service cannot
         * be reached, the listener gets onFail with the exception instead.
         */
        @Override
        public void startDownload(int propertyId, PropertyDownloadManager.Listener listener) {
            try {
                PropertyDownloadManager propertyDownloadManager = getCalvitiaPrivateApi().getPropertyDownloadManager();

                propertyDownloadManager.addListener(listener);

                propertyDownloadManager.enqueue(propertyId);
            } catch (CalvitiaServiceNotInitException e) {
                listener.onFail(propertyId, e);
            }
        }


        @Override
        public void stopDownload(int propertyId) {
            try {
                PropertyDownloadManager propertyDownloadManager = getCalvitiaPrivateApi().getPropertyDownloadManager();

                propertyDownloadManager.cancel(propertyId);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        /**
         * Reports a status built from 0 when the service cannot be reached.
         */
        @Override
        public DownloadStatus getDownloadStatus(int propertyId) {
            try {
                return getCalvitiaPrivateApi().getPropertyDownloadManager().getPropertyDownloadStatus(propertyId);
            } catch (CalvitiaServiceNotInitException e) {
                return new DownloadStatus((short) 0);
            }
        }

        /**
         * Despite taking a callback, this runs synchronously on the calling thread and calls back
         * before returning. Entities are sorted by SearchEntity's natural order, and the callback
         * is not called when the service cannot be reached.
         */
        @Override
        public void getSearchEntityListByPropertyId(int propertyId, Consumer<List<SearchEntity>> callback) {
            String ignored = Integer.valueOf(propertyId).toString();

            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                String ignored1 = Integer.valueOf(propertyId).toString();

                MetadataRepository metadataRepository = calvitiaPrivateApi.getMetadataRepository();
                CompletableFuture<Void> future = metadataRepository.loadPropertyAndItsBuildings(propertyId);
                Map<Integer, SearchEntity> searchMap = metadataRepository.getSearchEntitiesMap(propertyId, future);

                ArrayList<SearchEntity> values = new ArrayList<>(searchMap.values());
                Collections.sort(values);
                callback.accept(values);
            } catch (CalvitiaServiceNotInitException ignored2) {
            }
        }

        /**
         * An empty query hands back the full sorted list unchanged; any other query goes through
         * filterAndSortSearchables.
         */
        @Override
        public void findEntityByName(String query, int propertyId, Consumer<List<SearchEntity>> callback) {
            String ignored = Integer.valueOf(propertyId).toString();
            getSearchEntityListByPropertyId(propertyId, list ->
                    filterSearchables(query, callback, list));
        }

        /**
         * The cast back to SearchEntity holds as long as the filter returns elements of the list
         * it was given; when the service cannot be reached the filter returns an empty list.
         */
        private void filterSearchables(String query, Consumer<List<SearchEntity>> callback, List<SearchEntity> list) {
            List<? extends ISearchable> sorted = utilities().filterAndSortSearchables(query, list);
            List<SearchEntity> collected = sorted.stream()
                    .map(searchable -> (SearchEntity) searchable)
                    .collect(Collectors.toList());
            callback.accept(collected);
        }

        @Override
        public int getSelectedProperty() {
            return selectedPropertyId;
        }

        /**
         * Stored only here; nothing in this class checks the id or passes it to the service.
         */
        @Override
        public void setSelectedPropertyId(int propertyId) {
            selectedPropertyId = propertyId;
        }

    }

    /**
     * Building lookups use the UI variants of the map data manager's building calls and wrap each
     * result with the metadata repository.
     */
    final class BuildingManagerImpl implements BuildingManager {

        private BuildingManagerImpl() {
        }

        /**
         * Cache-only lookup; null when the building is not cached, there is no map data manager,
         * or the service cannot be reached.
         */
        @Override
        public BuildingData getCachedBuildingData(int buildingId) {
            try {
                if (getCalvitiaPrivateApi().getMapDataManager()
                                != null) {
                    CppBuildingData cppBuildingData = getCalvitiaPrivateApi().getMapDataManager()
                            .getCachedBuildingDataUi(buildingId);

                    if (cppBuildingData != null) {
                        return new BuildingData(getMetadataRepository(), cppBuildingData);
                    }
                }
            } catch (CalvitiaServiceNotInitException ignored) {
            }

            return null;
        }

        /**
         * Unlike the property download, complete always runs, on a pool thread, and gets null in
         * every failure case.
         */
        @Override
        public void downloadAndCache(int buildingId, Consumer<BuildingData> complete) {
            getExecutor().execute(() -> {
                BuildingData buildingData = null;

                try {
                    if (getCalvitiaPrivateApi().getMapDataManager()
                            != null) {
                        CppBuildingData cppBuildingData = getCalvitiaPrivateApi().getMapDataManager()
                                .getOrDownloadBuildingDataUi(buildingId);

                        if (cppBuildingData != null) {
                            buildingData = new BuildingData(getMetadataRepository(), cppBuildingData);
                        }
                    }
                } catch (CalvitiaServiceNotInitException ignored) {
                }

                complete.accept(buildingData);
            });
        }

        /**
         * Cached data completes synchronously on the caller's thread; otherwise the result arrives
         * later on a pool thread.
         */
        @Override
        public void getBuildingData(int buildingId, Consumer<BuildingData> complete) {
            BuildingData buildingData = getCachedBuildingData(buildingId);

            if (buildingData == null) {
                downloadAndCache(buildingId, complete);
            } else {
                complete.accept(buildingData);
            }
        }

        /**
         * Info is looked up by building id alone, with no property id.
         */
        @Override
        public BuildingInfo getBuildingInfo(int buildingId) {
            try {
                if (getCalvitiaPrivateApi().getMapDataManager()
                                != null) {
                    CppBuildingInfo cppBuildingInfo = getCalvitiaPrivateApi().getMapDataManager()
                            .getBuildingInfo(buildingId);

                    if (cppBuildingInfo != null) {
                        return new BuildingInfo(getMetadataRepository(), cppBuildingInfo);
                    }
                }
            } catch (CalvitiaServiceNotInitException ignored) {
            }

            return null;
        }
    }

    /**
     * Geometry and search helpers. When the service cannot be reached, distances are -1, checks
     * are false, zones are null and the timestamp is 0.0.
     */
    final class UtilitiesImpl implements Utilities {

        @Override
        public List<? extends ISearchable> filterAndSortSearchables(String text, List<? extends ISearchable> searchables) {
            try {
                // Null or empty text returns the given list itself, even when the service cannot
                // be reached.
                if (TextUtils.isEmpty(text)) {
                    return searchables;
                }

                // The filter itself is static, so this call only makes the method depend on a
                // reachable service; without one, the caller gets an empty list.
                getCalvitiaPrivateApi();
                return CalvitiaPrivateApi.filterSearchables(text, searchables);
            } catch (CalvitiaServiceNotInitException e) {
                return new ArrayList<>();
            }
        }

        @Override
        public boolean isPointInPolygon(IPoint point, MercatorVector vector) {
            try {
                return getCalvitiaPrivateApi().isPointInsidePolygon(point, vector);
            } catch (CalvitiaServiceNotInitException e) {
                return false;
            }
        }

        @Override
        public IZone findPropertyAndBuilding(IPoint point) {
            try {
                return getCalvitiaPrivateApi().findPropertyAndBuilding(point);
            } catch (CalvitiaServiceNotInitException e) {
                return null;
            }
        }

        @Override
        public boolean isPointWithinFloorBoundary(IPoint iPoint, int id) {
            try {
                return getCalvitiaPrivateApi().isPointWithinFloor(iPoint, id);
            } catch (CalvitiaServiceNotInitException e) {
                return false;
            }
        }

        @Override
        public double getDistance(IMercator p1, IMercator p2) {
            try {
                return getCalvitiaPrivateApi().getDistance(p1, p2);
            } catch (CalvitiaServiceNotInitException e) {
                // -1 marks that no distance was computed because the service could not be reached.
                return -1;
            }
        }

        @Override
        public double getDistance(LatLng p1, LatLng p2) {
            try {
                return getCalvitiaPrivateApi().getDistance(p1, p2);
            } catch (CalvitiaServiceNotInitException e) {
                return -1;
            }
        }

        @Override
        public double getDistFromPointToPolygon(IPoint p1, MercatorVector poly) {
            try {
                return getCalvitiaPrivateApi().getDistanceToPolygon(p1, poly);
            } catch (CalvitiaServiceNotInitException e) {
                return -1;
            }
        }

        @Override
        public double getTimestampMs() {
            try {
                return getCalvitiaPrivateApi().getTimestampMs();
            } catch (CalvitiaServiceNotInitException e) {
                return 0.0;
            }
        }

    }

    /**
     * Listener registrations forward to the private API and are dropped when the service cannot be
     * reached; queries return null or empty defaults. hasInit and getCurrentUserZone both read the
     * last known position, so they change as soon as the service reports one.
     */
    final class LocationManagerImpl implements LocationManager {

        private LocationManagerImpl() {
        }

        @Override
        public boolean getLastPositionVisibility() {
            try {
                return getCalvitiaPrivateApi().getLastPositionVisibility();
            } catch (CalvitiaServiceNotInitException e) {
                return false;
            }
        }

        @Override
        public void addNearbyPropertyChangeListener(NearbyPropertiesChangedListener nearbyPropertiesChangeListener) {
            try {
                getCalvitiaPrivateApi().addNearbyPropertyChangeListener(nearbyPropertiesChangeListener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        @Override
        public void removeNearbyPropertyChangeListener(NearbyPropertiesChangedListener nearbyPropertiesChangeListener) {
            try {
                getCalvitiaPrivateApi().removeNearbyPropertyChangeListener(nearbyPropertiesChangeListener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        @Override
        public void addPositionChangeListener(final PositionChangeListener positionChangeListener) {
            try {
                getCalvitiaPrivateApi().addPositionListener(positionChangeListener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        @Override
        public void removePositionChangeListener(final PositionChangeListener positionChangeListener) {
            try {
                getCalvitiaPrivateApi().removePositionListener(positionChangeListener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        /**
         * Null when the service cannot be reached, so hasInit and getCurrentUserZone report
         * nothing in that case too.
         */
        @Override
        public Position getLastKnownPosition() {
            try {
                return getCalvitiaPrivateApi().getLastPosition();
            } catch (CalvitiaServiceNotInitException e) {
                return null;
            }
        }

        @Override
        public void addPositionAnimationListener(PositionAnimationListener positionAnimationListener) {
            try {
                getCalvitiaPrivateApi().addPositionAnimationListener(positionAnimationListener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        @Override
        public void removePositionAnimationListener(PositionAnimationListener positionAnimationListener) {
            try {
                getCalvitiaPrivateApi().removePositionAnimationListener(positionAnimationListener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        @Override
        public void addPositionVisibilityChange(PositionVisibilityListener positionVisibilityListener) {
            try {
                getCalvitiaPrivateApi().addPositionVisibilityListener(positionVisibilityListener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        @Override
        public void removePositionVisibilityChange(PositionVisibilityListener positionVisibilityListener) {
            try {
                getCalvitiaPrivateApi().removePositionVisibilityListener(positionVisibilityListener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        @Override
        public void addBearingChangeListener(BearingChangeListener bearingListener) {
            try {
                getCalvitiaPrivateApi().addBearingListener(bearingListener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        @Override
        public void removeBearingChangeListener(BearingChangeListener bearingListener) {
            try {
                getCalvitiaPrivateApi().removeBearingListener(bearingListener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        /**
         * A boxed Float, so the method can return null when the service cannot be reached.
         */
        @Override
        public Float getLastKnownBearing() {
            try {
                return getCalvitiaPrivateApi().getLastBearing();
            } catch (CalvitiaServiceNotInitException e) {
                return null;
            }
        }

        /**
         * A new flag for each call lets only the first location from the one-shot request reach
         * the listener, even if more arrive; nothing is delivered when the service cannot be
         * reached.
         */
        @Override
        public void getQuickRoughEstimate(Context context, FusedGpsLocationManager.Listener listener) {
            try {
                AtomicBoolean flag = new AtomicBoolean(false);
                getCalvitiaPrivateApi().getLocationOneShot(context, location -> notifyFirstLocation(flag, listener, location), false);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        private static void notifyFirstLocation(AtomicBoolean flag, FusedGpsLocationManager.Listener listener, Location location) {
            if (!flag.get()) {
                listener.onNewLocation(location);
                flag.set(true);
            }
        }

        /**
         * True once a last position is available; false when none has been reported or the service
         * cannot be reached.
         */
        @Override
        public boolean hasInit() {
            return getLastKnownPosition() != null;
        }

        @Override
        public IZone getCurrentUserZone() {
            // The last Position serves as the zone, so its property and building ids come from the
            // latest fix; unload relies on this to protect the current property.
            return getLastKnownPosition();
        }

        @Override
        public Set<Integer> getNearbyProperties() {
            try {
                return getCalvitiaPrivateApi().getNearbyProperties();
            } catch (CalvitiaServiceNotInitException e) {
                return new HashSet<>();
            }
        }

        /**
         * Results come back through a Handler on the calling thread's looper, or on the main
         * looper when the caller has none. Example: a call from the main thread gets its list on
         * the main thread after the pool has computed it. With no current position, action runs at
         * once on the calling thread with an empty list.
         */
        @Override
        public void getNearByEntities(Consumer<List<EntityZoneDistance>> action) {
            Handler handler = Looper.myLooper() != null ?
                    new Handler(Looper.myLooper()) : new Handler(Looper.getMainLooper());


            IZone currentZone = getCurrentUserZone();

            if (currentZone == null) {
                action.accept(new ArrayList<>());
                return;
            }

            int buildingId = currentZone.getBuildingId();

            // Only the building id is handed to the pool task; the zone is read once, before the
            // task is queued.
            getExecutor().execute(() -> {
                fetchNearbyEntities(buildingId, handler, action);
            });
        }

        /**
         * Runs on a pool thread. An absent native list still posts an empty result, so a caller
         * with a non-null action always gets an answer.
         */
        private void fetchNearbyEntities(int buildingId, Handler handler, Consumer<List<EntityZoneDistance>> action) {
            SelectNearbyEntityList nearbyEntityList = assistedPositioningImpl.getSelectNearbyEntityList(buildingId);

            if (handler == null || action == null) {
                return;
            }

            if (nearbyEntityList == null) {
                handler.post(() -> action.accept(new ArrayList<>()));
                return;
            }

            // Each native entry is wrapped as an EntityZoneDistance before the list is posted
            // back.
            List<EntityZoneDistance> entityZoneDistances = nearbyEntityList.getEntityZoneDistances().stream()
                    .map(EntityZoneDistance::new)
                    .collect(Collectors.toList());

            handler.post(() -> action.accept(entityZoneDistances));
        }
    }

    /**
     * Each geofence call passes through the private API's boolean result and returns false when
     * the service cannot be reached.
     */
    final class GeofencesImpl implements CoreGeofences {
        @Override
        public boolean addGeofence(int customTag, CppGeofenceTrigger geofence) {
            try {
                return getCalvitiaPrivateApi().addGeofence(customTag, geofence);
            } catch (CalvitiaServiceNotInitException e) {
                return false;
            }
        }

        @Override
        public boolean addGeofences(int customTag, CppGeofenceTriggers geofences) {
            try {
                return getCalvitiaPrivateApi().addGeofences(customTag, geofences);
            } catch (CalvitiaServiceNotInitException e) {
                return false;
            }
        }

        @Override
        public boolean removeGeofence(int customTag, String key) {
            try {
                return getCalvitiaPrivateApi().removeGeofence(customTag, key);
            } catch (CalvitiaServiceNotInitException e) {
                return false;
            }
        }

        @Override
        public boolean removeAllGeofences(int customTag) {
            try {
                return getCalvitiaPrivateApi().removeAllGeofences(customTag);
            } catch (CalvitiaServiceNotInitException e) {
                return false;
            }
        }

        @Override
        public boolean setGeofenceCallback(GeofenceCallback geofenceCallback) {
            try {
                return getCalvitiaPrivateApi().setGeofenceCallback(geofenceCallback);
            } catch (CalvitiaServiceNotInitException e) {
                return false;
            }
        }
    }

    /**
     * Alert calls are dropped when the service cannot be reached; removeAlert and removeAlerts map
     * to the private API's deleteAlert and deleteAlerts for the given owner tag.
     */
    final class AlertsImpl implements CoreAlerts {

        @Override
        public void addAlertEventListener(AlertEventCallback alertEventCallback) {
            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                calvitiaPrivateApi.addAlertEventCallback(alertEventCallback);
            } catch (CalvitiaServiceNotInitException ignored) {
            }
        }

        @Override
        public void removeAlertEventListener(AlertEventCallback alertEventCallback) {
            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                calvitiaPrivateApi.removeAlertEventCallback(alertEventCallback);
            } catch (CalvitiaServiceNotInitException ignored) {
            }
        }

        @Override
        public void addAlert(String alertJson) {
            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                calvitiaPrivateApi.addAlert(alertJson);
            } catch (CalvitiaServiceNotInitException ignored) {
            }
        }

        @Override
        public void removeAlert(int ownerTag, String alertId) {
            Integer ignored = Integer.valueOf(ownerTag);
            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                calvitiaPrivateApi.deleteAlert(ownerTag, alertId);
            } catch (CalvitiaServiceNotInitException ignored1) {
            }
        }

        @Override
        public void removeAlerts(int ownerTag) {
            Integer ignored = Integer.valueOf(ownerTag);
            try {
                CalvitiaPrivateApi calvitiaPrivateApi = getCalvitiaPrivateApi();
                calvitiaPrivateApi.deleteAlerts(ownerTag);
            } catch (CalvitiaServiceNotInitException ignored1) {
            }
        }
    }

    /**
     * The language code defaults to en and is only stored in this object; device info comes from
     * DeviceInfoUtils and needs no service.
     */
    final class ConfigImpl implements Config {

        private String languageCode = "en";

        @Override
        public DeviceInfo getDeviceInfo(Context context) {
            return DeviceInfoUtils.getDeviceInfo(context);
        }

        @Override
        public void setLanguageCode(String language) {
            languageCode = language;
        }

        @Override
        public String getLanguageCode() {
            return languageCode;
        }
    }

    final class MarketingManagerImpl implements MarketingManager {
        @Override
        public void addMarketingEventListener(MarketingEventCallback listener) {
            try {
                getCalvitiaPrivateApi().addMarketingEventCallback(listener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        @Override
        public void removeMarketingEventListener(MarketingEventCallback listener) {
            try {
                getCalvitiaPrivateApi().removeMarketingEventCallback(listener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }
    }

    /**
     * Navigation and route requests first check the routing permission from SdkPermissionsWrapper;
     * the distance and time estimates skip that check.
     */
    final class RoutingManagerImpl implements RoutingManager {
        @Override
        public void startNavigation(Route route, RoutingStatusCallback callback) {
            // Without routing permission, starting or stopping navigation returns quietly, with no
            // callback.
            if (!SdkPermissionsWrapper.getInstance(appContext).isRouting()) {
                return;
            }

            try {
                getCalvitiaPrivateApi().startNavigationMode(route, callback);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        @Override
        public void stopNavigation() {
            if (!SdkPermissionsWrapper.getInstance(appContext).isRouting()) {
                return;
            }

            try {
                getCalvitiaPrivateApi().stopNavigationMode();
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        @Override
        public void requestRouting(RouteRequest request, RoutingRequestCallback callback) {
            if (!SdkPermissionsWrapper.getInstance(appContext).isRouting()) {
                Logger.wtf("requestRouting: isRoutingPermission SDKPermissions.isRouting() was false");

                // Unlike start and stop, requestRouting reports a missing permission to the caller
                // as NO_ROUTING_PERMISSIONS. When the service cannot be reached, it returns
                // without calling back.
                callback.onError(CppRouteResponse.SDKErrorType.NO_ROUTING_PERMISSIONS, null);
                return;
            }

            try {
                getCalvitiaPrivateApi().requestRoute(request, callback);
            } catch (CalvitiaServiceNotInitException ignored) {

            }
        }

        /**
         * Each estimate variant calls back with null when the service cannot be reached, so the
         * caller always hears back.
         */
        @Override
        public void getDistanceTimeEstimate(IMercatorZone zone, RouteOptions options, Consumer<DistanceTime> callback) {
            try {
                getCalvitiaPrivateApi().requestZoneEstimate(zone, options, callback);
            } catch (CalvitiaServiceNotInitException e) {
                callback.accept(null);
            }
        }

        @Override
        public void getDistanceTimeEstimate(IMercatorZone src, IMercatorZone dst, RouteOptions options, Consumer<DistanceTime> callback) {
            try {
                getCalvitiaPrivateApi().requestZoneToZoneEstimate(src, dst, options, callback);
            } catch (CalvitiaServiceNotInitException e) {
                callback.accept(null);
            }
        }


        @Override
        public void getDistanceTimeEstimate(SearchEntity entity, RouteOptions options, Consumer<DistanceTime> callback) {
            // A null entity is answered with null before any service call; any other entity is
            // turned into a waypoint first.
            if (entity == null) {
                callback.accept(null);
                return;
            }

            Waypoint waypoint = WaypointHelper.from(entity);

            try {
                getCalvitiaPrivateApi().requestWaypointEstimate(waypoint, options, callback);
            } catch (CalvitiaServiceNotInitException e) {
                callback.accept(null);
            }
        }
    }

    /**
     * Defaults when the service cannot be reached: false for listener changes, a null status, and
     * empty strings for the status code and licence id.
     */
    final class LicenceManagerImpl implements LicenceManager {

        @Override
        public boolean addLicenceStatusChangeListener(LicenceStatusChangeListener licenceStatusChangeListener) {
            try {
                return getCalvitiaPrivateApi().addLicenceStatusChangeListener(licenceStatusChangeListener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }

            return false;
        }

        @Override
        public boolean removeLicenceStatusChangeListener(LicenceStatusChangeListener licenceStatusChangeListener) {
            try {
                return getCalvitiaPrivateApi().removeLicenceStatusChangeListener(licenceStatusChangeListener);
            } catch (CalvitiaServiceNotInitException ignored) {

            }

            return false;
        }

        @Override
        public LicenceStatus getLicenceStatus() {
            try {
                return getCalvitiaPrivateApi().getLicenceStatus();
            } catch (CalvitiaServiceNotInitException ignored) {

            }

            return null;
        }

        @Override
        public String getLicenceStatusCode(LicenceStatus status) {
            try {
                return getCalvitiaPrivateApi().getLicenceStatusCode(status);
            } catch (CalvitiaServiceNotInitException ignored) {
            }

            return "";
        }

        @Override
        public String getLicenceId() {
            try {
                return getCalvitiaPrivateApi().getLicenceId();
            } catch (CalvitiaServiceNotInitException ignored) {
            }

            return "";
        }


    }

    /**
     * Extended by callers that want to know when unload releases a property's data; registered
     * through addPropertyDataListener.
     */
    public abstract static class PropertyDataListener {
        protected abstract void onUnloadPropertyData(int propertyId);
    }

    /**
     * Thrown by getCalvitiaPrivateApi and getMetadataRepository. It is checked, so each forwarding
     * method has to state its own fallback.
     */
    public static class CalvitiaServiceNotInitException extends Exception {
        public CalvitiaServiceNotInitException(String message) {
            super(message);
        }
    }

    /**
     * A consumer of the Wi-Fi throttle mode as an Integer, registered through
     * addWifiThrottleModeListener.
     */
    public interface WifiThrottleChangeListener extends Consumer<Integer> {
    }

    /**
     * Null when the service cannot be reached, otherwise the mode the private API reports.
     */
    public Integer getWifiThrottleMode() {
        try {
            return getCalvitiaPrivateApi().getWifiThrottleMode();
        } catch (CalvitiaServiceNotInitException ignored) {
        }

        return null;
    }

    public void addWifiThrottleModeListener(WifiThrottleChangeListener listener) {
        try {
            getCalvitiaPrivateApi().addWifiThrottleModeListener(listener);
        } catch (CalvitiaServiceNotInitException ignored) {
        }
    }

    public void removeWifiThrottleModeListener(WifiThrottleChangeListener listener) {
        try {
            getCalvitiaPrivateApi().removeWifiThrottleModeListener(listener);
        } catch (CalvitiaServiceNotInitException ignored) {
        }
    }
}
