// Stands in for the maker's backend: the content (CMS) part of its server replacement.
package com.calvitia.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The CMS answers, in the JSON shape that Cms (core.network.property_metadata.response) describes.
 * Ids, floors, English names, building addresses and entity geometry come from the map data of
 * {@link Campus}; {@code cms.json} adds the other languages, images, categories, keywords, some
 * places' content (description, opening hours, phone, website, cover images) and the route
 * instructions. Images are ids of the file server's {@code storage?key=..&id=} (the PNGs in
 * {@code campus/icons/}).
 */
final class CmsContent {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final double EARTH_RADIUS = 6378137.0;

    private final Map<Integer, JsonObject> properties = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> buildings = new LinkedHashMap<>();
    private final Map<Integer, JsonArray> categories = new LinkedHashMap<>();
    private final Map<Integer, JsonArray> instructions = new LinkedHashMap<>();
    private final List<CmsEntity> entities = new ArrayList<>();
    /** A category id and the ids of its ancestors, with all their names (normalised), by category id. */
    private final Map<String, Set<String>> categoryTerms = new LinkedHashMap<>();
    private final Map<Integer, String> syncIds = new LinkedHashMap<>();

    CmsContent(Campus campus, JsonObject cms) {
        Map<Integer, JsonObject> cmsEntities = new LinkedHashMap<>();
        for (JsonElement element : cms.getAsJsonArray("entities")) {
            cmsEntities.put(element.getAsJsonObject().get("entityId").getAsInt(), element.getAsJsonObject());
        }
        Map<Integer, JsonObject> cmsProperties = new LinkedHashMap<>();
        for (JsonElement element : cms.getAsJsonArray("properties")) {
            cmsProperties.put(element.getAsJsonObject().get("propertyId").getAsInt(), element.getAsJsonObject());
        }
        for (int propertyId : campus.propertyIds()) {
            JsonObject row = campus.property(propertyId);
            JsonObject extra = cmsProperties.getOrDefault(propertyId, new JsonObject());
            JsonObject info = new JsonObject();
            info.addProperty("propertyId", propertyId);
            info.add("longName", texts(row, "longName", extra));
            info.add("shortName", texts(row, "shortName", extra));
            info.add("logoImage", object(extra, "logoImage"));
            Map<Integer, JsonObject> cmsBuildings = new LinkedHashMap<>();
            for (JsonElement element : array(extra, "buildings")) {
                cmsBuildings.put(element.getAsJsonObject().get("buildingId").getAsInt(), element.getAsJsonObject());
            }
            JsonArray buildingInfos = new JsonArray();
            for (JsonElement element : row.getAsJsonArray("buildings")) {
                JsonObject buildingRow = element.getAsJsonObject();
                int buildingId = buildingRow.get("buildingId").getAsInt();
                JsonObject buildingExtra = cmsBuildings.getOrDefault(buildingId, new JsonObject());
                JsonObject building = new JsonObject();
                building.addProperty("propertyId", propertyId);
                building.addProperty("buildingId", buildingId);
                building.add("longName", texts(buildingRow, "longName", buildingExtra));
                building.add("shortName", texts(buildingRow, "shortName", buildingExtra));
                building.add("description", texts(buildingRow, "description", buildingExtra));
                building.addProperty("fullAddress", string(buildingRow, "fullAddress"));
                building.addProperty("phoneNumber", string(buildingRow, "phoneNumber"));
                building.addProperty("website", string(buildingRow, "website"));
                building.add("iconImage", object(buildingExtra, "iconImage"));
                buildings.put(buildingId, building);
                buildingInfos.add(building);

                JsonObject data = campus.buildingData(buildingId);
                if (data != null) {
                    addEntities(propertyId, buildingId, data, cmsEntities);
                }
            }
            info.add("buildings", buildingInfos);
            properties.put(propertyId, info);
            JsonObject data = campus.propertyData(propertyId);
            if (data != null) {
                addEntities(propertyId, -1, data, cmsEntities);
            }
            JsonArray roots = array(extra, "categories");
            categories.put(propertyId, roots);
            addCategoryTerms(roots, new HashSet<>());
            JsonArray routing = array(extra, "instructions");
            instructions.put(propertyId, routing);
            syncIds.put(propertyId, digest(info, propertyEntities(propertyId), roots, routing));
        }
    }

    private void addEntities(int propertyId, int buildingId, JsonObject data, Map<Integer, JsonObject> cmsEntities) {
        for (JsonElement element : data.getAsJsonArray("entities")) {
            JsonObject mapEntity = element.getAsJsonObject();
            int entityId = mapEntity.get("entityId").getAsInt();
            JsonObject extra = cmsEntities.getOrDefault(entityId, new JsonObject());
            JsonObject entity = new JsonObject();
            entity.addProperty("propertyId", propertyId);
            entity.addProperty("buildingId", buildingId);
            entity.addProperty("floorId", mapEntity.has("floorId") ? mapEntity.get("floorId").getAsInt() : -1);
            entity.addProperty("entityId", entityId);
            String name = string(mapEntity, "name");
            entity.addProperty("nameKey", mapEntity.has("nameKey") ? mapEntity.get("nameKey").getAsString() : name);
            JsonObject longName = new JsonObject();
            longName.addProperty("en", name);
            object(extra, "longName").entrySet().forEach(e -> longName.add(e.getKey(), e.getValue()));
            entity.add("longName", longName);
            entity.add("iconImage", object(extra, "iconImage"));
            entity.add("categories", array(extra, "categories"));
            entity.add("keywords", object(extra, "keywords"));
            entity.addProperty("searchable", !mapEntity.has("searchable") || mapEntity.get("searchable").getAsBoolean());
            for (String content : List.of("description", "openingHours", "phoneNumber", "website", "coverImages")) {
                if (extra.has(content)) {
                    entity.add(content, extra.get(content));
                }
            }
            entities.add(new CmsEntity(entity, location(mapEntity)));
        }
    }

    private void addCategoryTerms(JsonArray level, Set<String> ancestorTerms) {
        for (JsonElement element : level) {
            JsonObject category = element.getAsJsonObject();
            Set<String> terms = new HashSet<>(ancestorTerms);
            terms.add(normalize(category.get("categoryId").getAsString()));
            for (Map.Entry<String, JsonElement> name : object(category, "name").entrySet()) {
                terms.add(normalize(name.getValue().getAsString()));
            }
            categoryTerms.put(category.get("categoryId").getAsString(), terms);
            addCategoryTerms(array(category, "children"), terms);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Answers

    /** POST /cms/property/{id}/sync: {"syncId"}, a digest of the property's content. */
    String sync(int propertyId) {
        JsonObject response = new JsonObject();
        response.addProperty("syncId", known(syncIds.get(propertyId), "property " + propertyId));
        return GSON.toJson(response);
    }

    /** POST /cms/property/{id}: {"info": Property, "entities": [its outdoor entities]}. */
    String property(int propertyId) {
        return GSON.toJson(propertyResponse(propertyId));
    }

    /** POST /cms/properties?properties=1,2: [PropertyResponse] of the known ones. */
    String properties(List<Integer> propertyIds) {
        JsonArray result = new JsonArray();
        for (int propertyId : propertyIds) {
            if (properties.containsKey(propertyId)) {
                result.add(propertyResponse(propertyId));
            }
        }
        return GSON.toJson(result);
    }

    /** POST /cms/property/{p}/building/{b}: {"info": Building, "entities": [the building's entities]}. */
    String building(int propertyId, int buildingId) {
        JsonObject info = buildings.get(buildingId);
        if (info == null || info.get("propertyId").getAsInt() != propertyId) {
            throw new BackendServer.HttpError(404, "No building " + buildingId + " in property " + propertyId);
        }
        JsonArray list = new JsonArray();
        for (CmsEntity entity : entities) {
            if (entity.propertyId == propertyId && entity.buildingId == buildingId) {
                list.add(entity.json.deepCopy());
            }
        }
        JsonObject response = new JsonObject();
        response.add("info", info.deepCopy());
        response.add("entities", list);
        return GSON.toJson(response);
    }

    /** POST /cms/categories?properties=1,2: {"categories": [root categories of those properties]}. */
    String categories(List<Integer> propertyIds) {
        JsonArray roots = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (int propertyId : propertyIds) {
            for (JsonElement category : categories.getOrDefault(propertyId, new JsonArray())) {
                if (seen.add(category.getAsJsonObject().get("categoryId").getAsString())) {
                    roots.add(category.deepCopy());
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("categories", roots);
        return GSON.toJson(response);
    }

    /**
     * POST /cms/search: [Entity] of the searchable entities of the properties that match the
     * lookup text (each of its words starts a word of a name in any language, the name key, a
     * keyword or a category name), of one of the categories when given (a category or any of its
     * ancestors, by id or name) and within radius metres of lat/long when given.
     */
    String search(List<Integer> propertyIds, String lookup, Collection<String> categoryNames,
                  double lat, double lon, double radius) {
        JsonArray result = new JsonArray();
        for (CmsEntity entity : find(propertyIds, lookup, categoryNames, lat, lon, radius)) {
            result.add(entity.json.deepCopy());
        }
        return GSON.toJson(result);
    }

    /** GET /search/keywords: {"entities": [PoiSearchEntity]}, matched as {@link #search}. */
    String keywords(int propertyId, String text, Collection<String> categoryNames,
                    double lat, double lon, double radius) {
        JsonArray result = new JsonArray();
        for (CmsEntity entity : find(List.of(propertyId), text, categoryNames, lat, lon, radius)) {
            JsonObject hit = new JsonObject();
            for (String id : new String[]{"propertyId", "buildingId", "floorId", "entityId"}) {
                hit.add(id, entity.json.get(id));
            }
            result.add(hit);
        }
        JsonObject response = new JsonObject();
        response.add("entities", result);
        return GSON.toJson(response);
    }

    /** GET /instructions/{propertyId}: {"propertyId", "buildingRoutingMessages"}. */
    String instructions(int propertyId) {
        JsonArray messages = known(instructions.get(propertyId), "property " + propertyId);
        JsonObject response = new JsonObject();
        response.addProperty("propertyId", propertyId);
        response.add("buildingRoutingMessages", messages.deepCopy());
        return GSON.toJson(response);
    }

    // ---------------------------------------------------------------------------------------------

    private JsonObject propertyResponse(int propertyId) {
        JsonObject info = known(properties.get(propertyId), "property " + propertyId);
        JsonObject response = new JsonObject();
        response.add("info", info.deepCopy());
        response.add("entities", propertyEntities(propertyId));
        return response;
    }

    private JsonArray propertyEntities(int propertyId) {
        JsonArray list = new JsonArray();
        for (CmsEntity entity : entities) {
            if (entity.propertyId == propertyId && entity.buildingId == -1) {
                list.add(entity.json.deepCopy());
            }
        }
        return list;
    }

    private List<CmsEntity> find(List<Integer> propertyIds, String lookup, Collection<String> categoryNames,
                                 double lat, double lon, double radius) {
        List<String> words = words(lookup);
        Set<String> wanted = new HashSet<>();
        if (categoryNames != null) {
            categoryNames.forEach(name -> wanted.add(normalize(name)));
        }
        List<CmsEntity> found = new ArrayList<>();
        for (CmsEntity entity : entities) {
            if (!propertyIds.contains(entity.propertyId) || !entity.json.get("searchable").getAsBoolean()) {
                continue;
            }
            if (!wanted.isEmpty() && entity.categoryTerms().stream().noneMatch(wanted::contains)) {
                continue;
            }
            if (radius > 0 && (entity.location == null || distance(lat, lon, entity.location[0], entity.location[1]) > radius)) {
                continue;
            }
            List<String> entityWords = entity.searchWords();
            if (words.stream().allMatch(word -> entityWords.stream().anyMatch(w -> w.startsWith(word)))) {
                found.add(entity);
            }
        }
        return found;
    }

    /** An entity as the CMS serves it, with where it is ([lat, lon]) for the radius filter. */
    private final class CmsEntity {
        final JsonObject json;
        final int propertyId;
        final int buildingId;
        final double[] location;

        CmsEntity(JsonObject json, double[] location) {
            this.json = json;
            this.propertyId = json.get("propertyId").getAsInt();
            this.buildingId = json.get("buildingId").getAsInt();
            this.location = location;
        }

        Set<String> categoryTerms() {
            Set<String> terms = new HashSet<>();
            for (JsonElement id : json.getAsJsonArray("categories")) {
                terms.addAll(categoryTerms.getOrDefault(id.getAsString(), Set.of(normalize(id.getAsString()))));
            }
            return terms;
        }

        /** The words the lookup text is matched against. */
        List<String> searchWords() {
            StringBuilder text = new StringBuilder(json.get("nameKey").getAsString().replace('_', ' '));
            json.getAsJsonObject("longName").entrySet().forEach(e -> text.append(' ').append(e.getValue().getAsString()));
            for (Map.Entry<String, JsonElement> language : json.getAsJsonObject("keywords").entrySet()) {
                language.getValue().getAsJsonArray().forEach(keyword -> text.append(' ').append(keyword.getAsString()));
            }
            categoryTerms().forEach(term -> text.append(' ').append(term));
            return words(text.toString());
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** Lower case, without accents ("Café" -> "cafe"). */
    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : normalize(text == null ? "" : text).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** [lat, lon] of a map entity: its point, the middle vertex of a line, the vertex mean of an outline. */
    private static double[] location(JsonObject mapEntity) {
        JsonArray points = array(mapEntity, "coordinates");
        if (points.size() == 0) {
            return null;
        }
        double x = 0;
        double y = 0;
        if ("POLYLINE".equals(string(mapEntity, "geometryType"))) {
            JsonArray middle = points.get(points.size() / 2).getAsJsonArray();
            x = middle.get(0).getAsDouble();
            y = middle.get(1).getAsDouble();
        } else {
            for (JsonElement point : points) {
                x += point.getAsJsonArray().get(0).getAsDouble() / points.size();
                y += point.getAsJsonArray().get(1).getAsDouble() / points.size();
            }
        }
        return new double[]{Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2),
                Math.toDegrees(x / EARTH_RADIUS)};
    }

    /** Great-circle metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /** {"en": the map data's text} with the other languages of cms.json added. */
    private static JsonObject texts(JsonObject row, String key, JsonObject extra) {
        JsonObject texts = new JsonObject();
        if (row.has(key)) {
            texts.addProperty("en", row.get(key).getAsString());
        }
        object(extra, key).entrySet().forEach(e -> texts.add(e.getKey(), e.getValue()));
        return texts;
    }

    private static JsonObject object(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject().deepCopy() : new JsonObject();
    }

    private static JsonArray array(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray().deepCopy() : new JsonArray();
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private static <T> T known(T value, String what) {
        if (value == null) {
            throw new BackendServer.HttpError(404, "No " + what);
        }
        return value;
    }

    private static String digest(JsonElement... parts) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] hash = sha.digest(GSON.toJson(Arrays.asList(parts)).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", hash[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
