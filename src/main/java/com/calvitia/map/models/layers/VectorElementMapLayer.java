/*
 * Wraps one Carto vector layer and its local vector data source, tagged with property, building
 * and floor ids, and keeps a per-entity record of the vector elements drawn for each entity id.
 * Elements enter through addAllVectorElements, which merges them into that record and pushes the
 * new ones into the data source in one batch, or through the raw add, addAll, remove and removeAll
 * calls, which touch only the data source. Style changes, 2D/3D perspective switches, selection,
 * text refreshes and visibility changes then work on the recorded elements in place and tell the
 * data source that elements changed. Most operations run under the mMapLayerLock shared with
 * MapLayer. The constructor is private, so layers come from Builder, and the constructor itself
 * inserts the layer into the map view.
 */
package com.calvitia.map.models.layers;

import android.util.SparseArray;

import com.carto.core.MapRange;
import com.carto.datasources.LocalSpatialIndexType;
import com.carto.datasources.LocalVectorDataSource;
import com.carto.geometry.DouglasPeuckerGeometrySimplifier;
import com.carto.layers.Layer;
import com.carto.layers.LayerVector;
import com.carto.layers.VectorElementEventListener;
import com.carto.layers.VectorLayer;
import com.carto.projections.Projection;
import com.carto.styles.LineStyleBuilder;
import com.carto.styles.Polygon3DStyleBuilder;
import com.carto.styles.PolygonStyleBuilder;
import com.carto.styles.TextStyleBuilder;
import com.carto.vectorelements.Polygon3D;
import com.carto.vectorelements.VectorElement;
import com.carto.vectorelements.VectorElementVector;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.map.events.ICalvitiaVectorTileClicked;
import com.calvitia.map.utils.VectorElementMapBuilder;
import com.calvitia.map.views.MapParams;
import com.calvitia.map.views.MapViewAndBaseProjectionProvider;
import com.calvitia.map.views.CalvitiaMapView;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.MapPoint;
import com.calvitia.positioning.coreObjects.MapPolygon;
import com.calvitia.positioning.coreObjects.MapPolyline;

import java.util.List;

public class VectorElementMapLayer extends MapLayer {
    /**
     * the vector data source, this class is backed by the native lib
     */
    private LocalVectorDataSource mDataSource = null;
    /**
     * Null when construction failed or after onDestroy; isNull, setVisible and the opacity methods
     * look this layer up in the map view's layer list before using it.
     */
    private VectorLayer mVectorLayer = null;

    /**
     * Per-entity record keyed by entity id; styling, perspective, selection, text and visibility
     * calls all walk or query it, while add, addAll, remove and removeAll change only the data
     * source and leave this record untouched.
     */
    private final SparseArray<EntityVectorElements> vectorElementsMap = new SparseArray<>();

    /**
     * Builds the data source, wraps it in a VectorLayer and inserts that layer into the map view's
     * layer stack. Any exception during setup is swallowed, so fields assigned before the failure
     * stay set and later ones stay null; callers detect this through isNull.
     */
    private VectorElementMapLayer(
        CoreApi coreApi,
        int propertyId,
        int buildingId,
        int floorId,
        CalvitiaMapView calvitiaMapView,
        Projection baseProjection,
        MapRange mapRange,
        boolean visibility,
        boolean spatialIndex,
        boolean geometrySimplifier,
        int layerPlacement
    ) {
        super(coreApi, propertyId, buildingId, floorId);

        synchronized (mMapLayerLock) {
            mMapView = calvitiaMapView;
            try {
                projection = baseProjection;
                // With spatialIndex the data source uses a KD-tree index, otherwise it is created
                // with the projection alone.
                mDataSource = spatialIndex ? new LocalVectorDataSource(
                        baseProjection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE) :
                        new LocalVectorDataSource(baseProjection);
                mVectorLayer = new VectorLayer(mDataSource);
                // Douglas-Peucker simplification with the fixed tolerance below is attached to the
                // data source rather than applied to any element here.
                if (geometrySimplifier) {
                    DouglasPeuckerGeometrySimplifier simplifier =
                            new DouglasPeuckerGeometrySimplifier(0.003125f);
                    mDataSource.setGeometrySimplifier(simplifier);
                }
                // Only indexed layers get the raised update priority of 5; others keep the layer's
                // default.
                if (spatialIndex) {
                    mVectorLayer.setUpdatePriority(5);
                }

                // Only placement value 3 takes the insert path; every other value, including the
                // Builder default of 2, appends the layer on top of the layers already present.
                if (layerPlacement != 3) {
                    calvitiaMapView.getLayers().add(mVectorLayer);
                } else {
                    // insert at the bottom of the layer stack
                    calvitiaMapView.getLayers().insert(0, mVectorLayer);
                }

                // Zoom range and visibility are applied after insertion; with the Builder defaults
                // the layer shows from zoom 3 to 25.
                mVectorLayer.setVisibleZoomRange(mapRange);
                mVectorLayer.setVisible(visibility);

            } catch (Exception e) {
                // ignored, the layer then reports isNull()
            }
        }
    }

    /**
     * Moves the layer to the top by removing it and adding it back at the end of the stack. The
     * zoom range and visibility are read before removal and applied again after re-adding. If
     * remove reports the layer was not in the map, nothing is re-added, so this call never puts a
     * detached layer into the map.
     */
    @Override
    public void moveLayerToTop() {
        synchronized (mMapLayerLock) {
            if (mMapView == null || mVectorLayer == null || mDataSource == null) return;
            MapRange mapRange = mVectorLayer.getVisibleZoomRange();
            boolean isVisible = mVectorLayer.isVisible();
            boolean removed = mMapView.getLayers().remove(mVectorLayer);
            if (removed) {
                mMapView.getLayers().add(mVectorLayer);
                mVectorLayer.setVisibleZoomRange(mapRange);
                mVectorLayer.setVisible(isVisible);
            }
        }
    }

    /**
     * Merges each non-null entry of the given map into vectorElementsMap by entity id and adds the
     * new elements to the data source in one addAll call. An entry for a new id is stored as is;
     * for a known id it is folded into the stored entry with appendNoOverwrite. Polygon3D,
     * polygon, line, point and text come from the incoming entry and are added whenever non-null.
     * Markers come from the stored entry after merging, and each is added only if the entry lacked
     * that marker before, so a marker the entry already held is not added again.
     */
    public void addAllVectorElements(SparseArray<EntityVectorElements> entityVectorElementsMap) {
        synchronized (mMapLayerLock) {
            if (mDataSource == null) {
                Logger.wtf("addAllVectorElements: please setup base layer first before register listener");
                return;
            }

            // Add all new vector elements
            final int colorMode = MapParams.baseMapStyle;
            VectorElementVector vectorElementVector = new VectorElementVector();
            for (int i = 0; i < entityVectorElementsMap.size(); i++) {
                EntityVectorElements entityVectorElements = entityVectorElementsMap.valueAt(i);
                if (entityVectorElements != null) {
                    // save to the vectorElementsMap
                    EntityVectorElements evl = vectorElementsMap.get(entityVectorElements.getEntityId());
                    // Marker presence is captured before the merge, because afterwards the stored
                    // entry may hold the incoming markers too and the checks below could no longer
                    // tell which markers are new.
                    boolean hadDefaultMarker = evl != null && evl.getDefaultMarker() != null;
                    boolean hadLightMarker = evl != null && evl.getLightMarker() != null;
                    boolean hadDarkMarker = evl != null && evl.getDarkMarker() != null;
                    if (evl == null) {
                        vectorElementsMap.put(entityVectorElements.getEntityId(), entityVectorElements);
                        evl = entityVectorElements;
                    } else {
                        evl.appendNoOverwrite(entityVectorElements);
                    }

                    if (entityVectorElements.getPolygon3D() != null) {
                        vectorElementVector.add(entityVectorElements.getPolygon3D());
                    }
                    if (entityVectorElements.getPolygon() != null) {
                        vectorElementVector.add(entityVectorElements.getPolygon());
                    }
                    if (entityVectorElements.getLine() != null) {
                        vectorElementVector.add(entityVectorElements.getLine());
                    }
                    if (entityVectorElements.getPoint() != null) {
                        vectorElementVector.add(entityVectorElements.getPoint());
                    }
                    if (entityVectorElements.getText() != null) {
                        vectorElementVector.add(entityVectorElements.getText());
                    }

                    boolean hasDefaultMarker = evl.getDefaultMarker() != null;
                    boolean hasLightMarker = evl.getLightMarker() != null;
                    boolean hasDarkMarker = evl.getDarkMarker() != null;
                    // Marker visibility by style: 1 shows the light marker, 2 the dark one,
                    // anything else the default. The default marker shows in styles 1 and 2 only
                    // when the preferred one is missing, and the third marker is hidden. Example:
                    // style 2 with default and light markers but no dark one shows the default and
                    // hides the light.
                    if (colorMode == 1) {
                        // set marker, prefer Light marker if both present
                        if (hasLightMarker) {
                            evl.getLightMarker().setVisible(true);
                            if (!hadLightMarker) {
                                vectorElementVector.add(evl.getLightMarker());
                            }
                        }
                        if (hasDefaultMarker) {
                            evl.getDefaultMarker().setVisible(!hasLightMarker);
                            if (!hadDefaultMarker) {
                                vectorElementVector.add(evl.getDefaultMarker());
                            }
                        }
                        if (hasDarkMarker) {
                            evl.getDarkMarker().setVisible(false);
                            if (!hadDarkMarker) {
                                vectorElementVector.add(evl.getDarkMarker());
                            }
                        }
                    } else if (colorMode == 2) {
                        if (hasDarkMarker) {
                            evl.getDarkMarker().setVisible(true);
                            if (!hadDarkMarker) {
                                vectorElementVector.add(evl.getDarkMarker());
                            }
                        }
                        if (hasDefaultMarker) {
                            evl.getDefaultMarker().setVisible(!hasDarkMarker);
                            if (!hadDefaultMarker) {
                                vectorElementVector.add(evl.getDefaultMarker());
                            }
                        }
                        if (hasLightMarker) {
                            evl.getLightMarker().setVisible(false);
                            if (!hadLightMarker) {
                                vectorElementVector.add(evl.getLightMarker());
                            }
                        }
                    } else {
                        if (hasDefaultMarker) {
                            evl.getDefaultMarker().setVisible(true);
                            if (!hadDefaultMarker) {
                                vectorElementVector.add(evl.getDefaultMarker());
                            }
                        }
                        if (hasLightMarker) {
                            evl.getLightMarker().setVisible(false);
                            if (!hadLightMarker) {
                                vectorElementVector.add(evl.getLightMarker());
                            }
                        }
                        if (hasDarkMarker) {
                            evl.getDarkMarker().setVisible(false);
                            if (!hadDarkMarker) {
                                vectorElementVector.add(evl.getDarkMarker());
                            }
                        }
                    }
                }
            }
            // An empty batch skips the native call, for example when every incoming entry was null
            // or carried only markers the stored entry already had.
            if (!vectorElementVector.isEmpty()) {
                mDataSource.addAll(vectorElementVector);
            }
        }
    }

    /**
     * Registers the element event listener on the vector layer, or logs and returns when
     * construction left no layer.
     */
    @Override
    void setClickEventListener(VectorElementEventListener vectorElementEventListener, ICalvitiaVectorTileClicked clickedListener) {
        synchronized (mMapLayerLock) {
            if (mVectorLayer == null) {
                Logger.wtf("setClickEventListener: please setup base layer first before register listener");
                return;
            }

            mVectorLayer.setVectorElementEventListener(vectorElementEventListener);
        }
    }

    /**
     * Adds one element to the data source only; vectorElementsMap is not updated, so styling,
     * selection and visibility calls never reach this element. Returns false when there is no data
     * source or the native call throws, after passing the exception to ErrorHelper.
     */
    public boolean add(VectorElement vectorElement) {
        synchronized (mMapLayerLock) {
            if (mDataSource == null) {
                Logger.wtf("add: please setup base layer first before register listener");
                return false;
            }
            try {
                mDataSource.add(vectorElement);
                return true;
            } catch(Exception e) {
                ErrorHelper.getError(e);
                return false;
            }
        }
    }

    /**
     * Batch form of add without the exception catch, so an exception from the native call reaches
     * the caller.
     */
    public void addAll(VectorElementVector vectorElementVector) {
        synchronized (mMapLayerLock) {
            if (mDataSource == null) {
                Logger.wtf("addAll: please setup base layer first before register listener");
                return;
            }
            mDataSource.addAll(vectorElementVector);
        }
    }

    /**
     * Makes the data source report that elements changed, for callers that modified elements
     * directly; a missing data source is skipped without logging.
     */
    public void notifyDataChanged() {
        synchronized (mMapLayerLock) {
            if (mDataSource != null) {
                mDataSource.notifyElementsChanged();
            }
        }
    }

    /**
     * Returns the data source's own result, and false when there is no data source or the call
     * throws; vectorElementsMap keeps any entry that holds the element.
     */
    public boolean remove(VectorElement vectorElement) {
        synchronized (mMapLayerLock) {
            if (mDataSource == null) {
                Logger.wtf("remove: please setup base layer first before register listener");
                return false;
            }

            try {
                return mDataSource.remove(vectorElement);
            } catch(Exception e) {
                ErrorHelper.getError(e);
                return false;
            }
        }
    }

    /**
     * A null or empty vector returns false before taking the lock, so it neither logs nor reaches
     * the data source.
     */
    public boolean removeAll(VectorElementVector vectorElementVector) {
        if(vectorElementVector == null || vectorElementVector.size() == 0) return false;

        synchronized (mMapLayerLock) {
            if (mDataSource == null) {
                Logger.wtf("removeAll: please setup base layer first before register listener");
                return false;
            }
            try {
                return mDataSource.removeAll(vectorElementVector);
            } catch (Exception e) {
                ErrorHelper.getError(e);
                return false;
            }
        }
    }

    /**
     * Empties both the per-entity record and the data source but keeps the layer in the map;
     * without a data source neither is cleared.
     */
    @Override
    public void clear() {
        synchronized (mMapLayerLock) {
            if (mDataSource == null) {
                Logger.wtf("clear: please setup base layer first before register listener ");
                return;
            }
            if (vectorElementsMap != null) {
                vectorElementsMap.clear();
            }
            mDataSource.clear();
        }
    }

    @Override
    public void removeFromMap() {
        synchronized (mMapLayerLock) {
            // Only the data is cleared: the layer stays in the map, so the building can be drawn
            // into it again. onDestroy takes it off the map and deletes it.
            clear();
        }
    }

    /**
     * Returns the data source's element list, or null when construction left no data source.
     */
    public VectorElementVector getAll() {
        synchronized (mMapLayerLock) {
            if (mDataSource == null) {
                Logger.wtf("getAll: please setup base layer first before register listener");
                return null;
            }
            return mDataSource.getAll();
        }
    }

    /**
     * True when there is no data source or when the vector layer is not found in the map view's
     * current layer list, so a layer taken out of the map also counts as null.
     */
    @Override
    public Boolean isNull() {
        synchronized (mMapLayerLock) {
            int layerPos = indexOf(mVectorLayer);
            boolean isNull = (mDataSource == null || layerPos == -1);
            return isNull;
        }
    }

    /***
     * set map layer visibility but only if the layer has been inserted
     * @param visible boolean to set visibility on/off
     */
    @Override
    public void setVisible(boolean visible) {
        synchronized (mMapLayerLock) {
            if (indexOf(mVectorLayer) != -1) {
                // The layer was just found in the map, so isNull can only be true here when the
                // data source is missing.
                if (isNull()) {
                    Logger.wtf("setVisible: set visibility, but the base layer has not setup yet. This should NEVER happen.");
                    return;
                }
                mVectorLayer.setVisible(visible);
            }
        }
    }

    /**
     * Linear scan of the map view's layers comparing each with equals; returns the position, or -1
     * when absent, which includes a null argument. Callers hold mMapLayerLock.
     */
    private int indexOf(VectorLayer vectorLayer) {
        LayerVector layerVector = mMapView.getLayers().getAll();
        for (int i = 0; i < layerVector.size(); i++) {
            Layer layer = layerVector.get(i);
            if (layer.equals(vectorLayer)) return i;
        }
        return -1;
    }

    /**
     * Returns 0 when the layer is not in the map, so a detached layer reads as fully transparent.
     */
    @Override
    public float getOpacity() {
        synchronized (mMapLayerLock) {
            int layerPos = indexOf(mVectorLayer);
            if (layerPos == -1) return 0f;
            return mVectorLayer != null ? mVectorLayer.getOpacity() : 0f;
        }
    }

    /**
     * Does nothing when the layer is not in the map; the native setter is only called when the
     * value differs.
     */
    @Override
    public void setOpacity(float opacity) {
        synchronized (mMapLayerLock) {
            int layerPos = indexOf(mVectorLayer);
            if (layerPos == -1) return;
            if (mVectorLayer == null) {
                return;
            }
            if (mVectorLayer.getOpacity() != opacity) {
                mVectorLayer.setOpacity(opacity);
            }
        }
    }

    /**
     * Reapplies the marker visibility rule of addAllVectorElements to every recorded entity for
     * the given style, then restyles its geometry with its current selection state, and notifies
     * the data source once at the end. Entities that getEntity cannot resolve are skipped
     * entirely, markers included.
     */
    @Override
    protected void applyStyle(int style) {
        synchronized (mMapLayerLock) {
            boolean isElementChanged = false;
            for (int i = 0; i < vectorElementsMap.size(); i++) {
                int entityId = vectorElementsMap.keyAt(i);
                EntityVectorElements vectorElements = vectorElementsMap.valueAt(i);
                Entity entity = getEntity(entityId);
                if (entity == null || vectorElements == null) continue;

                boolean hasDefaultMarker = vectorElements.getDefaultMarker() != null;
                boolean hasLightMarker = vectorElements.getLightMarker() != null;
                boolean hasDarkMarker = vectorElements.getDarkMarker() != null;
                if (style == 1) {
                    // Light style
                    if (hasLightMarker) {
                        vectorElements.getLightMarker().setVisible(true);
                    }
                    if (hasDefaultMarker) {
                        vectorElements.getDefaultMarker().setVisible(!hasLightMarker);
                    }
                    if (hasDarkMarker) {
                        vectorElements.getDarkMarker().setVisible(false);
                    }
                } else if (style == 2){
                    // Dark style
                    if (hasDarkMarker) {
                        vectorElements.getDarkMarker().setVisible(true);
                    }
                    if (hasDefaultMarker) {
                        vectorElements.getDefaultMarker().setVisible(!hasDarkMarker);
                    }
                    if (hasLightMarker) {
                        vectorElements.getLightMarker().setVisible(false);
                    }
                } else {
                    // Default style
                    if (hasDefaultMarker) {
                        vectorElements.getDefaultMarker().setVisible(true);
                    }
                    if (hasLightMarker) {
                        vectorElements.getLightMarker().setVisible(false);
                    }
                    if (hasDarkMarker) {
                        vectorElements.getDarkMarker().setVisible(false);
                    }

                }
                // rePlotEntities
                boolean isSelected = vectorElements.isSelected();
                // rePlotEntities returns early when the stored flag already equals the requested
                // state, so the flag is flipped first to force a restyle. Example: a selected
                // entity gets its flag set to false, rePlotEntities(entity, true) then passes its
                // guard, applies the selected styles and sets the flag back to true.
                vectorElements.setSelected(!isSelected);
                boolean changed = rePlotEntities(entity, isSelected, false);
                // Any marker counts as a change because its visibility was set above even when no
                // geometry style was rebuilt.
                isElementChanged = isElementChanged || changed || hasDefaultMarker || hasLightMarker || hasDarkMarker;
            }

            if (isElementChanged) {
                // notify once for all restyled elements
                mDataSource.notifyElementsChanged();
            }
        }
    }

    /**
     * Shows each recorded Polygon3D only in the three-dimensional mode and hides it otherwise;
     * entries whose visibility already matches are left alone, and the data source is notified
     * only when at least one changed.
     */
    @Override
    protected void applyMapPerspective(int mode) {
        // 30 is the three-dimensional perspective
        boolean is3D = mode == 30;
        synchronized (mMapLayerLock) {
            boolean isElementChanged = false;
            for (int i = 0; i < vectorElementsMap.size(); i++) {

                Polygon3D polygon3D = vectorElementsMap.valueAt(i).getPolygon3D();
                if(polygon3D == null) continue;

                boolean isPolygonVisible = polygon3D.isVisible();
                if (isPolygonVisible == is3D) {
                    continue;
                }
                polygon3D.setVisible(is3D);
                isElementChanged = true;
            }

            if (isElementChanged) {
                mDataSource.notifyElementsChanged();
            }
        }
    }

    /**
     * Restyles the entity's elements for the new selection state and notifies the data source
     * itself; returns whether any element got a new style.
     */
    @Override
    public boolean handleEntitySelection(Entity entity, boolean isSelected) {
        synchronized (mMapLayerLock) {
            return rePlotEntities(entity, isSelected, true);
        }
    }

    /**
     * Rebuilds the Polygon3D, polygon, line and text styles from VectorElementMapBuilder for the
     * given selection state; a null style builder leaves that element's style as it was. Points
     * and markers are not restyled here. Returns false without touching anything when the entity
     * has no record or is already in the requested state; otherwise the stored flag is updated
     * even if no style changed.
     */
    private boolean rePlotEntities(Entity entity, boolean isSelected, boolean notifyDataSource) {
        EntityVectorElements vectorElements = vectorElementsMap.get(entity.getEntityId());
        if(vectorElements == null || vectorElements.isSelected() == isSelected) return false;

        boolean isElementChanged = false;
        if (vectorElements.getPolygon3D() != null) {
            Polygon3DStyleBuilder style = VectorElementMapBuilder.getPolygon3DStyle(entity, isSelected);
            if (style != null) {
                vectorElements.getPolygon3D().setStyle(style.buildStyle());
                isElementChanged = true;
            }
        }

        if (vectorElements.getPolygon() != null) {
            PolygonStyleBuilder style = VectorElementMapBuilder.getPolygonStyle(entity, isSelected);
            if(style != null) {
                vectorElements.getPolygon().setStyle(style.buildStyle());
                isElementChanged = true;
            }
        }

        if (vectorElements.getLine() != null) {
            LineStyleBuilder style = VectorElementMapBuilder.getLineStyle(entity, isSelected);
            if(style !=null ) {
                vectorElements.getLine().setStyle(style.buildStyle());
                isElementChanged = true;
            }
        }

        if (vectorElements.getText() != null) {
            TextStyleBuilder style = VectorElementMapBuilder.getTextStyle(entity, isSelected);
            if(style != null) {
                vectorElements.getText().setStyle(style.buildStyle());
                isElementChanged = true;
            }
        }

        // applyStyle passes false so that one notification covers all entities instead of one per
        // entity.
        if(isElementChanged && notifyDataSource) {
            mDataSource.notifyElementsChanged();
        }

        vectorElements.setSelected(isSelected);

        return isElementChanged;
    }

    /**
     * Copies the name of the entity's polygon, polyline or point, chosen by its geometry type,
     * into the entity's text element; other geometry types and missing geometry keep the old text.
     * The data source is notified once after the loop, even when nothing changed.
     */
    @Override
    public void refreshAllText() {
        synchronized (mMapLayerLock) {
            for (int i = 0; i < vectorElementsMap.size(); i++) {
                int entityId = vectorElementsMap.keyAt(i);
                EntityVectorElements vectorElements = vectorElementsMap.valueAt(i);
                if (vectorElements == null) continue;
                Entity entity = getEntity(entityId);
                if (entity == null || vectorElements.getText() == null) continue;
                if(entity.getGeometryType() == Common.GeometryType.POLYGON) {
                    MapPolygon polygon = entity.getPolygon();
                    if(polygon != null) {
                        vectorElements.getText().setText(polygon.getName());
                    }
                } else if(entity.getGeometryType() == Common.GeometryType.POLYLINE) {
                    MapPolyline polyline = entity.getPolyline();
                    if(polyline != null) {
                        vectorElements.getText().setText(polyline.getName());
                    }
                } else if(entity.getGeometryType() == Common.GeometryType.POINT) {
                    MapPoint point = entity.getPoint();
                    if(point != null) {
                        vectorElements.getText().setText(point.getName());
                    }
                }
            }
            if (mDataSource != null) mDataSource.notifyElementsChanged();
        }
    }

    /**
     * Ids without a record are skipped; the notification is sent regardless.
     */
    @Override
    public void setEntityVisibility(List<Integer> entityIds, boolean visibility) {
        synchronized (mMapLayerLock) {
            for (int id : entityIds) {
                EntityVectorElements evl = vectorElementsMap.get(id);
                if (evl == null) continue;
                evl.setVisible(visibility);
            }
            if (mDataSource != null) mDataSource.notifyElementsChanged();
        }
    }

    /**
     * Single-id form of the list overload, with the same unconditional notification.
     */
    @Override
    public void setEntityVisibility(int entityId, boolean visibility) {
        synchronized (mMapLayerLock) {
            EntityVectorElements evl = vectorElementsMap.get(entityId);
            if (evl != null) {
                evl.setVisible(visibility);
            }
            if (mDataSource != null) mDataSource.notifyElementsChanged();
        }
    }

    /**
     * Changes only the text element; an entity without a record or without text is left as is, but
     * the data source is still notified.
     */
    @Override
    public void setEntityTextVisibility(int entityId, boolean visibility) {
        synchronized (mMapLayerLock) {
            EntityVectorElements evl = vectorElementsMap.get(entityId);
            if (evl != null && evl.getText() != null) {
                evl.getText().setVisible(visibility);
            }
            if (mDataSource != null) mDataSource.notifyElementsChanged();
        }
    }

    /**
     * Releases the native objects in order: the data source is cleared before its delete, and the
     * vector layer is taken off the map view before its delete, after which both references are
     * nulled so the null checks in the other methods take over. Each recorded entry is then
     * cleared and the record emptied.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDataSource != null) {
            mDataSource.clear();
            mDataSource.delete(); mDataSource = null;
        }
        if (mVectorLayer != null) {
            if (mMapView != null) mMapView.getLayers().remove(mVectorLayer);
            mVectorLayer.delete(); mVectorLayer = null;
        }
        if (vectorElementsMap != null) {
            for (int i = 0; i < vectorElementsMap.size(); i++) {

                EntityVectorElements vectorElements = vectorElementsMap.valueAt(i);
                if (vectorElements == null) continue;
                vectorElements.clear();
            }
            vectorElementsMap.clear();
        }
    }

    /**
     * Collects layer settings with defaults of -1 for the three ids, zoom range 3 to 25, placement
     * 2, visible, and neither simplifier nor spatial index.
     */
    public static class Builder {
        private CoreApi api;
        private final MapViewAndBaseProjectionProvider mapViewProvider;

        private int propertyId = -1;
        private int buildingId = -1;
        private int floorId = -1;

        private MapRange mapRange = new MapRange(3.0f, 25.0f);

        private int layerPlacement = 2;
        private boolean visible = true;
        private boolean useGeometrySimplifier = false;
        private boolean useSpatialIndex = false;

        private String layerName = null;

        /**
         * The provider is only queried in build, so the map view and projection are whatever it
         * returns at that moment.
         */
        public Builder(CoreApi coreApi, MapViewAndBaseProjectionProvider mapViewProvider) {
            this.api = coreApi;
            this.mapViewProvider = mapViewProvider;
        }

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

        /**
         * @param useGeometrySimplifier to use geometry simplifier, the default is false
         * @return the builder instance to create the vector map layer
         */
        public Builder useGeometrySimplifier(boolean useGeometrySimplifier) {
            this.useGeometrySimplifier = useGeometrySimplifier;
            return this;
        }

        /**
         * @param useSpatialIndex to use a KD-tree spatial index, the default is false
         * @return the builder instance to create the vector map layer
         */
        public Builder useSpatialIndex(boolean useSpatialIndex) {
            this.useSpatialIndex = useSpatialIndex;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * Only the value 3 changes placement, inserting the layer at the bottom of the stack; all
         * other values append it.
         */
        public Builder setLayerPlacement(int layerPlacement) {
            this.layerPlacement = layerPlacement;
            return this;
        }

        public Builder setMapRange(MapRange mapRange) {
            this.mapRange = mapRange;
            return this;
        }

        public Builder setLayerName(String layerName) {
            this.layerName = layerName;
            return this;
        }

        /**
         * Constructs the layer, which inserts itself into the map view, then sets the layer name,
         * which stays null when setLayerName was never called. If setup failed inside the
         * constructor, the returned layer still exists and reports isNull.
         */
        public VectorElementMapLayer build() {
            VectorElementMapLayer vectorElementMapLayer =  new VectorElementMapLayer(
                    this.api,
                    this.propertyId,
                    this.buildingId,
                    this.floorId,
                    this.mapViewProvider.getMapView(),
                    this.mapViewProvider.getBaseProjection(),
                    this.mapRange,
                    this.visible,
                    this.useSpatialIndex,
                    this.useGeometrySimplifier,
                    this.layerPlacement
            );

            vectorElementMapLayer.setLayerName(this.layerName);
            return vectorElementMapLayer;
        }
    }

}
