/*
 * A Gson model of one overlay record as served remotely and stored in the cache. It holds IDs,
 * colours and opacities with defaults, per-language name and tooltip maps, a GeoJSON-style shape,
 * and zoom-dependent display settings. Gson uses the no-argument constructor, so field
 * initializers supply defaults for missing keys, while an explicit JSON null replaces them with
 * null. The plain Gson instances used with this class ignore @Expose. Shape keeps its coordinates
 * as raw JSON and parses them only when a getAs method is called, so geometry errors appear then.
 */
package com.calvitia.map.map_overlay.datasource;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calvitia.map.map_overlay.datasource.GeoJsonGeometryParser.GeoJsonGeometryParserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapOverlayResponseItem {
    @Expose
    public String _id;
    @Expose
    public String syncId;
    @Expose
    public int propertyId;
    @Expose
    public int buildingId;
    @Expose
    public int floorId;

    @Expose
    @SerializedName("color")
    public String fillColor = "#ffffff";
    @Expose
    public float defaultFillOpacity = 1;
    @Expose
    public float defaultTextOpacity = 1;

    @Expose
    public String lineColor = "#ffffff";
    @Expose
    public float defaultBorderFillOpacity = 1;

    @Expose
    public Map<String, String> name = new HashMap<>();

    /**
     * Private, but Gson still fills it by reflection. Read it through getLocalizedToolTipText.
     */
    @Expose
    private Map<String, String> toolTipText = new HashMap<>();
    @Expose
    public Shape shape;

    @Expose
    public DynamicOverlaySettings dynamicOverlaySettings = new DynamicOverlaySettings();

    public String getLocalizedName() {
        return localize(name);
    }


    private static String localize(Map<String, String> valueObjects) {
        // Tries the device's language code, then en, then returns an empty string. With device
        // language fr and map {en: Hello, de: Hallo}, the result is Hello. Keys must be bare
        // language codes such as fr, not fr-FR.
        String locale = Locale.getDefault().getLanguage();
        String languageValue = valueObjects.get(locale);
        String fallbackLanguageValue = valueObjects.get("en");
        if (languageValue != null) return languageValue;
        if (fallbackLanguageValue != null) return fallbackLanguageValue;
        return "";
    }


    public String getLocalizedToolTipText() {
        return localize(toolTipText);
    }


    // ---------- GSON --------------

    public static class Shape {

        /**
         * Kept as a raw array because its nesting depth depends on the geometry. type is not
         * consulted by the getAs methods, so calling one that does not fit the data throws or
         * returns partial results.
         */
        @Expose
        private JsonArray coordinates;
        @Expose
        public String type;

        public ArrayList<Double> getAsPoint() throws GeoJsonGeometryParserException {
            return GeoJsonGeometryParser.parseAsPoint(coordinates);
        }

        public ArrayList<ArrayList<Double>> getAsLineString() throws GeoJsonGeometryParserException {
            return GeoJsonGeometryParser.parseAsLineString(coordinates);
        }

        public ArrayList<ArrayList<Double>> getAsMultiPoint() throws GeoJsonGeometryParserException {
            return GeoJsonGeometryParser.parseAsMultiPoint(coordinates);
        }

        public ArrayList<ArrayList<ArrayList<Double>>> getAsMultiLineString() throws GeoJsonGeometryParserException {
            return GeoJsonGeometryParser.parseAsMultiLineString(coordinates);
        }


        public ArrayList<ArrayList<ArrayList<Double>>> getAsPolygon() throws GeoJsonGeometryParserException {
            return GeoJsonGeometryParser.parseAsPolygon(coordinates);
        }

        public ArrayList<ArrayList<ArrayList<ArrayList<Double>>>> getAsMultiPolygon() throws GeoJsonGeometryParserException {
            return GeoJsonGeometryParser.parseAsMultiPolygon(coordinates);
        }
    }

    @Override
    public String toString() {
        // Uses the localized name and tooltip, so the text depends on the device language.
        return "MapOverlayResponseItem{" +
                "_id='" + _id + '\'' +
                ", name=" + getLocalizedName() +
                ", toolTipText=" + getLocalizedToolTipText() +
                '}';
    }

    public static class DynamicOverlaySettings {
        @Expose
        protected boolean enabled;
        @Expose
        public List<Zoom> zoomLevels = new ArrayList<>();

        public boolean isEnabled() {
            // Returns true only when the flag is set and the first and last zoom entries differ in
            // at least one opacity. Middle entries are never compared: first fill 1.0 and last
            // fill 0.5 gives true, while matching ends give false even if a middle entry differs.
            // A single entry is both first and last, so it always gives false.
            if (!enabled) return false;
            if (zoomLevels == null || zoomLevels.isEmpty()) return false;

            Zoom zoom1 = zoomLevels.get(0);
            Zoom zoom2 = zoomLevels.get(zoomLevels.size() - 1);
            if (zoom1 == null || zoom2 == null) return false;
            if (zoom1.borderFillOpacity != zoom2.borderFillOpacity
                    || zoom1.fillOpacity != zoom2.fillOpacity
                    || zoom1.textOpacity != zoom2.textOpacity)
                return true;
            return false;
        }

        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public static DynamicOverlaySettings fromJson(String json) {
            Gson gson = new Gson();
            // Gson returns null for a null or empty string, so the result can be null.
            return gson.fromJson(json, DynamicOverlaySettings.class);
        }

        public static class Zoom {
            @Expose
            public float value;
            @Expose
            public float fillOpacity;
            @Expose
            public float borderFillOpacity;
            @Expose
            public float textOpacity;
            @Expose
            protected boolean overrideGlobalTextLabel;
            @Expose
            public Map<String, String> textLabel = new HashMap<>();

            public String toJson() {
                Gson gson = new Gson();
                return gson.toJson(this);
            }

            public static Zoom fromJson(String json) {
                Gson gson = new Gson();
                return gson.fromJson(json, Zoom.class);
            }

            @Override
            public String toString() {
                // textLabel and overrideGlobalTextLabel are left out of the text.
                return "Zoom{" +
                        "value=" + value +
                        ", fillOpacity=" + fillOpacity +
                        ", borderFillOpacity=" + borderFillOpacity +
                        ", textOpacity=" + textOpacity +
                        '}';
            }
        }
    }
}
