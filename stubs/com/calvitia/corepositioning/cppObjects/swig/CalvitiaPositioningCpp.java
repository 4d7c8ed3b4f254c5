// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.AlertEventCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.AnalyticsCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.AnalyticsSessionCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.BearingCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.BleAdHocCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.CalibrationCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.CalvitiaInitializationCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.CppInternalStateCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.DatabaseCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.GeofenceCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.InertialSensorCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.LicenceRetrievalCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.LicenceStatusCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.MarketingEventCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.MobileAnalyticsCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.NearbyEntityListCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.NearbyLocationChangeCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.NetworkCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.PositioningCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.TestModuleCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.ValidBlueDotCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.WirelessCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.ZoneChangeConfirmationCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * The engine. initialize() (or initializeSimulator) checks the licence through the project's
 * LicenceRetrievalCallback, retrying every few seconds until the server confirms it, then reads the
 * property list and reports success. Positions come from GPS fixes (placed in the property and
 * building that contain them), from the simulator path, or from the user's assisted-positioning
 * choices. Callbacks run on the engine's own thread.
 */
public class CalvitiaPositioningCpp {
    /** Seconds between licence checks while the licence is not verified. */
    static final long LICENCE_RETRY_SECONDS = 5;
    /** Ground metres from a property within which it counts as nearby. */
    static final double NEARBY_RADIUS_METERS = 1000;
    static final long SIMULATOR_STEP_MS = 1000;
    static final float SIMULATOR_ACCURACY_METERS = 2f;
    static final float USER_SELECTED_ACCURACY_METERS = 5f;
    /** A GPS fix worse than this makes the blue dot unreliable. */
    static final float UNRELIABLE_ACCURACY_METERS = 50f;
    /** A GPS fix in a building worse than this makes the engine ask the user for a nearby entity. */
    static final float ASK_NEARBY_ENTITY_ACCURACY_METERS = 20f;
    static final int NEARBY_ENTITY_COUNT = 10;
    static final int POSITIONS_PER_ANALYTICS_PACKAGE = 30;
    /** Positions this far apart (ground metres) give a bearing. */
    static final double BEARING_MIN_METERS = 3;

    // region callbacks
    private volatile WirelessCallback wirelessCallback;
    private volatile InertialSensorCallback inertialSensorCallback;
    private volatile NetworkCallback networkCallback;
    private volatile DatabaseCallback databaseCallback;
    private volatile PositioningCallback positioningCallback;
    private volatile BearingCallback bearingCallback;
    private volatile NearbyLocationChangeCallback nearbyLocationChangeCallback;
    private volatile BleAdHocCallback bleAdHocCallback;
    private volatile AnalyticsSessionCallback analyticsSessionCallback;
    private volatile MobileAnalyticsCallback mobileAnalyticsCallback;
    private volatile AnalyticsCallback analyticsCallback;
    private volatile CppInternalStateCallback cppInternalStateCallback;
    private volatile CalvitiaInitializationCallback initializationCallback;
    private volatile MarketingEventCallback marketingEventCallback;
    private volatile AlertEventCallback alertEventCallback;
    private volatile LicenceRetrievalCallback licenceRetrievalCallback;
    private volatile LicenceStatusCallback licenceStatusCallback;
    private volatile ZoneChangeConfirmationCallback zoneChangeConfirmationCallback;
    private volatile ValidBlueDotCallback validBlueDotCallback;
    private volatile NearbyEntityListCallback selectNearbyEntityListCallback;
    private volatile GeofenceCallback geofenceCallback;
    private volatile CalibrationCallback calibrationCallback;
    private volatile TestModuleCallback testModuleCallback;
    // endregion

    private final ScheduledExecutorService engineThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "CalvitiaPositioningCpp");
        thread.setDaemon(true);
        return thread;
    });
    private final MapDataManager mapDataManager = new MapDataManager(this);
    private final CppRoutingManager routingManager = new CppRoutingManager(this);
    private final MobileAnalyticsManager mobileAnalyticsManager = new MobileAnalyticsManager(this);
    private final LicenceManager licenceManager = new LicenceManager();

    private volatile boolean destroyed;
    private volatile boolean initializing;
    private volatile boolean initialized;
    private volatile SdkMode sdkMode = SdkMode.SDK_NAVIGATION;
    private volatile ValidBlueDotErrorType validBlueDotErrorType = ValidBlueDotErrorType.kNoError;
    private volatile Position lastPosition;
    private volatile Float lastGpsAccuracy;

    // region device and sensor state (stored as given)
    private final JsonObject device = new JsonObject();
    private final Map<Common.SensorType, Boolean> sensorAvailability = new ConcurrentHashMap<>();
    private final Map<Common.SensorType, Long> sensorSampleCounts = new ConcurrentHashMap<>();
    private volatile String privateFileDirectory;
    private volatile ThrottleMode throttleMode = ThrottleMode.UNKNOWN_THROTTLE;
    private volatile WifiConnectivityState wifiConnectivityState;
    private volatile WifiDataVector lastWifiScan;
    private volatile BleDataVector lastBleScan;
    private volatile long wifiScanCount;
    private volatile long bleScanCount;
    private volatile long bleAdHocPacketCount;
    // endregion

    // region engine-thread state
    private LicenceStatus licenceStatus;
    private LicenceStatus reportedLicenceFailure;
    private MercatorZoneVector simulatorPath;
    private float simulatorSpeedMultiplier = 1f;
    private ScheduledFuture<?> simulatorTask;
    private int simulatorTarget;
    private Mercator simulatorPoint;
    private final Set<Integer> nearbyProperties = new HashSet<>();
    private Boolean positionVisible;
    /** The zone the user chose through assisted positioning; GPS keeps to it until confirmed otherwise. */
    private Zone assistedZone;
    private Zone pendingZoneChange;
    private int askedNearbyEntityBuildingId = -1;
    private final Set<String> insideGeofences = new HashSet<>();
    private final Set<String> firedAlertTriggers = new HashSet<>();
    private String sessionId;
    private long sessionStartMs;
    private final List<Position> unsentPositions = new ArrayList<>();
    // endregion

    /** Geofence tag to geofence id to trigger. */
    private final Map<Integer, Map<String, CppGeofenceTrigger>> geofences = new ConcurrentHashMap<>();
    /** Alert id to alert. */
    private final Map<String, Alert> alerts = new ConcurrentHashMap<>();

    public CalvitiaPositioningCpp() {
    }

    // region lifecycle

    /** Stops the engine's threads; nothing is called back afterwards. */
    public void delete() {
        if (destroyed) {
            return;
        }
        routingManager.stopNavigationMode();
        engineThread.execute(() -> {
            stopSimulator();
            stopRadios();
            endSession();
        });
        destroyed = true;
        engineThread.shutdown();
        mapDataManager.shutdown();
    }

    public boolean isBeingDestroyed() {
        return destroyed;
    }

    /** Starts a new analytics session. */
    public void onForeground() {
        runOnEngineThread(() -> {
            if (initialized && sessionId == null) {
                startSession();
            }
        });
    }

    /** Ends the analytics session, handing out its packages. */
    public void onBackground() {
        runOnEngineThread(this::endSession);
    }

    /** Runs with positions from GPS (and stores the Wi-Fi, BLE and sensor data it is given). */
    public void initialize() {
        sdkMode = SdkMode.SDK_NAVIGATION;
        startInitialization();
    }

    /** Runs with positions walked along the path at 1.2 m/s. */
    public void initializeSimulator(MercatorZoneVector path) {
        initializeSimulator(path, 1f);
    }

    /** Runs with positions walked along the path at 1.2 m/s times the multiplier. */
    public void initializeSimulator(MercatorZoneVector path, float speedMultiplier) {
        sdkMode = SdkMode.SDK_SIMULATOR;
        MercatorZoneVector copy = new MercatorZoneVector(path);
        runOnEngineThread(() -> {
            simulatorPath = copy;
            simulatorSpeedMultiplier = speedMultiplier > 0 ? speedMultiplier : 1f;
        });
        startInitialization();
    }

    private void startInitialization() {
        if (initializing || initialized) {
            return;
        }
        initializing = true;
        runOnEngineThread(this::checkLicenceAndContinue);
    }

    /**
     * The licence flow: the key from the licence file, then the server's verdict on it. Anything
     * but a confirmed key is reported as a licence status and as a LICENCE_NOT_YET_VERIFIED
     * failure (once per status), and the check runs again a few seconds later.
     */
    private void checkLicenceAndContinue() {
        if (destroyed) {
            return;
        }
        if (licenceStatus == null) {
            reportLicenceStatus(LicenceStatus.AWAITING_VERIFICATION);
        }
        LicenceRetrievalCallback retrieval = licenceRetrievalCallback;
        String key = null;
        LicenceStatus status;
        if (retrieval == null) {
            status = LicenceStatus.ERR_INSUFFICIENT_INFO;
        } else {
            try {
                key = retrieval.getLicenceFromFile();
            } catch (RuntimeException e) {
                key = null;
            }
            if (key == null) {
                status = LicenceStatus.ERR_INCORRECT_LICENCE_FILE;
            } else if (key.trim().isEmpty()) {
                status = LicenceStatus.ERR_INSUFFICIENT_INFO;
            } else if (confirmedByServer(retrieval, key)) {
                status = LicenceStatus.VERIFIED;
            } else {
                status = LicenceStatus.ERR_INVALID;
            }
        }
        reportLicenceStatus(status);
        if (status == LicenceStatus.VERIFIED) {
            licenceManager.setLicenceId(key);
            completeInitialization();
            return;
        }
        if (status != reportedLicenceFailure) {
            reportedLicenceFailure = status;
            CalvitiaInitializationCallback callback = initializationCallback;
            if (callback != null) {
                callback.onFailure(Common.SDKErrorType.LICENCE_NOT_YET_VERIFIED, "Licence not verified: " + status.name());
            }
        }
        if (!destroyed) {
            engineThread.schedule(this::checkLicenceAndContinue, LICENCE_RETRY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private static boolean confirmedByServer(LicenceRetrievalCallback retrieval, String key) {
        try {
            return retrieval.getLicenceFromServer(key);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void reportLicenceStatus(LicenceStatus status) {
        if (status == licenceStatus) {
            return;
        }
        licenceStatus = status;
        LicenceStatusCallback callback = licenceStatusCallback;
        if (callback != null) {
            callback.onLicenceStatusChanged(status);
        }
    }

    /**
     * Licence verified: property list, the app version against each property's minimum (an older
     * app fails with FORCE_UPDATE_APP), success, then radios (or the simulator).
     */
    private void completeInitialization() {
        NetworkCallback network = networkCallback;
        boolean downloaded = network != null && network.downloadPropertyList();
        int properties = mapDataManager.loadPropertyInfos();
        initializing = false;
        CalvitiaInitializationCallback callback = initializationCallback;
        if (properties == 0) {
            if (callback != null) {
                callback.onFailure(Common.SDKErrorType.NETWORK_ERROR,
                        downloaded ? "The property list is empty" : "The property list could not be downloaded");
            }
            return;
        }
        String appVersion;
        synchronized (device) {
            appVersion = MapDataJson.getString(device, "appVersion", "");
        }
        for (CppPropertyInfo property : mapDataManager.getPropertyInfos().values()) {
            if (isOlderVersion(appVersion, property.getMinimumAppVersion())) {
                if (callback != null) {
                    callback.onFailure(Common.SDKErrorType.FORCE_UPDATE_APP, "App version " + appVersion
                            + " is older than " + property.getMinimumAppVersion() + ", the oldest one served");
                }
                return;
            }
        }
        initialized = true;
        if (callback != null) {
            callback.onSuccess();
        }
        startSession();
        updateValidBlueDot(true);
        if (sdkMode == SdkMode.SDK_SIMULATOR) {
            startSimulator();
        } else {
            startRadios();
        }
    }

    /** Whether the dotted version is below the minimum; false when either is unknown (""). */
    static boolean isOlderVersion(String version, String minimum) {
        if (version.isEmpty() || minimum.isEmpty()) {
            return false;
        }
        String[] parts = version.split("\\.");
        String[] minimumParts = minimum.split("\\.");
        for (int i = 0; i < Math.max(parts.length, minimumParts.length); i++) {
            int difference = Integer.compare(versionNumber(parts, i), versionNumber(minimumParts, i));
            if (difference != 0) {
                return difference < 0;
            }
        }
        return false;
    }

    /** The leading digits of the part (0 for none or a missing part). */
    private static int versionNumber(String[] parts, int index) {
        String digits = index < parts.length ? parts[index].replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private void startRadios() {
        WirelessCallback wireless = wirelessCallback;
        if (wireless != null) {
            wireless.startListeningGpsCellular();
            wireless.startListeningWifi();
            wireless.startListeningWifiConnectivity();
            wireless.startListeningBle();
        }
        InertialSensorCallback sensors = inertialSensorCallback;
        if (sensors != null) {
            sensors.startListening();
        }
    }

    private void stopRadios() {
        WirelessCallback wireless = wirelessCallback;
        if (wireless != null && initialized && sdkMode == SdkMode.SDK_NAVIGATION) {
            wireless.stopListeningGpsCellular();
            wireless.stopListeningWifi();
            wireless.stopListeningWifiConnectivity();
            wireless.stopListeningBle();
        }
        InertialSensorCallback sensors = inertialSensorCallback;
        if (sensors != null && initialized && sdkMode == SdkMode.SDK_NAVIGATION) {
            sensors.stopListening();
        }
    }

    // endregion

    // region callback setters

    public void setWirelessCallback(WirelessCallback callback) {
        wirelessCallback = callback;
    }

    public void setInertialSensorCallback(InertialSensorCallback callback) {
        inertialSensorCallback = callback;
    }

    public void setNetworkCallback(NetworkCallback callback) {
        networkCallback = callback;
    }

    public void setDatabaseCallback(DatabaseCallback callback) {
        databaseCallback = callback;
    }

    public void setPositioningCallback(PositioningCallback callback) {
        positioningCallback = callback;
    }

    public void setBearingCallback(BearingCallback callback) {
        bearingCallback = callback;
    }

    public void setNearbyLocationChangeCallback(NearbyLocationChangeCallback callback) {
        nearbyLocationChangeCallback = callback;
    }

    public void setBleAdHocCallback(BleAdHocCallback callback) {
        bleAdHocCallback = callback;
    }

    public void setAnalyticsSessionCallback(AnalyticsSessionCallback callback) {
        analyticsSessionCallback = callback;
    }

    public void setMobileAnalyticsCallback(MobileAnalyticsCallback callback) {
        mobileAnalyticsCallback = callback;
    }

    public void setAnalyticsCallback(AnalyticsCallback callback) {
        analyticsCallback = callback;
    }

    public void setCppInternalStateCallback(CppInternalStateCallback callback) {
        cppInternalStateCallback = callback;
    }

    public void setInitializationCallback(CalvitiaInitializationCallback callback) {
        initializationCallback = callback;
    }

    public void setMarketingEventCallback(MarketingEventCallback callback) {
        marketingEventCallback = callback;
    }

    public void setAlertEventCallback(AlertEventCallback callback) {
        alertEventCallback = callback;
    }

    /** The next licence check (within a few seconds while unverified) uses this one. */
    public void setLicenceRetrievalCallback(LicenceRetrievalCallback callback) {
        licenceRetrievalCallback = callback;
    }

    public void setLicenceStatusCallback(LicenceStatusCallback callback) {
        licenceStatusCallback = callback;
    }

    public void setZoneChangeConfirmationCallback(ZoneChangeConfirmationCallback callback) {
        zoneChangeConfirmationCallback = callback;
    }

    public void setValidBlueDotCallback(ValidBlueDotCallback callback) {
        validBlueDotCallback = callback;
    }

    public void setSelectNearbyEntityListCallback(NearbyEntityListCallback callback) {
        selectNearbyEntityListCallback = callback;
    }

    public void setGeofenceCallback(GeofenceCallback callback) {
        geofenceCallback = callback;
    }

    public void setCalibrationCallback(CalibrationCallback callback) {
        calibrationCallback = callback;
    }

    public void setTestModuleCallback(TestModuleCallback callback) {
        testModuleCallback = callback;
    }

    // endregion

    // region device setup (stored and sent with the session package)

    public void setPrivateFileDirectory(String path) {
        privateFileDirectory = path;
    }

    public void setDeviceType(Common.Device deviceType, String userId, int sdkInt) {
        synchronized (device) {
            device.addProperty("deviceType", deviceType.name());
            device.addProperty("userId", userId);
            device.addProperty("osSdkInt", sdkInt);
        }
    }

    public void setHardwareInfo(String manufacturer, String model) {
        synchronized (device) {
            device.addProperty("manufacturer", manufacturer);
            device.addProperty("model", model);
        }
    }

    public void setLoginEmail(String email) {
        synchronized (device) {
            device.addProperty("loginEmail", email);
        }
    }

    public void setMobileAppVersion(String packageName, String version) {
        synchronized (device) {
            device.addProperty("appPackage", packageName);
            device.addProperty("appVersion", version);
        }
    }

    public void setScreenResolution(int widthPixels, int heightPixels, double pixelsPerInch) {
        synchronized (device) {
            device.addProperty("screenWidth", widthPixels);
            device.addProperty("screenHeight", heightPixels);
            device.addProperty("screenPpi", pixelsPerInch);
        }
    }

    public void setServiceProviders(StringVector serviceProviders) {
        JsonArray providers = new JsonArray();
        serviceProviders.forEach(providers::add);
        synchronized (device) {
            device.add("serviceProviders", providers);
        }
    }

    public void setSensorAvailability(Common.SensorType sensorType, boolean isAvailable) {
        sensorAvailability.put(sensorType, isAvailable);
        runOnEngineThread(() -> updateValidBlueDot(false));
    }

    // endregion

    // region sub-objects and state

    public ValidBlueDotErrorType getValidBlueDotErrorType() {
        return validBlueDotErrorType;
    }

    public SdkMode getSdkMode() {
        return sdkMode;
    }

    public CppRoutingManager getRoutingManager() {
        return routingManager;
    }

    public MapDataManager getMapDataManager() {
        return mapDataManager;
    }

    public MobileAnalyticsManager getMobileAnalyticsManager() {
        return mobileAnalyticsManager;
    }

    public LicenceManager getLicenceManager() {
        return licenceManager;
    }

    DatabaseCallback getDatabaseCallback() {
        return databaseCallback;
    }

    NetworkCallback getNetworkCallback() {
        return networkCallback;
    }

    Position getLastPosition() {
        return lastPosition;
    }

    void runOnEngineThread(Runnable task) {
        if (!destroyed) {
            try {
                engineThread.execute(task);
            } catch (RuntimeException ignored) {
                // shut down meanwhile
            }
        }
    }

    // endregion

    // region data input

    public void addSensorData(Common.SensorType sensorType, double eventTimeSecs, FloatVector values, int accuracy) {
        sensorSampleCounts.merge(sensorType, 1L, Long::sum);
    }

    /** A GPS/cellular fix becomes a position in the property and building that contain it. */
    public void addGpsCellularData(LatLng latLng, float accuracy) {
        lastGpsAccuracy = accuracy;
        if (sdkMode == SdkMode.SDK_NAVIGATION) {
            runOnEngineThread(() -> onGpsFix(latLng, accuracy));
        }
    }

    public void addWifiData(WifiDataVector scan) {
        lastWifiScan = new WifiDataVector(scan);
        wifiScanCount++;
    }

    public void updateThrottleStatus(ThrottleMode mode) {
        throttleMode = mode;
    }

    public void onWifiConnectivityUpdate(WifiConnectivityState state) {
        wifiConnectivityState = state;
    }

    public void addBleData(BleDataVector scan) {
        lastBleScan = new BleDataVector(scan);
        bleScanCount++;
    }

    public void onBleAdHocDataReady(BleAdHocProp bleAdHocProp, byte[] payload) {
        bleAdHocPacketCount++;
    }

    // endregion

    // region positions (engine thread)

    private void onGpsFix(LatLng latLng, float accuracy) {
        updateValidBlueDot(false);
        Mercator point = Geo.toMercator(latLng.getLatitude(), latLng.getLongitude());
        Zone zone = locate(point);
        int floorId = -1;
        if (assistedZone != null && zoneChangeConfirmationCallback != null
                && (zone.getPropertyId() != assistedZone.getPropertyId() || zone.getBuildingId() != assistedZone.getBuildingId())) {
            if (pendingZoneChange == null) {
                pendingZoneChange = zone;
                zoneChangeConfirmationCallback.onZoneChangeConfirmationRequest(
                        new ZoneChangeConfirmationRequest(Zone.clone(assistedZone), Zone.clone(zone)));
            }
            return;
        }
        if (assistedZone != null && zone.getBuildingId() == assistedZone.getBuildingId()) {
            floorId = assistedZone.getFloorId();
        } else if (zone.getBuildingId() > 0) {
            assistedZone = null;
            Position last = lastPosition;
            floorId = last != null && last.getBuildingId() == zone.getBuildingId()
                    ? last.getFloorId()
                    : mapDataManager.getBuildingInfo(zone.getBuildingId()).getDefaultFloorId();
        } else {
            assistedZone = null;
        }
        Position position = new Position(zone.getPropertyId(), zone.getBuildingId(), floorId,
                point.getX(), point.getY(), 0, accuracy, getTimestampMs());
        publish(position, false, null);
        askForNearbyEntity(position);
    }

    /** The property and building containing the point (floor -1); all -1 outside every property. */
    private Zone locate(IPoint point) {
        for (CppPropertyInfo property : mapDataManager.getPropertyInfos().values()) {
            if (property.contains(point)) {
                for (CppBuildingInfo building : property.getBuildingInfoMap().values()) {
                    if (building.getBoundary().isPointInPolygon(point)) {
                        return new Zone(property.getPropertyId(), building.getBuildingId(), -1);
                    }
                }
                return new Zone(property.getPropertyId(), -1, -1);
            }
        }
        return new Zone(-1, -1, -1);
    }

    /** Sends the position and everything that follows from it. */
    private void publish(Position position, boolean animated, Float bearing) {
        Position previous = lastPosition;
        lastPosition = position;
        PositioningCallback positioning = positioningCallback;
        if (positioning != null) {
            positioning.onPositionChange(position);
            positioning.onPositionAnimationEvent(position, animated);
            boolean visible = position.getPropertyId() > 0;
            if (positionVisible == null || positionVisible != visible) {
                positionVisible = visible;
                positioning.setPositionVisibility(visible);
            }
        }
        if (bearing == null && previous != null && Geo.groundDistance(previous, position) >= BEARING_MIN_METERS) {
            bearing = Geo.bearing(previous, position);
        }
        BearingCallback bearingListener = bearingCallback;
        if (bearing != null && bearingListener != null) {
            bearingListener.onUserBearingChange(bearing);
        }
        updateNearbyProperties(position);
        checkGeofences(position);
        checkAlerts(position);
        routingManager.onPosition(position);
        recordPosition(position);
    }

    private void updateNearbyProperties(IPoint point) {
        IntHashSet added = new IntHashSet();
        IntHashSet removed = new IntHashSet(nearbyProperties);
        for (CppPropertyInfo property : mapDataManager.getPropertyInfos().values()) {
            if (property.groundDistance(point) <= NEARBY_RADIUS_METERS) {
                removed.remove(property.getPropertyId());
                if (nearbyProperties.add(property.getPropertyId())) {
                    added.add(property.getPropertyId());
                }
            }
        }
        nearbyProperties.removeAll(removed);
        NearbyLocationChangeCallback callback = nearbyLocationChangeCallback;
        if (callback != null && !added.isEmpty()) {
            callback.addNearbyProperties(added);
        }
        if (callback != null && !removed.isEmpty()) {
            callback.removeNearbyProperties(removed);
        }
    }

    private void updateValidBlueDot(boolean always) {
        ValidBlueDotErrorType state = ValidBlueDotErrorType.kNoError;
        if (sdkMode == SdkMode.SDK_NAVIGATION) {
            Float accuracy = lastGpsAccuracy;
            if (isMissing(Common.SensorType.kAccelerometer) || isMissing(Common.SensorType.kGyroscope)
                    || isMissing(Common.SensorType.kMagnetometer)) {
                state = ValidBlueDotErrorType.kMissingInertialSensors;
            } else if (isMissing(Common.SensorType.kBarometer)) {
                state = ValidBlueDotErrorType.kMissingBarometer;
            } else if (accuracy != null && accuracy > UNRELIABLE_ACCURACY_METERS) {
                state = ValidBlueDotErrorType.kUnreliableData;
            }
        }
        boolean changed = state != validBlueDotErrorType;
        validBlueDotErrorType = state;
        ValidBlueDotCallback callback = validBlueDotCallback;
        if (initialized && (changed || always) && callback != null) {
            callback.onValidBlueDotStateChange(state);
        }
    }

    private boolean isMissing(Common.SensorType sensorType) {
        return Boolean.FALSE.equals(sensorAvailability.get(sensorType));
    }

    // endregion

    // region simulator (engine thread)

    private void startSimulator() {
        if (simulatorPath == null || simulatorPath.isEmpty()) {
            return;
        }
        MercatorZone first = simulatorPath.get(0);
        simulatorPoint = new Mercator(first.getX(), first.getY(), first.getZ());
        simulatorTarget = 1;
        Float bearing = simulatorPath.size() > 1 ? Geo.bearing(first, simulatorPath.get(1)) : null;
        publish(new Position(first.getPropertyId(), first.getBuildingId(), first.getFloorId(), first.getX(), first.getY(),
                first.getZ(), SIMULATOR_ACCURACY_METERS, getTimestampMs()), true, bearing);
        if (simulatorTarget < simulatorPath.size()) {
            simulatorTask = engineThread.scheduleAtFixedRate(this::simulatorStep, SIMULATOR_STEP_MS, SIMULATOR_STEP_MS, TimeUnit.MILLISECONDS);
        }
    }

    /** Walks one step along the path; the zone is the one of the vertex walked from. */
    private void simulatorStep() {
        double remaining = CppRoutingManager.WALKING_SPEED * simulatorSpeedMultiplier * SIMULATOR_STEP_MS / 1000.0;
        MercatorZone zone = simulatorPath.get(simulatorTarget - 1);
        float bearing = 0;
        while (remaining > 0 && simulatorTarget < simulatorPath.size()) {
            MercatorZone target = simulatorPath.get(simulatorTarget);
            bearing = Geo.bearing(simulatorPoint, target);
            double distance = Geo.groundDistance(simulatorPoint, target);
            if (distance <= remaining) {
                simulatorPoint = new Mercator(target.getX(), target.getY(), target.getZ());
                zone = target;
                remaining -= distance;
                simulatorTarget++;
            } else {
                double f = remaining / distance;
                simulatorPoint = new Mercator(simulatorPoint.getX() + f * (target.getX() - simulatorPoint.getX()),
                        simulatorPoint.getY() + f * (target.getY() - simulatorPoint.getY()),
                        simulatorPoint.getZ() + f * (target.getZ() - simulatorPoint.getZ()));
                remaining = 0;
            }
        }
        publish(new Position(zone.getPropertyId(), zone.getBuildingId(), zone.getFloorId(), simulatorPoint.getX(),
                simulatorPoint.getY(), simulatorPoint.getZ(), SIMULATOR_ACCURACY_METERS, getTimestampMs()), true, bearing);
        if (simulatorTarget >= simulatorPath.size()) {
            stopSimulator();
        }
    }

    private void stopSimulator() {
        if (simulatorTask != null) {
            simulatorTask.cancel(false);
            simulatorTask = null;
        }
    }

    // endregion

    // region geometry

    /** Metres on the ground between two mercator points (heights ignored). */
    public double getDistance(IMercator point1, IMercator point2) {
        return Geo.groundDistance(point1, point2);
    }

    /** Great-circle metres. */
    public double getDistance(LatLng point1, LatLng point2) {
        return Geo.greatCircleDistance(point1, point2);
    }

    public boolean isPointInPolygon(IPoint point, MercatorVector polygon) {
        return Geo.isPointInPolygon(point, polygon);
    }

    /** The property and building containing the point, floor -1; all ids -1 outside every property. */
    public IZone findPropertyAndBuilding(IPoint point) {
        return locate(point);
    }

    /** Whether the point lies within the outline of the floor (of its building when it has none). */
    public boolean isPointWithinFloorBoundary(IPoint point, int floorId) {
        CppFloorInfo floor = mapDataManager.getFloorInfo(floorId);
        return floor != null && floor.getBoundary().isPointInPolygon(point);
    }

    /** Metres on the ground from the point to the polygon; 0 inside it. */
    public double getDistFromPointToPolygon(IPoint point, MercatorVector polygon) {
        return Geo.groundDistanceToPolygon(point, polygon);
    }

    /** Unix time in ms. */
    public double getTimestampMs() {
        return System.currentTimeMillis();
    }

    // endregion

    // region geofences

    /** Replaces a geofence of the same id; false without an id or centre. */
    public boolean addGeofence(int tag, CppGeofenceTrigger trigger) {
        if (trigger == null || trigger.getGeofenceId() == null || trigger.getCenter() == null) {
            return false;
        }
        geofences.computeIfAbsent(tag, t -> new ConcurrentHashMap<>()).put(trigger.getGeofenceId(), trigger);
        return true;
    }

    /** True when every geofence was added. */
    public boolean addGeofences(int tag, CppGeofenceTriggers triggers) {
        boolean all = true;
        for (CppGeofenceTrigger trigger : triggers) {
            all &= addGeofence(tag, trigger);
        }
        return all;
    }

    public boolean removeGeofence(int tag, String geofenceId) {
        Map<String, CppGeofenceTrigger> triggers = geofences.get(tag);
        boolean removed = triggers != null && triggers.remove(geofenceId) != null;
        runOnEngineThread(() -> insideGeofences.remove(tag + "/" + geofenceId));
        return removed;
    }

    public boolean removeAllGeofences(int tag) {
        Map<String, CppGeofenceTrigger> removed = geofences.remove(tag);
        runOnEngineThread(() -> insideGeofences.removeIf(key -> key.startsWith(tag + "/")));
        return removed != null && !removed.isEmpty();
    }

    private void checkGeofences(Position position) {
        GeofenceCallback callback = geofenceCallback;
        for (Map.Entry<Integer, Map<String, CppGeofenceTrigger>> tagged : geofences.entrySet()) {
            for (CppGeofenceTrigger trigger : tagged.getValue().values()) {
                MercatorZone center = trigger.getCenter();
                boolean inside = (center.getPropertyId() <= 0 || center.getPropertyId() == position.getPropertyId())
                        && (center.getFloorId() < 0 || center.getFloorId() == position.getFloorId())
                        && Geo.groundDistance(center, position) <= trigger.getRadiusMeters();
                String key = tagged.getKey() + "/" + trigger.getGeofenceId();
                if (inside != insideGeofences.contains(key)) {
                    if (inside) {
                        insideGeofences.add(key);
                    } else {
                        insideGeofences.remove(key);
                    }
                    if (callback != null) {
                        callback.onGeofenceEvent(tagged.getKey(), trigger.getGeofenceId(), inside);
                    }
                }
            }
        }
    }

    // endregion

    // region assisted positioning

    /** The user says where they are: the engine moves there and keeps to that zone. */
    public void setAssistPosSelectedCurrentLocation(AssistPosInputType inputType, MercatorZone location) {
        runOnEngineThread(() -> {
            assistedZone = location.getZone();
            pendingZoneChange = null;
            publish(new Position(location.getPropertyId(), location.getBuildingId(), location.getFloorId(), location.getX(),
                    location.getY(), location.getZ(), USER_SELECTED_ACCURACY_METERS, getTimestampMs()), false, null);
        });
    }

    /** The user says which floor they are on: the engine moves the position onto it. */
    public void setAssistPosSelectedFloorEvent(int floorId) {
        runOnEngineThread(() -> {
            CppFloorInfo floor = mapDataManager.getFloorInfo(floorId);
            CppBuildingInfo building = floor != null ? mapDataManager.getBuildingInfo(floor.getBuildingId()) : null;
            Position last = lastPosition;
            IMercator point = last != null && building != null && building.getBoundary().isPointInPolygon(last)
                    ? last
                    : building != null ? building.getCentroid() : null;
            if (point == null) {
                return;
            }
            assistedZone = new Zone(building.getPropertyId(), building.getBuildingId(), floorId);
            pendingZoneChange = null;
            publish(new Position(building.getPropertyId(), building.getBuildingId(), floorId, point.getX(), point.getY(),
                    point.getZ(), USER_SELECTED_ACCURACY_METERS, getTimestampMs()), false, null);
        });
    }

    /** The user picked the entity they are at: the engine moves to it. */
    public void setAssistPosSelectedNearbyEntity(CppEntityZone entityZone) {
        runOnEngineThread(() -> {
            MercatorZone location = mapDataManager.getEntityZoneLocation(entityZone);
            if (location == null) {
                return;
            }
            int floorId = entityZone.getFloorId() >= 0 ? entityZone.getFloorId() : location.getFloorId();
            assistedZone = new Zone(entityZone.getPropertyId(), entityZone.getBuildingId(), floorId);
            pendingZoneChange = null;
            publish(new Position(entityZone.getPropertyId(), entityZone.getBuildingId(), floorId, location.getX(),
                    location.getY(), location.getZ(), USER_SELECTED_ACCURACY_METERS, getTimestampMs()), false, null);
        });
    }

    /**
     * The answer to a zone change request: the zone confirmed (or the one to use when the prompt
     * timed out). The new zone lets GPS lead again; any other zone is kept to.
     */
    public void setAssistPosZoneChangeConfirmation(ZoneChangeConfirmationResponse response) {
        runOnEngineThread(() -> {
            Zone chosen = response.getConfirmed_zone() != null ? response.getConfirmed_zone() : response.getTimer_elapsed_zone();
            Zone pending = pendingZoneChange;
            pendingZoneChange = null;
            if (chosen == null) {
                return;
            }
            if (pending != null && chosen.getPropertyId() == pending.getPropertyId() && chosen.getBuildingId() == pending.getBuildingId()) {
                assistedZone = null;
            } else {
                assistedZone = Zone.clone(chosen);
            }
        });
    }

    /**
     * Named entities of the building on the user's floor (its default floor when the user is not
     * in it), nearest first, at most 10; from map data already loaded or stored. Null for an
     * unknown building.
     */
    public SelectNearbyEntityList getSelectNearbyEntityList(int buildingId) {
        CppBuildingInfo building = mapDataManager.getBuildingInfo(buildingId);
        if (building == null) {
            return null;
        }
        Position last = lastPosition;
        boolean inBuilding = last != null && last.getBuildingId() == buildingId;
        IPoint reference = inBuilding ? last : building.getCentroid();
        int floorId = inBuilding ? last.getFloorId() : building.getDefaultFloorId();
        EntityZoneDistanceVector distances = new EntityZoneDistanceVector();
        CppBuildingData data = mapDataManager.loadBuildingData(buildingId, false);
        if (data != null && reference != null) {
            for (CppEntity entity : data.getEntities()) {
                if (entity.getFloorId() == floorId && !entity.getName().isEmpty() && !entity.getGeometry().isEmpty()) {
                    distances.add(new CppEntityZoneDistance(entity.getEntityZone(), entity.groundDistance(reference)));
                }
            }
            distances.sort(Comparator.comparingDouble(CppEntityZoneDistance::getDistanceMeters));
            distances.subList(Math.min(NEARBY_ENTITY_COUNT, distances.size()), distances.size()).clear();
        }
        return new SelectNearbyEntityList(buildingId, distances);
    }

    /** Once per building entered: a poor GPS fix in a building asks the user where they are. */
    private void askForNearbyEntity(Position position) {
        if (position.getBuildingId() != askedNearbyEntityBuildingId) {
            askedNearbyEntityBuildingId = -1;
        }
        NearbyEntityListCallback callback = selectNearbyEntityListCallback;
        if (callback == null || position.getBuildingId() <= 0 || askedNearbyEntityBuildingId == position.getBuildingId()
                || assistedZone != null || position.getAccuracy() <= ASK_NEARBY_ENTITY_ACCURACY_METERS) {
            return;
        }
        SelectNearbyEntityList list = getSelectNearbyEntityList(position.getBuildingId());
        if (list != null && !list.getEntityZoneDistances().isEmpty()) {
            askedNearbyEntityBuildingId = position.getBuildingId();
            callback.onSelectNearbyEntityList(list);
        }
    }

    // endregion

    // region alerts

    private static final class Alert {
        final String alertId;
        final int propertyId;
        /** Trigger id to the entity zones {pid, bid, fid, eid} it names (empty: the whole property). */
        final Map<String, List<int[]>> triggers = new ConcurrentHashMap<>();
        /** The entity zones {pid, bid, fid, eid} of its modified locations: the places it blocks. */
        final List<int[]> blockedPlaces = new ArrayList<>();

        Alert(String alertId, int propertyId) {
            this.alertId = alertId;
            this.propertyId = propertyId;
        }
    }

    /**
     * Adds (or replaces) an alert given as JSON: its id ("_id", "alertId" or "id"), "propertyId",
     * and the triggers in "communication.triggers" (each with "_id"; the entity zones
     * {pid, bid, fid, eid} anywhere in its "location" say where it fires). A trigger fires once
     * each time the user comes into one of its zones (into the property when it names none). The
     * entity zones in "actionPayload.modifiedLocations" are places it blocks, which routes go
     * around.
     */
    public void addAlert(String alertJson) {
        try {
            JsonObject json = JsonParser.parseString(alertJson).getAsJsonObject();
            String alertId = MapDataJson.getString(json, "_id",
                    MapDataJson.getString(json, "alertId", MapDataJson.getString(json, "id", null)));
            if (alertId == null) {
                return;
            }
            Alert alert = new Alert(alertId, MapDataJson.getInt(json, "propertyId", -1));
            JsonElement communication = json.get("communication");
            JsonArray triggers = communication != null && communication.isJsonObject()
                    ? MapDataJson.getArray(communication.getAsJsonObject(), "triggers") : new JsonArray();
            for (JsonElement t : triggers) {
                JsonObject trigger = t.getAsJsonObject();
                List<int[]> zones = new ArrayList<>();
                collectEntityZones(trigger.get("location"), zones);
                alert.triggers.put(MapDataJson.getString(trigger, "_id", alertId), zones);
            }
            if (alert.triggers.isEmpty()) {
                alert.triggers.put(alertId, new ArrayList<>());
            }
            JsonElement actionPayload = json.get("actionPayload");
            if (actionPayload != null && actionPayload.isJsonObject()) {
                collectEntityZones(actionPayload.getAsJsonObject().get("modifiedLocations"), alert.blockedPlaces);
            }
            alerts.put(alertId, alert);
        } catch (RuntimeException ignored) {
            // not an alert
        }
    }

    private static void collectEntityZones(JsonElement element, List<int[]> zones) {
        if (element == null || element.isJsonNull() || element.isJsonPrimitive()) {
            return;
        }
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                collectEntityZones(e, zones);
            }
            return;
        }
        JsonObject o = element.getAsJsonObject();
        if (o.has("pid") && o.has("eid")) {
            zones.add(new int[]{MapDataJson.getInt(o, "pid", -1), MapDataJson.getInt(o, "bid", -1),
                    MapDataJson.getInt(o, "fid", -1), MapDataJson.getInt(o, "eid", -1)});
        }
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
            collectEntityZones(entry.getValue(), zones);
        }
    }

    /** Alert id to the entity zones {pid, bid, fid, eid} that the alert blocks, for each alert added. */
    Map<String, List<int[]>> getBlockedPlaces() {
        Map<String, List<int[]>> blocked = new HashMap<>();
        alerts.forEach((alertId, alert) -> blocked.put(alertId, alert.blockedPlaces));
        return blocked;
    }

    public void deleteAlert(int propertyId, String alertId) {
        Alert alert = alerts.get(alertId);
        if (alert != null && (alert.propertyId == propertyId || alert.propertyId <= 0)) {
            alerts.remove(alertId);
        }
    }

    public void deleteAlerts(int propertyId) {
        alerts.values().removeIf(alert -> alert.propertyId == propertyId);
    }

    private void checkAlerts(Position position) {
        AlertEventCallback callback = alertEventCallback;
        Set<String> current = new HashSet<>();
        for (Alert alert : alerts.values()) {
            if (position.getPropertyId() <= 0 || (alert.propertyId > 0 && alert.propertyId != position.getPropertyId())) {
                continue;
            }
            for (Map.Entry<String, List<int[]>> trigger : alert.triggers.entrySet()) {
                boolean inside = trigger.getValue().isEmpty();
                for (int[] zone : trigger.getValue()) {
                    inside |= isInEntityZone(position, zone);
                }
                String key = alert.alertId + "/" + trigger.getKey();
                if (inside) {
                    current.add(key);
                    if (!firedAlertTriggers.contains(key) && callback != null) {
                        callback.onAlertEvent(position.getPropertyId(), trigger.getKey(), alert.alertId);
                    }
                }
            }
        }
        firedAlertTriggers.clear();
        firedAlertTriggers.addAll(current);
    }

    /** Whether the position is in the zone {pid, bid, fid, eid}; -1 ids match anything at that level. */
    private boolean isInEntityZone(Position position, int[] zone) {
        if (zone[0] != position.getPropertyId()
                || (zone[1] > 0 && zone[1] != position.getBuildingId())
                || (zone[2] >= 0 && zone[2] != position.getFloorId())) {
            return false;
        }
        if (zone[3] <= 0) {
            return true;
        }
        CppEntity entity = null;
        if (zone[1] > 0) {
            CppBuildingData data = mapDataManager.loadBuildingData(zone[1], false);
            entity = data != null ? data.getEntity(zone[3]) : null;
        } else {
            CppPropertyData data = mapDataManager.getCachedPropertyData(zone[0]);
            entity = data != null ? data.getEntity(zone[3]) : null;
        }
        return entity != null && entity.groundDistance(position) <= USER_SELECTED_ACCURACY_METERS;
    }

    // endregion

    // region analytics (engine thread)

    private void startSession() {
        sessionId = UUID.randomUUID().toString();
        sessionStartMs = System.currentTimeMillis();
    }

    /** Hands out the unsent positions, the session package and the engine state package. */
    private void endSession() {
        if (sessionId == null) {
            return;
        }
        flushPositions();
        int propertyId = currentPropertyId();
        JsonObject session = new JsonObject();
        session.addProperty("type", "session");
        session.addProperty("sessionId", sessionId);
        session.addProperty("startMs", sessionStartMs);
        session.addProperty("endMs", System.currentTimeMillis());
        session.addProperty("sdkMode", sdkMode.name());
        synchronized (device) {
            session.add("device", device.deepCopy());
        }
        AnalyticsSessionCallback sessionCallback = analyticsSessionCallback;
        if (sessionCallback != null) {
            sessionCallback.sendAnalyticsSessionPackage(propertyId, packageOf(propertyId, session));
        }
        JsonObject state = new JsonObject();
        state.addProperty("type", "internalState");
        state.addProperty("sessionId", sessionId);
        state.addProperty("licenceStatus", licenceStatus != null ? licenceStatus.name() : null);
        state.addProperty("validBlueDot", validBlueDotErrorType.name());
        state.addProperty("throttleMode", throttleMode.name());
        state.addProperty("wifiScans", wifiScanCount);
        state.addProperty("lastWifiScanSize", lastWifiScan != null ? lastWifiScan.size() : 0);
        state.addProperty("bleScans", bleScanCount);
        state.addProperty("lastBleScanSize", lastBleScan != null ? lastBleScan.size() : 0);
        state.addProperty("bleAdHocPackets", bleAdHocPacketCount);
        WifiConnectivityState wifi = wifiConnectivityState;
        state.addProperty("wifiConnected", wifi != null && wifi.isConnected());
        JsonObject sensors = new JsonObject();
        for (Common.SensorType type : Common.SensorType.values()) {
            JsonObject sensor = new JsonObject();
            sensor.addProperty("available", !isMissing(type));
            sensor.addProperty("samples", sensorSampleCounts.getOrDefault(type, 0L));
            sensors.add(type.name(), sensor);
        }
        state.add("sensors", sensors);
        state.addProperty("privateFileDirectory", privateFileDirectory);
        CppInternalStateCallback stateCallback = cppInternalStateCallback;
        if (stateCallback != null) {
            stateCallback.sendCppInternalStatePackage(propertyId, packageOf(propertyId, state));
        }
        sessionId = null;
    }

    private void recordPosition(Position position) {
        if (!unsentPositions.isEmpty()
                && unsentPositions.get(unsentPositions.size() - 1).getPropertyId() != position.getPropertyId()) {
            flushPositions();
        }
        unsentPositions.add(position);
        if (unsentPositions.size() >= POSITIONS_PER_ANALYTICS_PACKAGE) {
            flushPositions();
        }
    }

    private void flushPositions() {
        if (unsentPositions.isEmpty()) {
            return;
        }
        int propertyId = unsentPositions.get(0).getPropertyId();
        JsonObject pkg = new JsonObject();
        pkg.addProperty("type", "positions");
        pkg.addProperty("sessionId", sessionId);
        pkg.addProperty("propertyId", propertyId);
        JsonArray positions = new JsonArray();
        for (Position p : unsentPositions) {
            JsonObject o = new JsonObject();
            o.addProperty("buildingId", p.getBuildingId());
            o.addProperty("floorId", p.getFloorId());
            o.addProperty("x", p.getX());
            o.addProperty("y", p.getY());
            o.addProperty("accuracy", p.getAccuracy());
            o.addProperty("timestampMs", (long) p.getTimestamp());
            positions.add(o);
        }
        pkg.add("positions", positions);
        unsentPositions.clear();
        AnalyticsCallback callback = analyticsCallback;
        if (callback != null) {
            callback.sendAnalyticsPackage(propertyId, packageOf(propertyId, pkg));
        }
    }

    /** From MobileAnalyticsManager: one event, one package. */
    void sendMobileAnalyticsEvent(int propertyId, JsonObject event) {
        runOnEngineThread(() -> {
            int key = propertyId > 0 ? propertyId : currentPropertyId();
            event.addProperty("sessionId", sessionId);
            MobileAnalyticsCallback callback = mobileAnalyticsCallback;
            if (callback != null) {
                callback.sendMobileAnalyticsPackage(key, packageOf(key, event));
            }
        });
    }

    private int currentPropertyId() {
        Position last = lastPosition;
        return last != null ? last.getPropertyId() : -1;
    }

    private static ObjectDataMap packageOf(int propertyId, JsonObject json) {
        ObjectDataMap map = new ObjectDataMap();
        map.set(propertyId, new ByteArray(json.toString().getBytes(StandardCharsets.UTF_8)));
        return map;
    }

    // endregion

    /**
     * Splits a building data package (JSON: buildingId, version, dataItems of {dataType,
     * buildingId, dataVersion, data}) into items whose data (the JSON of "data") is gzip-compressed,
     * ready to store. Null when the package cannot be read.
     */
    public ParsedBuildingDataResponse deserializeBuildingData(ByteArray data) {
        try {
            JsonObject json = JsonParser.parseString(data.asUtf8()).getAsJsonObject();
            int buildingId = MapDataJson.getInt(json, "buildingId", -1);
            int version = MapDataJson.getInt(json, "version", 0);
            ParsedBuildingDataItemVector items = new ParsedBuildingDataItemVector();
            for (JsonElement e : MapDataJson.getArray(json, "dataItems")) {
                JsonObject item = e.getAsJsonObject();
                JsonElement itemData = item.get("data");
                items.add(new ParsedBuildingDataItem(
                        MapDataJson.getInt(item, "dataType", -1),
                        MapDataJson.getInt(item, "buildingId", buildingId),
                        MapDataJson.getInt(item, "dataVersion", version),
                        new ByteArray(gzip(itemData != null ? itemData.toString() : ""))));
            }
            return new ParsedBuildingDataResponse(buildingId, version, items);
        } catch (RuntimeException | IOException e) {
            return null;
        }
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
