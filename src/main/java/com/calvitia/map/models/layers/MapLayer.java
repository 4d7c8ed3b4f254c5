package com.calvitia.map.models.layers;

import com.carto.layers.VectorElementEventListener;
import com.carto.projections.Projection;
import com.calvitia.map.events.ICalvitiaVectorTileClicked;
import com.calvitia.map.views.CalvitiaMapView;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.Entity;

import java.util.List;

/**
 * Base of the map layers of one property, building and floor (ids are -1 where not set). The
 * subclasses hold one Carto layer each and guard it with mMapLayerLock.
 */
public abstract class MapLayer {
    protected final Object mMapLayerLock = new Object();
    protected CalvitiaMapView mMapView;
    protected Projection projection;
    protected final CoreApi coreApi;

    private final int propertyId;
    private final int buildingId;
    private final int floorId;
    private String layerName;

    protected MapLayer(CoreApi coreApi, int propertyId, int buildingId, int floorId) {
        this.coreApi = coreApi;
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
    }

    protected abstract void applyStyle(int style);

    protected abstract void applyMapPerspective(int perspective);

    public abstract void moveLayerToTop();

    abstract void setClickEventListener(VectorElementEventListener vectorElementEventListener, ICalvitiaVectorTileClicked vectorTileClicked);

    public abstract void clear();

    public abstract void removeFromMap();

    public abstract Boolean isNull();

    public abstract void setVisible(boolean visible);

    public abstract float getOpacity();

    public abstract void setOpacity(float opacity);

    /**
     * @return true when the entity is on this layer and its look changed
     */
    public abstract boolean handleEntitySelection(Entity entity, boolean selected);

    public abstract void refreshAllText();

    public abstract void setEntityVisibility(List<Integer> entityIds, boolean visible);

    public abstract void setEntityVisibility(int entityId, boolean visible);

    public abstract void setEntityTextVisibility(int entityId, boolean visible);

    /**
     * The subclasses delete their own Carto objects; the base holds none, so nothing is left to
     * release here.
     */
    public void onDestroy() {
    }

    /**
     * Looks the entity up in the cached data of this layer's building (or property when the layer
     * has no building); null when it is not cached.
     */
    public Entity getEntity(int entityId) {
        if (coreApi == null) {
            return null;
        }
        return coreApi.propertyManager().getEntity(propertyId, buildingId, floorId, entityId);
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public String getLayerName() {
        return layerName;
    }
}
