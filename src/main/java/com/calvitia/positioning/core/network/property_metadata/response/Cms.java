package com.calvitia.positioning.core.network.property_metadata.response;

import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.positioning.core.utils.common.Params;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * What the content server (CMS) knows about properties, buildings and entities: names, texts,
 * icons, categories and keywords. Geometry, floors and ids come from the positioning engine; the
 * CMS uses the engine's ids (property, building, floor, entity). Only @Expose fields are read.
 *
 * <p>JSON shape (paths relative to the CMS base, see MetadataRemoteApi). A text is an object of
 * language code to text, e.g. {"en": "Library"}; an image is an object of language code to the
 * storage id of the image, which is appended to Params.IMAGE_BASE_URL.</p>
 * <ul>
 * <li>POST /cms/property/{id}/sync: {"syncId": "..."} (changes whenever the property's content
 * changes).</li>
 * <li>POST /cms/property/{id}: {"info": Property, "entities": [Entity]} with the property's own
 * (outdoor) entities; POST /cms/properties?properties=1,2: [{"info": ..., "entities": [...]}].</li>
 * <li>POST /cms/property/{p}/building/{b}: {"info": Building, "entities": [Entity]} with the
 * building's entities (an entity on floor -1 is the building itself).</li>
 * <li>POST /cms/categories?properties=1,2: {"categories": [Category]} (root categories, each
 * {"categoryId": "food", "name": {text}, "iconImage": {image}, "children": [Category]}).</li>
 * <li>POST /cms/search?properties=1,2&amp;lookup=text: [Entity].</li>
 * <li>GET /search/keywords?property=1&amp;text=text: {"entities": [PoiSearchEntity]}.</li>
 * <li>GET /instructions/{propertyId}: {"propertyId": 1, "buildingRoutingMessages":
 * [{"buildingId": 10, "routingMessages": [{"entityId": 1001, "startMsg": "...", "endMsg": "..."}]}]}.</li>
 * </ul>
 * Property: {"propertyId", "longName": {text}, "shortName": {text}, "logoImage": {image},
 * "buildings": [Building]}. Building: {"propertyId", "buildingId", "longName", "shortName",
 * "description" (texts), "fullAddress", "phoneNumber", "website" (plain strings), "iconImage":
 * {image}}. Entity: {"propertyId", "buildingId" (-1 outdoors), "floorId", "entityId", "nameKey",
 * "longName": {text}, "iconImage": {image}, "categories": ["categoryId", ...], "keywords":
 * {"en": ["...", ...]}, "searchable" (default true), "description", "openingHours" (texts),
 * "phoneNumber", "website" (plain strings), "coverImages": [{image}]}. PoiSearchEntity: {"propertyId",
 * "buildingId", "floorId", "entityId"}.
 */
public class Cms {

    private Cms() {
    }

    /**
     * The text in the device language, else English, else any language; "" when there is none.
     */
    public static String text(Map<String, String> texts) {
        if (texts == null || texts.isEmpty()) {
            return "";
        }
        String text = texts.get(Locale.getDefault().getLanguage());
        if (text == null || text.isEmpty()) {
            text = texts.get("en");
        }
        if (text == null || text.isEmpty()) {
            text = texts.values().stream().filter(t -> t != null && !t.isEmpty()).findFirst().orElse("");
        }
        return text;
    }

    /**
     * The full URL of the image in the device language (as {@link #text}); "" when there is none.
     */
    public static String imageUrl(Map<String, String> images) {
        String id = text(images);
        return id.isEmpty() ? "" : Params.IMAGE_BASE_URL + id;
    }

    private static Map<String, String> orEmpty(Map<String, String> texts) {
        return texts != null ? texts : new HashMap<>();
    }

    /**
     * One entity of a property or building. Equal when all four ids are.
     */
    public static class Entity {
        @Expose
        public int propertyId = -1;
        @Expose
        public int buildingId = -1;
        @Expose
        public int floorId = -1;
        @Expose
        public int entityId = -1;
        @Expose
        public String nameKey = "";
        @Expose
        public Map<String, String> longName = new HashMap<>();
        @Expose
        public Map<String, String> iconImage = new HashMap<>();
        @Expose
        public List<String> categories = new ArrayList<>();
        @Expose
        public Map<String, List<String>> keywords = new HashMap<>();
        @Expose
        public boolean searchable = true;
        @Expose
        public Map<String, String> description = new HashMap<>();
        @Expose
        public Map<String, String> openingHours = new HashMap<>();
        @Expose
        public String phoneNumber = "";
        @Expose
        public String website = "";
        @Expose
        public List<Map<String, String>> coverImages = new ArrayList<>();

        /**
         * Replaces fields the JSON set to null with empty values.
         */
        public void init() {
            if (nameKey == null) nameKey = "";
            longName = orEmpty(longName);
            iconImage = orEmpty(iconImage);
            if (categories == null) categories = new ArrayList<>();
            if (keywords == null) keywords = new HashMap<>();
            description = orEmpty(description);
            openingHours = orEmpty(openingHours);
            if (phoneNumber == null) phoneNumber = "";
            if (website == null) website = "";
            if (coverImages == null) coverImages = new ArrayList<>();
        }

        /**
         * The keywords in the device language, else English; empty when there are none.
         */
        public List<String> localizedKeywords() {
            List<String> words = keywords.get(Locale.getDefault().getLanguage());
            if (words == null || words.isEmpty()) {
                words = keywords.get("en");
            }
            return words != null ? words : new ArrayList<>();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Entity)) return false;
            Entity that = (Entity) o;
            return propertyId == that.propertyId && buildingId == that.buildingId
                    && floorId == that.floorId && entityId == that.entityId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(propertyId, buildingId, floorId, entityId);
        }
    }

    /**
     * A keyword search hit: the ids of the entity found.
     */
    public static class PoiSearchEntity {
        @Expose
        public int propertyId = -1;
        @Expose
        public int buildingId = -1;
        @Expose
        public int floorId = -1;
        @Expose
        public int entityId = -1;
    }

    public static class Property {
        @Expose
        public int propertyId = -1;
        @Expose
        public Map<String, String> longName = new HashMap<>();
        @Expose
        public Map<String, String> shortName = new HashMap<>();
        @Expose
        public Map<String, String> logoImage = new HashMap<>();
        @Expose
        public List<Building> buildings = new ArrayList<>();

        /**
         * Replaces null fields with empty values, here and in the buildings, and gives each
         * building this property's id when it has none.
         */
        public void init() {
            longName = orEmpty(longName);
            shortName = orEmpty(shortName);
            logoImage = orEmpty(logoImage);
            if (buildings == null) buildings = new ArrayList<>();
            buildings.removeIf(Objects::isNull);
            for (Building building : buildings) {
                if (building.propertyId <= 0) {
                    building.propertyId = propertyId;
                }
                building.init();
            }
        }
    }

    public static class Building {
        @Expose
        public int propertyId = -1;
        @Expose
        public int buildingId = -1;
        @Expose
        public Map<String, String> longName = new HashMap<>();
        @Expose
        public Map<String, String> shortName = new HashMap<>();
        @Expose
        public Map<String, String> description = new HashMap<>();
        @Expose
        public String fullAddress = "";
        @Expose
        public String phoneNumber = "";
        @Expose
        public String website = "";
        @Expose
        public Map<String, String> iconImage = new HashMap<>();

        /**
         * Replaces null fields with empty values.
         */
        public void init() {
            longName = orEmpty(longName);
            shortName = orEmpty(shortName);
            description = orEmpty(description);
            iconImage = orEmpty(iconImage);
            if (fullAddress == null) fullAddress = "";
            if (phoneNumber == null) phoneNumber = "";
            if (website == null) website = "";
        }
    }

    public static class PropertyResponse {
        @Expose
        public Property info;
        @Expose
        public List<Entity> entities;
    }

    public static class BuildingResponse {
        @Expose
        public Building info;
        @Expose
        public List<Entity> entities;
    }

    public static class CategoriesResponse {
        @Expose
        public List<Category> categories;
    }

    /**
     * Messages shown when a route starts at or ends at an entity, per building. responseCode is
     * the HTTP code of the answer, not part of the JSON.
     */
    public static class DestinationInstructionsResponse {
        @Expose
        private int propertyId;
        @Expose
        private List<BuildingRoutingMessages> buildingRoutingMessages;
        private int responseCode;

        public void setPropertyId(int propertyId) {
            this.propertyId = propertyId;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<BuildingRoutingMessages> getBuildingRoutingMessages() {
            return buildingRoutingMessages;
        }
    }

    public static class BuildingRoutingMessages {
        @Expose
        private int buildingId;
        @Expose
        private List<RoutingMessages> routingMessages = new ArrayList<>();

        public int getBuildingId() {
            return buildingId;
        }

        public List<RoutingMessages> getRoutingMessages() {
            return routingMessages != null ? routingMessages : new ArrayList<>();
        }
    }

    public static class RoutingMessages {
        @Expose
        private int entityId;
        @Expose
        private String startMsg = "";
        @Expose
        private String endMsg = "";

        public int getEntityId() {
            return entityId;
        }

        public String getStartMsg() {
            return startMsg;
        }

        public String getEndMsg() {
            return endMsg;
        }
    }
}
