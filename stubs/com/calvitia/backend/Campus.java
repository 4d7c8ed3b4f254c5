// Stands in for the maker's backend: the sample campus its server replacement serves.
package com.calvitia.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The sample campus, read from the JSON files in {@code campus/} beside this class (class-path
 * resources {@code /com/calvitia/backend/campus/...}), and the answers built from it. The map data
 * is in the format of the positioning engine stand-in (its README): {@code properties.json} holds
 * the property list rows, {@code property-<id>.json} a property's data item (type 200) and
 * {@code building-<id>.json} a building's data item (type 900), each served at the version its row
 * names; {@code calibration.json} the calibration hex grids, {@code overlays.json} the map
 * overlays, {@code cms.json} and {@code icons/} the content (see {@link CmsContent}),
 * {@code alerts.json} and {@code campaigns.json} the alerts and campaigns, {@code pages.json} the
 * plain pages that the app's links name. The {@code _comment}
 * key of each file is not served.
 */
public final class Campus {
    static final String DATA_PATH = "/com/calvitia/backend/campus/";
    /** Item data type of a property's data (outdoor entities). */
    public static final int PROPERTY_DATA_TYPE = 200;
    /** Item data type of a building's data (BuildingDataType.BUILDING_INDOOR_DATA). */
    public static final int BUILDING_INDOOR_DATA_TYPE = 900;
    /** Data type of a building's calibration area (BuildingDataTable BUILDING_CALIB_AREA_DATA). */
    public static final int BUILDING_CALIB_AREA_DATA_TYPE = 1800;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String COMMENT = "_comment";

    /** Property list rows by property id. */
    private final Map<Integer, JsonObject> properties = new LinkedHashMap<>();
    private final Map<Integer, DataItem> propertyItems = new LinkedHashMap<>();
    private final Map<Integer, DataItem> buildingItems = new LinkedHashMap<>();
    /** Every data item by its id on the file server. */
    private final Map<String, DataItem> itemsById = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> calibrations = new LinkedHashMap<>();
    private final int hexRadiusMeters;
    /** Help page (HTML) on Wi-Fi scan throttling by phone maker, "default" for any other. */
    private final JsonObject wifiThrottleHelp;
    /** Plain pages (HTML) that the app's link settings name, by path. */
    private final JsonObject pages;
    private final JsonArray overlays;
    private final JsonArray scheduledAlerts;
    private final JsonArray emergencyAlerts;
    private final JsonArray campaigns;
    private final CmsContent cms;

    private Campus() {
        for (JsonElement element : read("properties.json").getAsJsonArray("properties")) {
            JsonObject row = element.getAsJsonObject();
            int propertyId = row.get("propertyId").getAsInt();
            properties.put(propertyId, row);
            addItem(propertyItems, "p", propertyId, PROPERTY_DATA_TYPE,
                    row.get("propertyDataMaxVersion").getAsInt(), "property-" + propertyId + ".json");
            for (JsonElement b : row.getAsJsonArray("buildings")) {
                JsonObject building = b.getAsJsonObject();
                int buildingId = building.get("buildingId").getAsInt();
                addItem(buildingItems, "b", buildingId, BUILDING_INDOOR_DATA_TYPE,
                        building.get("buildingDataMaxVersion").getAsInt(), "building-" + buildingId + ".json");
            }
        }
        JsonObject calibration = read("calibration.json");
        hexRadiusMeters = calibration.get("hexRadiusMeters").getAsInt();
        wifiThrottleHelp = calibration.getAsJsonObject("wifiThrottleHelp");
        pages = read("pages.json").getAsJsonObject("pages");
        for (JsonElement element : calibration.getAsJsonArray("buildings")) {
            calibrations.put(element.getAsJsonObject().get("buildingId").getAsInt(), element.getAsJsonObject());
        }
        overlays = read("overlays.json").getAsJsonArray("overlays");
        JsonObject alerts = read("alerts.json");
        scheduledAlerts = alerts.getAsJsonArray("scheduledAlerts");
        emergencyAlerts = alerts.getAsJsonArray("emergencyAlerts");
        campaigns = read("campaigns.json").getAsJsonArray("campaigns");
        cms = new CmsContent(this, read("cms.json"));
    }

    static Campus load() {
        return new Campus();
    }

    /** The id of a data item on the file server, e.g. "b10v2": no dots, unique per version. */
    private void addItem(Map<Integer, DataItem> items, String prefix, int ownerId, int type, int version, String file) {
        JsonObject json = readOptional(file);
        if (json == null) {
            return; // nothing to download for it
        }
        DataItem item = new DataItem(prefix + ownerId + "v" + version, type, ownerId, version, json);
        items.put(ownerId, item);
        itemsById.put(item.dataId, item);
    }

    // ---------------------------------------------------------------------------------------------
    // Answers

    /**
     * {@code MapData/PropertyList/}: {"propertyMap": {"&lt;id&gt;": row, ...}} with every property
     * (PropertyListRequest carries who asks, no selection).
     */
    String propertyList(JsonObject request) {
        JsonObject map = new JsonObject();
        properties.forEach((id, row) -> map.add(String.valueOf(id), row.deepCopy()));
        JsonObject response = new JsonObject();
        response.add("propertyMap", map);
        return GSON.toJson(response);
    }

    /**
     * {@code MapData/PropertyFiles/} for {"mapDataId", "currentVersion", ...}: the property's data
     * item when its version is newer than the current one, else no items.
     */
    String propertyFiles(JsonObject request) {
        int propertyId = intField(request, "mapDataId");
        int currentVersion = request.has("currentVersion") ? intField(request, "currentVersion") : 0;
        JsonObject row = properties.get(propertyId);
        if (row == null) {
            throw new BackendServer.HttpError(404, "No property " + propertyId);
        }
        DataItem item = propertyItems.get(propertyId);
        JsonObject response = new JsonObject();
        response.addProperty("mapDataId", propertyId);
        response.addProperty("version", item != null ? item.version : row.get("propertyDataMaxVersion").getAsInt());
        JsonArray dataItems = new JsonArray();
        if (item != null && item.version > currentVersion) {
            JsonObject dataItem = new JsonObject();
            dataItem.addProperty("dataId", item.dataId);
            dataItem.addProperty("itemDataType", item.type);
            dataItem.addProperty("totalDownloadSize", item.gzip.length);
            dataItems.add(dataItem);
        }
        response.add("dataItems", dataItems);
        return GSON.toJson(response);
    }

    /**
     * {@code MapData/BuildingListFiles/} for {"buildings": [{"buildingId", "dataVersion"}, ...]}:
     * one entry per known building whose data is newer than the version sent.
     */
    String buildingListFiles(JsonObject request) {
        JsonArray buildingDataItems = new JsonArray();
        JsonElement buildings = request.get("buildings");
        if (buildings == null || !buildings.isJsonArray()) {
            throw new BackendServer.HttpError(400, "buildings is expected");
        }
        for (JsonElement element : buildings.getAsJsonArray()) {
            JsonObject wanted = element.getAsJsonObject();
            DataItem item = buildingItems.get(intField(wanted, "buildingId"));
            int dataVersion = wanted.has("dataVersion") ? intField(wanted, "dataVersion") : 0;
            if (item == null || item.version <= dataVersion) {
                continue;
            }
            JsonObject dataItem = new JsonObject();
            dataItem.addProperty("filerId", item.dataId);
            dataItem.addProperty("itemDataType", item.type);
            JsonArray dataItems = new JsonArray();
            dataItems.add(dataItem);
            JsonObject buildingDataItem = new JsonObject();
            buildingDataItem.addProperty("buildingId", item.ownerId);
            buildingDataItem.addProperty("version", item.version);
            buildingDataItem.addProperty("totalSizeKb", (item.gzip.length + 1023) / 1024);
            buildingDataItem.add("dataItems", dataItems);
            buildingDataItems.add(buildingDataItem);
        }
        JsonObject response = new JsonObject();
        response.add("buildingDataItems", buildingDataItems);
        return GSON.toJson(response);
    }

    /** {@code storage/fileset?id=a|b}: a zip whose entries are {@code <dataId>.gz}, each the gzip of the item JSON. */
    byte[] fileSet(String ids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String id : ids.split("\\|")) {
                DataItem item = itemsById.get(id);
                if (item == null) {
                    throw new BackendServer.HttpError(404, "No file " + id);
                }
                zip.putNextEntry(new ZipEntry(item.dataId + ".gz"));
                zip.write(item.gzip);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * {@code Calibration/GetCalibrationHexGrid/?buildingId=N}: the gzip of the building package
     * that deserializeBuildingData reads, {"buildingId", "version", "dataItems": [{"dataType": 1800,
     * "buildingId", "dataVersion", "data": {"buildingId", "hexRadiusMeters", "floors": [{"floorId",
     * "hexCenters": [[x, y], ...]}]}}]}.
     */
    byte[] calibrationHexGrid(int buildingId) {
        JsonObject calibration = calibrations.get(buildingId);
        if (calibration == null) {
            throw new BackendServer.HttpError(404, "No calibration for building " + buildingId);
        }
        int version = calibration.get("version").getAsInt();
        JsonObject data = new JsonObject();
        data.addProperty("buildingId", buildingId);
        data.addProperty("hexRadiusMeters", hexRadiusMeters);
        data.add("floors", calibration.get("floors").deepCopy());
        JsonObject item = new JsonObject();
        item.addProperty("dataType", BUILDING_CALIB_AREA_DATA_TYPE);
        item.addProperty("buildingId", buildingId);
        item.addProperty("dataVersion", version);
        item.add("data", data);
        JsonArray dataItems = new JsonArray();
        dataItems.add(item);
        JsonObject response = new JsonObject();
        response.addProperty("buildingId", buildingId);
        response.addProperty("version", version);
        response.add("dataItems", dataItems);
        return gzip(GSON.toJson(response));
    }

    /** The Wi-Fi throttling help page for a phone maker (lower case) or "default"; 404 for a maker without one. */
    byte[] wifiThrottleHelp(String make) {
        if (!wifiThrottleHelp.has(make)) {
            throw new BackendServer.HttpError(404, "No Wi-Fi throttling page for " + make);
        }
        return wifiThrottleHelp.get(make).getAsString().getBytes(StandardCharsets.UTF_8);
    }

    /** The page at this path ({@code pages.json}), or null when there is none. */
    byte[] page(String path) {
        return pages.has(path) ? pages.get(path).getAsString().getBytes(StandardCharsets.UTF_8) : null;
    }

    /** A map tile package (MBTiles file {@code mappackages/KEY}) that S3Util's bucket holds, e.g. "1.mbtiles". */
    byte[] mapPackage(String key) {
        try (InputStream in = key.matches("[A-Za-z0-9_-]+\\.mbtiles")
                ? Campus.class.getResourceAsStream(DATA_PATH + "mappackages/" + key) : null) {
            if (in == null) {
                throw new BackendServer.HttpError(404, "No map package " + key);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** {@code storage?key=..&id=ID}: the image ID (the PNG {@code icons/ID.png}), as the CMS names them. */
    byte[] image(String id) {
        try (InputStream in = id.matches("[A-Za-z0-9_-]+")
                ? Campus.class.getResourceAsStream(DATA_PATH + "icons/" + id + ".png") : null) {
            if (in == null) {
                throw new BackendServer.HttpError(404, "No image " + id);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The content (CMS) answers. */
    CmsContent cms() {
        return cms;
    }

    /**
     * {@code mapOverlays?property=P[&building=B][&floor=F]}: the property's overlays, narrowed to a
     * building and a floor when given (-1: not given).
     */
    String mapOverlays(int propertyId, int buildingId, int floorId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : overlays) {
            JsonObject overlay = element.getAsJsonObject();
            if (overlay.get("propertyId").getAsInt() != propertyId
                    || (buildingId > 0 && overlay.get("buildingId").getAsInt() != buildingId)
                    || (floorId > 0 && overlay.get("floorId").getAsInt() != floorId)) {
                continue;
            }
            result.add(overlay.deepCopy());
        }
        return GSON.toJson(result);
    }

    // ---------------------------------------------------------------------------------------------
    // The data itself, for the other endpoints

    public List<Integer> propertyIds() {
        return new ArrayList<>(properties.keySet());
    }

    /** The property list row (engine format), or null. */
    public JsonObject property(int propertyId) {
        JsonObject row = properties.get(propertyId);
        return row == null ? null : row.deepCopy();
    }

    /** The data item JSON of a property (type 200) as served, or null. */
    public JsonObject propertyData(int propertyId) {
        DataItem item = propertyItems.get(propertyId);
        return item == null ? null : item.json();
    }

    /** The data item JSON of a building (type 900) as served, or null. */
    public JsonObject buildingData(int buildingId) {
        DataItem item = buildingItems.get(buildingId);
        return item == null ? null : item.json();
    }

    public JsonArray scheduledAlerts() {
        return scheduledAlerts.deepCopy();
    }

    public JsonArray emergencyAlerts() {
        return emergencyAlerts.deepCopy();
    }

    public JsonArray campaigns() {
        return campaigns.deepCopy();
    }

    // ---------------------------------------------------------------------------------------------

    private static int intField(JsonObject json, String name) {
        JsonElement value = json.get(name);
        try {
            return value.getAsInt();
        } catch (RuntimeException e) {
            throw new BackendServer.HttpError(400, name + " is expected to be a number");
        }
    }

    private static JsonObject read(String file) {
        JsonObject json = readOptional(file);
        if (json == null) {
            throw new IllegalStateException("Missing campus data file " + DATA_PATH + file);
        }
        return json;
    }

    /** A data file without its _comment, or null when there is none. */
    private static JsonObject readOptional(String file) {
        InputStream in = Campus.class.getResourceAsStream(DATA_PATH + file);
        if (in == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            json.remove(COMMENT);
            return json;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static byte[] gzip(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** One map data file on the file server. */
    private static final class DataItem {
        final String dataId;
        final int type;
        final int ownerId;
        final int version;
        private final JsonObject json;
        /** The item JSON, gzip-compressed, as it goes into the zip. */
        final byte[] gzip;

        DataItem(String dataId, int type, int ownerId, int version, JsonObject json) {
            this.dataId = dataId;
            this.type = type;
            this.ownerId = ownerId;
            this.version = version;
            this.json = json;
            this.gzip = gzip(GSON.toJson(json));
        }

        JsonObject json() {
            return json.deepCopy();
        }
    }
}
