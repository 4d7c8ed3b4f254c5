/*
 * Supplies overlay lists for a whole property or one floor through a callback. Each request runs
 * on a lazily created thread pool. It reads the SQLite cache first and goes to the remote API only
 * when the cache returns nothing. A remote result is written into the cache, which is then read
 * again. Response items are converted with MapOverlayItems.from, and the callback runs on the pool
 * thread. onDestroy shuts the pool down, and a later request creates a new one.
 */
package com.calvitia.map.map_overlay.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.map.map_overlay.MapOverlayItems;
import com.calvitia.map.views.MapParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class MapOverlayRepository {
    public interface MapOverlayRepositoryCallback extends Consumer<List<MapOverlayItem>> {
    }

    /**
     * Created lazily by fetchOverlays and replaced when it has been shut down.
     */
    private ExecutorService executor;
    private final boolean enabled = true;
    private final MapOverlayRemoteApi remoteApi;
    private final MapOverlayDbHelper dbHelper;


    public MapOverlayRepository(Context context) {
        remoteApi = new MapOverlayRemoteApi();
        // The application context keeps the helper from holding on to a shorter-lived context.
        dbHelper = new MapOverlayDbHelper(context.getApplicationContext());
    }

    public void onDestroy() {
        if (executor != null) {
            if (!executor.isShutdown()) {
                // shutdownNow interrupts loads in progress. A load that does not react to the
                // interrupt may still invoke its callback.
                executor.shutdownNow();
            }
            executor = null;
        }
    }

    public void getFloorMapOverlays(int propertyId, int buildingId, int floorId, MapOverlayRepositoryCallback callback) {
        fetchOverlays(propertyId, buildingId, floorId, callback);
    }

    public void getPropertyMapOverlays(int propertyId, MapOverlayRepositoryCallback callback) {
        // Passing -1 for building and floor matches the column defaults and leaves both out of the
        // remote URL.
        fetchOverlays(propertyId, -1, -1, callback);
    }

    public void getPropertyMapOverlays(String searchText, int propertyId, MapOverlayRepositoryCallback callback) {
        fetchOverlays(propertyId, -1, -1, accept -> {
            // The search filter runs between loading and delivery, on the same pool thread.
            deliverMatchingOverlays(searchText, callback, accept); // re wire the callback with filter in middle
        });
    }

    private static void deliverMatchingOverlays(String filterText, MapOverlayRepositoryCallback callback, List<MapOverlayItem> accept) {
        // Null items and items without a tooltip are dropped first, so matchesTooltip never sees a
        // null or empty tooltip.
        List<MapOverlayItem> matchingOverlays = accept.stream().filter(Objects::nonNull)
                .filter(mapOverlayItem -> hasTooltip(mapOverlayItem))
                .filter(mapOverlayItem -> matchesTooltip(filterText, mapOverlayItem))
                .collect(Collectors.toList());

        callback.accept(matchingOverlays);
    }


    private static boolean hasTooltip(MapOverlayItem mapOverlayItem) {
        return !TextUtils.isEmpty(mapOverlayItem.getTooltip());
    }

    private static boolean matchesTooltip(String filterText, MapOverlayItem mapOverlayItem) {
        String tooltip = mapOverlayItem.getTooltip();
        // Matches in either direction, ignoring case: filter "caf" matches tooltip "Cafe", and
        // filter "Main Cafe Area" matches tooltip "cafe". An empty filter matches every item that
        // has a tooltip.
        if (tooltip.toLowerCase().contains(filterText.toLowerCase())) return true;
        if (filterText.toLowerCase().contains(tooltip.toLowerCase())) return true;
        return false;
    }


    private void fetchOverlays(int propertyId, int buildingId, int floorId, MapOverlayRepositoryCallback callback) {
        // With the feature flag off, the callback runs at once on the calling thread with an empty
        // list, and no pool is created.
        if (!MapParams.enableMapOverlayFeature.get()) {
            callback.accept(new ArrayList<>());
            return;
        }
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }

        executor.execute(() -> loadFromDbOrRemote(propertyId, buildingId, floorId, callback));
    }

    private void loadFromDbOrRemote(int propertyId, int buildingId, int floorId, MapOverlayRepositoryCallback callback) {
        List<MapOverlayResponseItem> result = null;

        // A non-empty cached list is delivered without a network call. LAST_UPDATED_SEC is not
        // consulted, so stored rows are not refreshed here by age.
        result = dbHelper.queryOverlays(propertyId, buildingId, floorId);
        if (result.size() == 0) {
            try {
                // An empty remote result is still cached as an empty list. The cache query then
                // returns empty again, so the next request for the same keys goes back to the
                // network.
                result = remoteApi.getMapOverlays(propertyId, buildingId, floorId);
                // cache the remote result
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("PROPERTY_ID", propertyId);
                contentValues.put("BUILDING_ID", buildingId);
                contentValues.put("FLOOR_ID", floorId);
                contentValues.put("MAP_OVERLAY_ITEMS_JSON", new Gson().toJson(result));
                contentValues.put("LAST_UPDATED_SEC", System.currentTimeMillis() / 1000);
                // replace inserts the row, or overwrites the one with the same property, building
                // and floor key.
                db.replace("MapOverlays", null, contentValues);
            } catch (Exception e) {
                // fall back to whatever the database holds
            }
            // Re-reading gives the remote result after a successful write. If the fetch or write
            // threw, it gives whatever the cache already held.
            result = dbHelper.queryOverlays(propertyId, buildingId, floorId);
        }

        List<MapOverlayItem> finalResult = result.stream().map(MapOverlayItems::from).collect(Collectors.toList());
        callback.accept(finalResult);
    }

}
