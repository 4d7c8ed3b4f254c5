/*
 * Serves map overlays from a JSON array bundled as a raw app resource instead of the network. The
 * property, building and floor arguments are ignored, so every call returns the same list.
 */
package com.calvitia.map.map_overlay.datasource;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvitia.map.R;
import com.calvitia.positioning.core.network.property_metadata.StringsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class FakeMapOverlayRemoteApi extends MapOverlayRemoteApi {
    private final Context context;

    public FakeMapOverlayRemoteApi(Context context) {
        this.context = context;
    }

    @Override
    public List<MapOverlayResponseItem> getMapOverlays(int propertyId, int buildingId, int floorId) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.map_overlay_response_207);
        String str;

        try {
            // A read failure is rethrown as an unchecked RuntimeException, so callers get no
            // empty-list fallback as they do with the HTTP version.
            str = StringsHelper.streamToString(inputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // TypeToken keeps the generic element type, so Gson builds MapOverlayResponseItem objects
        // rather than maps.
        Type type = new TypeToken<List<MapOverlayResponseItem>>() {}.getType();
        return new Gson().fromJson(str, type);
    }
}
