/*
 * Downloads map overlays over HTTP with OkHttp. The call runs synchronously on the caller's
 * thread, and the JSON array response is streamed through Gson one element at a time. Network
 * failures from execute propagate to the caller. A body that cannot be read or parsed, including
 * an error body that is not an array, yields an empty list.
 */
package com.calvitia.map.map_overlay.datasource;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.calvitia.positioning.core.utils.common.Params;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MapOverlayRemoteApi {
    private static final String BASE_URL = Params.mapOverlayUrl;
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client per instance, with 30-second connect, read and write timeouts.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static String getServerName() {
        // Returns the first dot-separated label of the base URL's host; for example,
        // api.example.com gives api.
        return Uri.parse(BASE_URL).getHost().split("\\.")[0];
    }

    MapOverlayRemoteApi() {
    }

    /**
     * @return empty list when the response can not be parsed
     */
    @SuppressWarnings("ConstantConditions")
    List<MapOverlayResponseItem> getMapOverlays(int property, int building, int floor) throws Exception {
        return fetchMapOverlays(property, building, floor);
    }

    private List<MapOverlayResponseItem> fetchMapOverlays(int property, int building, int floor) throws Exception {
        // Building and floor are added only when positive, so -1 or 0 leaves them out. Property 5,
        // building -1 and floor 3 give /mapOverlays?property=5&floor=3.
        String url = BASE_URL + "/mapOverlays?property=" + property;
        if (building > 0) url = url + "&building=" + building;
        if (floor > 0) url = url + "&floor=" + floor;
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();

        try {
            // Any exception here becomes an empty list, including a null body or malformed JSON.
            return parseOverlays(response.body().byteStream());
        } catch (Exception e) {
            return new ArrayList<>(); // not returning null
        }
    }

    private static List<MapOverlayResponseItem> parseOverlays(InputStream inputStream) throws IOException {
        List<MapOverlayResponseItem> list = new ArrayList<>();
        try (JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"))) {
            // A top-level JSON array is required. Anything else makes beginArray throw, and
            // fetchMapOverlays turns that into an empty list.
            reader.beginArray();
            while (reader.hasNext()) {
                // Each element is bound straight from the reader, so the body is never held as one
                // string.
                MapOverlayResponseItem obj = new Gson().fromJson(reader, MapOverlayResponseItem.class);
                list.add(obj);
            }
            reader.endArray();
        }
        return list;
    }
}
