// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Reading helpers for the stand-in's JSON map data (see README.md beside this package). */
final class MapDataJson {
    private MapDataJson() {
    }

    static int getInt(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsInt() : fallback;
    }

    static double getDouble(JsonObject o, String key, double fallback) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsDouble() : fallback;
    }

    static boolean getBoolean(JsonObject o, String key, boolean fallback) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsBoolean() : fallback;
    }

    static String getString(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : fallback;
    }

    static JsonArray getArray(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** [[x, y], ...] in EPSG:3857 metres. */
    static MercatorVector getPoints(JsonObject o, String key) {
        MercatorVector points = new MercatorVector();
        for (JsonElement e : getArray(o, key)) {
            JsonArray xy = e.getAsJsonArray();
            points.add(new Mercator(xy.get(0).getAsDouble(), xy.get(1).getAsDouble()));
        }
        return points;
    }
}
