// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.DatabaseCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.NetworkCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Property and building infos (from the stored property list) and map data (from the stored data
 * items), read through the engine's DatabaseCallback. Data not stored, or older than the info's
 * max version, is asked of the NetworkCallback (which blocks until the project has stored the
 * files) and read again. "Cached" data is data held in memory until unloaded.
 */
public class MapDataManager {
    /** Data type of a property's map data item (JSON, see README). */
    static final int PROPERTY_MAP_DATA = 200;

    private static volatile MapDataManager instance;

    private final CalvitiaPositioningCpp engine;
    private final Map<Integer, CppPropertyInfo> propertyInfos = new ConcurrentHashMap<>();
    private final Map<Integer, CppBuildingInfo> buildingInfos = new ConcurrentHashMap<>();
    private final Map<Integer, CppPropertyData> propertyData = new ConcurrentHashMap<>();
    private final Map<Integer, CppBuildingData> buildingData = new ConcurrentHashMap<>();
    /** Downloads and reads of map data run one at a time. */
    private final Object loadLock = new Object();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "MapDataManager");
        thread.setDaemon(true);
        return thread;
    });

    MapDataManager(CalvitiaPositioningCpp engine) {
        this.engine = engine;
        instance = this;
    }

    /** The manager of the engine made last (an empty one before any engine exists). */
    public static MapDataManager getInstance() {
        if (instance == null) {
            synchronized (MapDataManager.class) {
                if (instance == null) {
                    instance = new MapDataManager(null);
                }
            }
        }
        return instance;
    }

    private DatabaseCallback database() {
        return engine != null ? engine.getDatabaseCallback() : null;
    }

    private NetworkCallback network() {
        return engine != null ? engine.getNetworkCallback() : null;
    }

    // region infos

    /** Reads every stored property-info JSON; returns how many properties are known after it. */
    int loadPropertyInfos() {
        DatabaseCallback db = database();
        if (db == null) {
            return propertyInfos.size();
        }
        StringVector jsons = new StringVector();
        db.populatePropertyInfoJsonList(jsons);
        propertyInfos.clear();
        buildingInfos.clear();
        for (String json : jsons) {
            addPropertyInfo(json);
        }
        return propertyInfos.size();
    }

    private CppPropertyInfo addPropertyInfo(String json) {
        try {
            CppPropertyInfo info = new CppPropertyInfo(JsonParser.parseString(json).getAsJsonObject());
            if (info.getPropertyId() <= 0) {
                return null;
            }
            propertyInfos.put(info.getPropertyId(), info);
            buildingInfos.putAll(info.getBuildingInfoMap());
            return info;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Null when the property is in no stored property list. */
    public CppPropertyInfo getPropertyInfo(int propertyId) {
        CppPropertyInfo info = propertyInfos.get(propertyId);
        DatabaseCallback db = database();
        if (info == null && db != null) {
            String json = db.getPropertyInfoJson(propertyId);
            if (json != null) {
                info = addPropertyInfo(json);
            }
        }
        return info;
    }

    public PropertyInfoMap getPropertyInfos() {
        PropertyInfoMap map = new PropertyInfoMap();
        map.putAll(propertyInfos);
        return map;
    }

    /** Null when no known property has the building. */
    public CppBuildingInfo getBuildingInfo(int buildingId) {
        return buildingInfos.get(buildingId);
    }

    /** -1 when no known property has the building. */
    public int getPropertyIdByBuildingId(int buildingId) {
        CppBuildingInfo info = buildingInfos.get(buildingId);
        return info != null ? info.getPropertyId() : -1;
    }

    /** Null when no known building has the floor. */
    public CppFloorInfo getFloorInfo(int floorId) {
        for (CppBuildingInfo building : buildingInfos.values()) {
            CppFloorInfo floor = building.getFloorInfo(floorId);
            if (floor != null) {
                return floor;
            }
        }
        return null;
    }

    // endregion

    // region property data

    /** Ids of the properties whose data is held in memory. */
    public IntHashSet getCachedPropertyIds() {
        return new IntHashSet(propertyData.keySet());
    }

    /** The property data held in memory, or null. */
    public CppPropertyData getCachedPropertyData(int propertyId) {
        return propertyData.get(propertyId);
    }

    /**
     * The property data from memory, else from storage, downloading it first when it is missing or
     * older than the info's max version. Blocks; null when it cannot be had.
     */
    public CppPropertyData getOrDownloadPropertyData(int propertyId) {
        CppPropertyData data = propertyData.get(propertyId);
        if (data != null) {
            return data;
        }
        CppPropertyInfo info = getPropertyInfo(propertyId);
        if (info == null) {
            return null;
        }
        synchronized (loadLock) {
            data = propertyData.get(propertyId);
            if (data != null) {
                return data;
            }
            data = readPropertyData(info);
            NetworkCallback net = network();
            if ((data == null || data.getVersion() < info.getPropertyDataMaxVersion())
                    && net != null && net.downloadPropertyData(propertyId)) {
                CppPropertyData fresh = readPropertyData(info);
                if (fresh != null) {
                    data = fresh;
                }
            }
            if (data != null) {
                propertyData.put(propertyId, data);
            }
            return data;
        }
    }

    /** getOrDownloadPropertyData on a background thread; answers through the callback. */
    public void getOrDownloadPropertyDataAsync(int propertyId, NativePropertyDataCallback callback) {
        Runnable task = () -> {
            CppPropertyData data = getOrDownloadPropertyData(propertyId);
            if (callback == null) {
                return;
            }
            if (data != null) {
                callback.onPropertyDataReady(data);
            } else {
                callback.onPropertyDataFailure(propertyId, "No map data for property " + propertyId);
            }
        };
        try {
            asyncExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            if (callback != null) {
                callback.onPropertyDataFailure(propertyId, "The engine was deleted");
            }
        }
    }

    public void unloadPropertyData(int propertyId) {
        propertyData.remove(propertyId);
    }

    private CppPropertyData readPropertyData(CppPropertyInfo info) {
        DatabaseCallback db = database();
        if (db == null) {
            return null;
        }
        ObjectDataMap items = new ObjectDataMap();
        int version = db.getPropertyData(info.getPropertyId(), items);
        JsonObject json = parse(items.get(PROPERTY_MAP_DATA));
        return json != null ? new CppPropertyData(info, version, json) : null;
    }

    // endregion

    // region building data

    /** The building data held in memory, or null. */
    public CppBuildingData getCachedBuildingDataUi(int buildingId) {
        return buildingData.get(buildingId);
    }

    /**
     * The building data from memory, else from storage, downloading it first when it is missing or
     * older than the info's max version. Blocks; null when it cannot be had.
     */
    public CppBuildingData getOrDownloadBuildingDataUi(int buildingId) {
        return loadBuildingData(buildingId, true);
    }

    public void unloadBuildingData(int buildingId) {
        buildingData.remove(buildingId);
    }

    /** From memory, else storage, else (when allowed) the network. */
    CppBuildingData loadBuildingData(int buildingId, boolean download) {
        CppBuildingData data = buildingData.get(buildingId);
        if (data != null) {
            return data;
        }
        CppBuildingInfo info = getBuildingInfo(buildingId);
        if (info == null) {
            return null;
        }
        synchronized (loadLock) {
            data = buildingData.get(buildingId);
            if (data != null) {
                return data;
            }
            data = readBuildingData(info);
            NetworkCallback net = network();
            if (download && (data == null || data.getVersion() < info.getBuildingDataMaxVersion())
                    && net != null && net.downloadBuildingData(buildingId)) {
                CppBuildingData fresh = readBuildingData(info);
                if (fresh != null) {
                    data = fresh;
                }
            }
            if (data != null) {
                buildingData.put(buildingId, data);
            }
            return data;
        }
    }

    private CppBuildingData readBuildingData(CppBuildingInfo info) {
        DatabaseCallback db = database();
        if (db == null) {
            return null;
        }
        ObjectDataMap items = new ObjectDataMap();
        int version = db.getBuildingData(info.getBuildingId(), BuildingDataType.BUILDING_INDOOR_DATA, items);
        JsonObject json = parse(items.get(BuildingDataType.BUILDING_INDOOR_DATA.swigValue()));
        return json != null ? new CppBuildingData(info, version, json) : null;
    }

    // endregion

    /**
     * The location of an entity zone: the one it carries, else its entity's location from the
     * building (or property) data, loading or downloading that data when needed. Blocks; null when
     * the entity cannot be found.
     */
    public MercatorZone getEntityZoneLocation(CppEntityZone entityZone) {
        if (entityZone.getLocation() != null) {
            return entityZone.getLocation();
        }
        CppEntity entity = null;
        if (entityZone.getBuildingId() > 0) {
            CppBuildingData data = getOrDownloadBuildingDataUi(entityZone.getBuildingId());
            entity = data != null ? data.getEntity(entityZone.getEntityId()) : null;
        } else if (entityZone.getPropertyId() > 0) {
            CppPropertyData data = getOrDownloadPropertyData(entityZone.getPropertyId());
            entity = data != null ? data.getEntity(entityZone.getEntityId()) : null;
        }
        MercatorZone location = entity != null ? entity.getLocation() : null;
        if (location != null) {
            entityZone.setLocation(location);
        }
        return location;
    }

    void shutdown() {
        asyncExecutor.shutdownNow();
    }

    private static JsonObject parse(ByteArray item) {
        if (item == null) {
            return null;
        }
        try {
            return JsonParser.parseString(item.asUtf8()).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
