/*
 * Renders entity features as a vector tile layer, styled by compiled style sets that are read from
 * a zipped asset package. Feature batches are posted to a private HandlerThread, where addFeatures
 * stores them per layer name and republishes each group to the GeoJSON tile data source, recording
 * every ENTITY_ID it sees. Selection, hiding, text hiding and colour highlights do not edit the
 * features. They write regex strings of entity ids into decoder style parameters, then call
 * notifyDecoderChanged so the tiles are decoded again. The inherited mMapLayerLock serialises work
 * on the decoder, data source and entity ids between the calling thread and the worker thread.
 * onDestroy quits that thread and deletes the native objects.
 */
package com.calvitia.map.models.layers;

import android.os.Handler;
import android.os.HandlerThread;

import com.carto.core.MapRange;
import com.carto.datasources.GeoJSONVectorTileDataSource;
import com.carto.geometry.Feature;
import com.carto.geometry.FeatureCollection;
import com.carto.geometry.FeatureVector;
import com.carto.layers.VectorElementEventListener;
import com.carto.layers.VectorTileEventListener;
import com.carto.layers.VectorTileLayer;
import com.carto.layers.VectorTileRenderOrder;
import com.carto.projections.Projection;
import com.carto.styles.CompiledStyleSet;
import com.carto.ui.VectorTileClickInfo;
import com.carto.utils.ZippedAssetPackage;
import com.carto.vectortiles.MBVectorTileDecoder;
import com.calvitia.map.events.ICalvitiaVectorTileClicked;
import com.calvitia.map.utils.CartoCssMapBuilder;
import com.calvitia.map.views.MapParams;
import com.calvitia.map.views.MapViewAndBaseProjectionProvider;
import com.calvitia.map.views.CalvitiaMapView;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;
import com.calvitia.positioning.core.utils.helpers.StringHelper;
import com.calvitia.positioning.coreObjects.Entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("WeakerAccess")
public class CartoCssMapLayer extends MapLayer {
    /**
     * Holds the active compiled style set; its style parameters (lang, use_3d, the id regexes and
     * highlight keys) decide what gets drawn.
     */
    private final MBVectorTileDecoder decoder;
    /**
     * Each layer name gets its own layer id here through createLayer; features are projected with
     * the base projection.
     */
    private final GeoJSONVectorTileDataSource dataSource;
    private final VectorTileLayer tileLayer;
    private final ZippedAssetPackage assetPackage;
    /**
     * Every entity id read from added features. The visibility and selection methods act only on
     * ids found here.
     */
    private final TreeSet<Integer> entityIds = new TreeSet<>();
    /**
     * Click callback that the tile click listener reads; replaced by setClickEventListener.
     */
    private ICalvitiaVectorTileClicked data = null;
    /**
     * Set under the lock in onDestroy so that an addFeatures task already queued returns without
     * touching deleted objects.
     */
    private boolean destroyed = false;

    /**
     * Looper thread that runs the posted addFeatures tasks one after another, in the order they
     * were posted.
     */
    private final HandlerThread workerThread;
    /**
     * Layer name to its data source layer id and every feature added under that name so far.
     */
    private final HashMap<String, LayerGroup> layerGroups = new HashMap<>();

    private final HashSet<Integer> hiddenEntityIds = new HashSet<>();
    private final HashSet<Integer> hiddenTextEntityIds = new HashSet<>();
    private final HashSet<Integer> selectedEntityIds = new HashSet<>();

    /**
     * Hex colour to the entity ids drawn in that colour; updateHighlights maps each group to one
     * numbered pair of style keys.
     */
    private final ConcurrentHashMap<String, HashSet<Integer>> highlightGroups = new ConcurrentHashMap<>();

    /**
     * Collects layer options; unset ids stay -1, the spatial index defaults to on, placement
     * defaults to 0 and the name to null.
     */
    public static class Builder {
        private final CoreApi api;
        private final MapViewAndBaseProjectionProvider mapProvider;
        private final ZippedAssetPackageHelper.AssetPackageHolder config;
        private final MapRange range;

        private int propertyId = -1;
        private int buildingId = -1;
        private int floorId = -1;
        private boolean useSpatialIndex = true;
        /**
         * Placement 3 inserts the tile layer at index 0 of the map view's layers; any other value
         * appends it.
         */
        private int layerPlacement;
        private String layerName;

        public Builder(CoreApi api, MapViewAndBaseProjectionProvider mapProvider,
                       ZippedAssetPackageHelper.AssetPackageHolder config, MapRange range) {
            this.api = api;
            this.mapProvider = mapProvider;
            this.config = config;
            this.range = range;
        }

        @SuppressWarnings({"WeakerAccess", "unused"})
        public Builder setPropertyId(int propertyId) {
            this.propertyId = propertyId;
            return this;
        }

        public Builder setBuildingId(int buildingId) {
            this.buildingId = buildingId;
            return this;
        }

        public Builder setFloorId(int floorId) {
            this.floorId = floorId;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder useSpatialIndex(boolean useSpatialIndex) {
            this.useSpatialIndex = useSpatialIndex;
            return this;
        }

        public Builder setLayerPlacement(int layerPlacement) {
            this.layerPlacement = layerPlacement;
            return this;
        }

        public Builder setLayerName(String layerName) {
            this.layerName = layerName;
            return this;
        }

        /**
         * Reads the map view and base projection from the provider at build time, then names the
         * layer after it is constructed.
         */
        public CartoCssMapLayer build(boolean visible) {
            CartoCssMapLayer l = new CartoCssMapLayer(api, propertyId, buildingId, floorId, config, mapProvider.getMapView(),
                    mapProvider.getBaseProjection(), range, visible, useSpatialIndex, layerPlacement);
            l.setLayerName(layerName);
            return l;
        }
    }


    private CartoCssMapLayer(CoreApi api, int propertyId, int buildingId, int floorId, ZippedAssetPackageHelper.AssetPackageHolder config, CalvitiaMapView mapView,
                             Projection baseProjection, MapRange range, boolean visible, boolean useSpatialIndex, int layerPlacement) {
        super(api, propertyId, buildingId, floorId);

        assetPackage = config.assetPackage;

        // The thread starts before anything that can throw, so the catch below can quit it when
        // construction fails.
        workerThread = new HandlerThread("populateData");
        workerThread.start();

        synchronized (mMapLayerLock) {
            mMapView = mapView;

            try{
                projection = baseProjection;

                // Base map style 2 selects "darkstyle"; every other value selects "defaultstyle".
                CompiledStyleSet compiledStyleSet = new CompiledStyleSet(assetPackage, (MapParams.baseMapStyle == 2)
                        ? "darkstyle" : "defaultstyle");
                decoder = new MBVectorTileDecoder(compiledStyleSet);

                // Rounding outward keeps the data source covering the whole visible range: a range
                // of 15.5 to 19.2 gives tiles for zooms 15 to 20.
                int min = (int)Math.floor(range.getMin());
                int max = (int)Math.ceil(range.getMax());

                dataSource = new GeoJSONVectorTileDataSource(min, max);
                tileLayer = new VectorTileLayer(dataSource, decoder);

                // Labels render after all layers so they sit on top; buildings render in this
                // layer's own order.
                tileLayer.setLabelRenderOrder(VectorTileRenderOrder.VECTOR_TILE_RENDER_ORDER_LAST);
                tileLayer.setBuildingRenderOrder(VectorTileRenderOrder.VECTOR_TILE_RENDER_ORDER_LAYER);

                // With the spatial index on, the layer gets update priority 5; otherwise it keeps
                // its default priority.
                if (useSpatialIndex)
                    tileLayer.setUpdatePriority(5);

                // placement 3 puts the layer beneath all others
                if (layerPlacement != 3)
                    mMapView.getLayers().add(tileLayer);
                else
                    mMapView.getLayers().insert(0, tileLayer);

                // Zoom range and visibility are applied once the layer has been added to the map
                // view.
                tileLayer.setVisibleZoomRange(range);
                tileLayer.setVisible(visible);

                // Swaps in a fresh style set for the current base style and sets use_3d, so the
                // layer starts matching the global map settings.
                applyStyle(MapParams.baseMapStyle);
                applyMapPerspective(MapParams.mapPerspective);
            } catch (Exception e){
                ErrorHelper.getError(e);
                // The thread is stopped and the exception is rethrown, so callers never receive a
                // half-built layer.
                workerThread.quit();
                throw e;
            }
        }
    }

    @Override
    protected void applyStyle(int style){

        String name = (style == 2) ? "darkstyle" : "defaultstyle";
        if (decoder != null) {
            CompiledStyleSet newStyle = new CompiledStyleSet(assetPackage, name);
            decoder.setCompiledStyleSet(newStyle);
            decoder.notifyDecoderChanged();
        }
    }

    @Override
    protected void applyMapPerspective(int perspective) {
        MBVectorTileDecoder decoder = this.decoder;
        if (decoder != null){
            boolean is3dEnabled = perspective == 30;
            if (decoder != null) {
                decoder.setStyleParameter("use_3d", String.valueOf(is3dEnabled));
                decoder.notifyDecoderChanged();
            }
        }
    }

    @Override
    public void moveLayerToTop(){
        synchronized (mMapLayerLock) {
            if (mMapView == null || tileLayer == null || dataSource == null)
                return;

            MapRange range = tileLayer.getVisibleZoomRange();
            boolean visible = tileLayer.isVisible();

            // Nothing is re-added when the layer was not in the map view's list.
            if (mMapView.getLayers().remove(tileLayer)) {
                mMapView.getLayers().add(tileLayer);
                tileLayer.setVisibleZoomRange(range);
                tileLayer.setVisible(visible);
            }
        }
    }

    /**
     * Locks on this object, not on mMapLayerLock, and only posts the work; the features appear
     * once the worker thread runs addFeatures. A null or empty name drops the batch.
     */
    public synchronized void addAllGeometries(String layerName, FeatureVector featureVector) {
        if (layerName == null || layerName.isEmpty())
            return;

        // A new Handler on the same looper each time, so batches still run in the order they were
        // posted.
        Handler handler = new Handler(workerThread.getLooper());
        handler.post(() -> addFeatures(layerName, featureVector));
    }

    /**
     * Runs on the worker thread. It waits for mMapLayerLock, so it cannot run while a caller holds
     * that lock.
     */
    private void addFeatures(String layerName, FeatureVector featureVector){
        synchronized (mMapLayerLock) {
            if (destroyed)
                return;

            // The language code is refreshed before each batch so that new labels use the current
            // language.
            decoder.setStyleParameter("lang", coreApi.config().getLanguageCode());
            decoder.notifyDecoderChanged();

            LayerGroup layerGroupHolder = layerGroups.get(layerName);
            // The first batch for a name creates the group and its data source layer; if
            // createLayer throws, layerId keeps its default of 0.
            if (layerGroupHolder == null) {
                layerGroupHolder = new LayerGroup();
                layerGroups.put(layerName, layerGroupHolder);

                try {
                    layerGroupHolder.layerId = dataSource.createLayer(layerName);
                } catch (Exception ex){
                    ErrorHelper.getError(ex);
                }
            }

            // Null entries are skipped. ENTITY_ID is read as a long and cast to int.
            for (int i = 0; i < featureVector.size(); i++) {
                Feature fetaure = featureVector.get(i);
                if (fetaure != null) {
                    int eId = (int)fetaure.getProperties().getObjectElement("ENTITY_ID").getLong();
                    entityIds.add(eId);
                    layerGroupHolder.features.add(fetaure);
                }
            }

            try {
                // The whole accumulated group is sent again, not just the new batch, so the data
                // source layer holds every feature added under that name.
                dataSource.setLayerFeatureCollection(layerGroupHolder.layerId, projection, new FeatureCollection(layerGroupHolder.features));
            } catch (Exception e) {
                ErrorHelper.getError(e);
            }

            int tempFeatures = featureVector.size();
            int tempEntityIds = entityIds.size();

            // The listener is set again for each batch. The callback runs first; the click counts
            // as handled when the feature's IS_SELECTABLE is true or the callback returned true,
            // and any exception yields false.
            tileLayer.setVectorTileEventListener(new VectorTileEventListener() {
                @Override
                public boolean onVectorTileClicked(VectorTileClickInfo clickInfo) {
                    boolean closeMenu = false;

                    try {
                        closeMenu = data != null && data.onVectorTileClicked(clickInfo);
                        return clickInfo.getFeature().getProperties().getObjectElement("IS_SELECTABLE").getBool() || closeMenu;
                    } catch (Exception ex) {
                        ErrorHelper.getError(ex);
                        return false;
                    }
                }
            });

        }
    }

    @SuppressWarnings("unused")
    @Override
    void setClickEventListener(VectorElementEventListener onVectorElementClickListener, ICalvitiaVectorTileClicked iCalvitiaVectorTileClicked) {
        synchronized (mMapLayerLock) {
            if (tileLayer == null)
                return;

            data = iCalvitiaVectorTileClicked;
        }
    }

    @SuppressWarnings("unused")
    public void clear(){
        synchronized (mMapLayerLock) {
            if (entityIds != null) {
                entityIds.clear();
                hiddenEntityIds.clear();
                hiddenTextEntityIds.clear();
            }

            layerGroups.clear();

            if (dataSource == null)
                return;


            // delete layers by index until the data source has none left (at most 100)
            int count = 0;
            while (count < 100) {
                try {
                    dataSource.deleteLayer(count);
                    count++;
                } catch (Exception ex) {
                    break;
                }
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void removeFromMap(){
        synchronized (mMapLayerLock) {
            try {
                clear();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public Boolean isNull(){
        synchronized (mMapLayerLock) {
            return dataSource == null || tileLayer == null;
        }
    }

    @Override
    public void setVisible(boolean visible) {
        synchronized (mMapLayerLock) {
            if (isNull())
                return;

            tileLayer.setVisible(visible);
        }
    }

    @Override
    public float getOpacity() {
        synchronized (mMapLayerLock) {
            return tileLayer != null ? tileLayer.getOpacity() : 0.0f;
        }
    }

    @Override
    public void setOpacity(float opacity) {
        synchronized (mMapLayerLock) {
            if (tileLayer == null)
                return;


            if (tileLayer.getOpacity() != opacity) {
                tileLayer.setOpacity(opacity);
            }
        }
    }

    @Override
    public boolean handleEntitySelection(Entity entity, boolean selected) {
        boolean issueRepaint = false;
        synchronized (mMapLayerLock) {
            selectedEntityIds.clear();

            if (entityIds.contains(entity.getEntityId())) {
                // A deselect maps to -1, and only a positive id is added, so ids of 0 or less are
                // never selected.
                int selectedId = selected ? entity.getEntityId() : -1;
                if (selectedId > 0)
                    selectedEntityIds.add(entity.getEntityId());

                issueRepaint = true;
            }


            StringBuilder stringBuilder = new StringBuilder();
            Iterator<Integer> iterator = selectedEntityIds.iterator();
            while (iterator.hasNext()) {
                Integer selectedId = iterator.next();
                // Each id becomes an anchored group, joined with "|": ids 7 and 42 give
                // "(^7$)|(^42$)", in HashSet iteration order.
                stringBuilder.append("(^").append(selectedId).append("$)");
                if (iterator.hasNext())
                    stringBuilder.append("|");
            }
            String selectedIds = stringBuilder.toString();

            synchronized (mMapLayerLock) {
                decoder.setStyleParameter("selected_entity_id_regex", selectedIds);
                decoder.notifyDecoderChanged();
            }
        }

        return issueRepaint;
    }

    @Override
    public void refreshAllText() {
        synchronized (mMapLayerLock) {
            String newLanguageCode = coreApi.config().getLanguageCode();
            decoder.setStyleParameter("lang", newLanguageCode);
            decoder.notifyDecoderChanged();

            Map<String, FeatureVector> textFeatures = new HashMap<>();

            for (Integer eId : entityIds) {
                Entity entity = getEntity(eId);
                if (entity != null)
                    CartoCssMapBuilder.populateText(coreApi, entity, textFeatures);
            }

            for (Map.Entry<String, FeatureVector> newLayer : textFeatures.entrySet()) {
                String layerName = newLayer.getKey();
                FeatureVector featureVector = newLayer.getValue();
                if (featureVector == null)
                    continue;

                // The old text features go, so the new ones replace them instead of piling up.
                LayerGroup oldText = layerGroups.get(layerName);
                if (oldText != null)
                    oldText.features.clear();
                // Posts to the worker thread; that task cannot run until this method releases the
                // lock, and the old features are already cleared by then.
                addAllGeometries(layerName, featureVector);
            }
        }
    }

    @Override
    public void setEntityVisibility(List<Integer> entityIds, boolean visible) {
        boolean changed = false;
        for (Integer entityId : entityIds) {
            // Only ids of entities on this layer are changed.
            if (containsEntity(entityId)) {
                if (visible) {
                    // The non-short-circuit | makes both sets update even when the first call
                    // already returned true.
                    if (hiddenEntityIds.remove(entityId) | hiddenTextEntityIds.remove(entityId))
                        changed = true;
                } else if (hiddenEntityIds.add(entityId) | hiddenTextEntityIds.add(entityId))
                    changed = true;
            }
        }

        if (changed) {
            updateHiddenIdRegex();
            updateHiddenTextRegex();
        }
    }

    private boolean containsEntity(int entityId) {
        synchronized (mMapLayerLock) {
            return entityIds.contains(entityId);
        }
    }

    @Override
    public void setEntityVisibility(int entityId, boolean visible) {
        boolean changed = false;
        if (!containsEntity(entityId))
            return;

        if (visible) {
            if (hiddenEntityIds.remove(entityId) | hiddenTextEntityIds.remove(entityId))
                changed = true;
        } else if (hiddenEntityIds.add(entityId) | hiddenTextEntityIds.add(entityId))
            changed = true;

        if (changed) {
            updateHiddenIdRegex();
            updateHiddenTextRegex();
        }
    }

    @Override
    public void setEntityTextVisibility(int entityId, boolean visible) {
        boolean changed = false;
        if (!containsEntity(entityId))
            return;

        if (visible) {
            if (hiddenTextEntityIds.remove(entityId))
                changed = true;
        } else if (hiddenTextEntityIds.add(entityId))
            changed = true;

        if (changed) {
            updateHiddenTextRegex();
        }
    }

    /**
     * One set per colour; an entity can sit in several colour groups at once. Each call rewrites
     * every highlight parameter.
     */
    public void highlightEntity(Entity entity, String hexColor) {
        HashSet<Integer> group = highlightGroups.get(hexColor);
        if (group == null) {
            group = new HashSet<>();
            highlightGroups.put(hexColor, group);
        }

        group.add(entity.getEntityId());

        updateHighlights();
    }

    @SuppressWarnings("unused")
    public void removeAllEntityHighlights() {
        // The decoder is updated only when there were groups to remove.
        boolean changed = !highlightGroups.isEmpty();
        highlightGroups.clear();
        if (changed)
            updateHighlights();

    }

    @SuppressWarnings("unused")
    public void removeEntityHighlightsByColor(String hexColor) {
        HashSet<Integer> removed = highlightGroups.remove(hexColor);
        if (removed != null)
            updateHighlights();

    }

    @SuppressWarnings("unused")
    public void removeEntitiesHighlight(List<Entity> entities) {
        boolean changed = false;
        for (Map.Entry<String, HashSet<Integer>> group : highlightGroups.entrySet()) {
            HashSet<Integer> groupEntIds = group.getValue();
            for (Entity entity : entities) {
                changed |= groupEntIds.remove(entity.getEntityId());
            }
        }

        // Runs before the empty groups are removed, so a group that was just emptied still fills a
        // slot, with an empty id regex.
        if (changed) {
            updateHighlights();
        }
        removeEmptyHighlightGroups();
    }

    /**
     * ConcurrentHashMap iterators allow removal during iteration, so emptied colours are dropped
     * in one pass.
     */
    private void removeEmptyHighlightGroups() {
        for (Map.Entry<String, HashSet<Integer>> group : highlightGroups.entrySet()) {
            HashSet<Integer> ids = group.getValue();
            if (ids.isEmpty()) {
                String hash = group.getKey();
                highlightGroups.remove(hash);
            }
        }
    }

    public void removeEntityHighlight(Entity entity) {
        boolean changed = false;
        for (Map.Entry<String, HashSet<Integer>> group : highlightGroups.entrySet()) {
            HashSet<Integer> ids = group.getValue();
            changed |= ids.remove(entity.getEntityId());
        }

        if (changed) {
            updateHighlights();
        }

        removeEmptyHighlightGroups();
    }

    /**
     * An empty set writes an empty string to hidden_id_regex.
     */
    private void updateHiddenIdRegex() {
        StringBuilder sb = new StringBuilder();
        Iterator<Integer> iterator = hiddenEntityIds.iterator();

        while (iterator.hasNext()) {
            Integer hiddenId = iterator.next();
            sb.append("(^").append(hiddenId).append("$)");
            if (iterator.hasNext())
                sb.append("|");
        }
        String hiddenIds = sb.toString();

        synchronized (mMapLayerLock) {
            decoder.setStyleParameter("hidden_id_regex", hiddenIds);
            decoder.notifyDecoderChanged();
        }
    }

    private void updateHiddenTextRegex() {
        StringBuilder sb = new StringBuilder();
        Iterator<Integer> iterator = hiddenTextEntityIds.iterator();

        while (iterator.hasNext()) {
            Integer hiddenId = iterator.next();
            sb.append("(^").append(hiddenId).append("$)");
            if (iterator.hasNext())
                sb.append("|");
        }
        String hiddenIds = sb.toString();

        synchronized (mMapLayerLock) {
            decoder.setStyleParameter("hidden_text_id_regex", hiddenIds);
            decoder.notifyDecoderChanged();
        }
    }

    private void updateHighlights() {
        // With no groups left, every colour key and every id key is set to an empty string, and
        // the decoder is notified once.
        if (highlightGroups.isEmpty()) {
            synchronized (mMapLayerLock) {
                for (int i = 0; i < StringHelper.MetaDataElements.HIGHLIGHT_COLORS.length; i++) {
                    String hexColorKey = StringHelper.MetaDataElements.HIGHLIGHT_COLORS[i];
                    decoder.setStyleParameter(hexColorKey, "");
                }

                for (int i = 0; i < StringHelper.MetaDataElements.HIGHLIGHT_ENTITY_IDS.length; i++) {
                    String entityIdRegexKey = StringHelper.MetaDataElements.HIGHLIGHT_ENTITY_IDS[i];
                    decoder.setStyleParameter(entityIdRegexKey, "");
                }

                decoder.notifyDecoderChanged();
            }
            return;
        }

        boolean issueRefresh = false;
        int i = 0;
        for (Map.Entry<String, HashSet<Integer>> group : highlightGroups.entrySet()) {
            // Slot i takes the i-th group in map iteration order. Groups beyond the shorter key
            // array are not shown: with 3 key pairs and 4 colours, the fourth colour is left out.
            if (i >= StringHelper.MetaDataElements.HIGHLIGHT_COLORS.length
                    || i >= StringHelper.MetaDataElements.HIGHLIGHT_ENTITY_IDS.length) {
                break;
            }

            String hex = group.getKey();
            HashSet<Integer> ids = group.getValue();

            StringBuilder sb = new StringBuilder();
            Iterator<Integer> iterator = ids.iterator();

            while (iterator.hasNext()) {
                Integer hiddenId = iterator.next();
                sb.append("(^").append(hiddenId).append("$)");
                if (iterator.hasNext())
                    sb.append("|");
            }
            String entityIdsRegex = sb.toString();

            try {
                String hexColorKey = StringHelper.MetaDataElements.HIGHLIGHT_COLORS[i];
                String entityIdRegexKey = StringHelper.MetaDataElements.HIGHLIGHT_ENTITY_IDS[i];

                synchronized (mMapLayerLock) {
                    decoder.setStyleParameter(hexColorKey, hex);
                    decoder.setStyleParameter(entityIdRegexKey, entityIdsRegex);
                }
                issueRefresh = true;
            } catch (Exception ex) {
                ErrorHelper.getError(ex);
            }

            i++;
        }

        // A single notify after all slots are written, so the tiles are decoded once.
        if (issueRefresh) {
            synchronized (mMapLayerLock) {
                decoder.notifyDecoderChanged();
            }
        }
    }

    public void onDestroy(){
        // Quitting the looper drops pending addFeatures tasks; a task already waiting on the lock
        // sees destroyed and returns.
        super.onDestroy();

        if (workerThread != null)
            if (workerThread.isAlive())
                workerThread.quit();

        synchronized (mMapLayerLock) {
            destroyed = true;

            entityIds.clear();

            if (decoder != null)
                decoder.delete();

            if (dataSource != null)
                dataSource.delete();

            if (tileLayer != null)
                tileLayer.delete();

            for (LayerGroup layerGroups : layerGroups.values()) {
                if (layerGroups.features != null) {
                    layerGroups.features.clear();
                    layerGroups.features = null;
                }
            }

            layerGroups.clear();
        }

        // The asset package is deleted after the decoder that was built from it.
        if (assetPackage != null)
            assetPackage.delete();

        hiddenEntityIds.clear();
        hiddenTextEntityIds.clear();
        selectedEntityIds.clear();
        highlightGroups.clear();
    }

    /**
     * A data source layer id plus the features added under one layer name.
     */
    static final class LayerGroup {
        public int layerId;
        public FeatureVector features = new FeatureVector();
    }
}
