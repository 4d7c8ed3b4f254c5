/*
 * Tracks the single entity selected on the map, reports selection and deselection as map analytics
 * events when the entity carries a search entity, and tells the layer for that entity's property
 * to show or clear the selection. selectEntity compares the new entity with the held one by all
 * four ids, may deselect the old one first, then marks and stores the new one; deselectEntity
 * unmarks the held entity and clears it.
 */
package com.calvitia.map.utils;

import com.calvitia.corepositioning.cppObjects.swig.MapAnalyticsActionType;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.models.layers.PropertyLayers;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.SearchEntity;

public class EntitySelectionManager {

    private final CalvitiaMapApi mapApi;
    /**
     * Null when nothing is selected; it is set only by selectEntity and cleared only by
     * deselectEntity.
     */
    private Entity selectedEntity = null;

    public EntitySelectionManager(CalvitiaMapApi mapApi) {
        this.mapApi = mapApi;
    }

    public void selectEntity(Entity entity) {
        // Reselecting the same property, building, floor and entity ids does nothing, so no
        // duplicate analytics event is sent and the layer is not told twice.
        if (selectedEntity != null
                && selectedEntity.getPropertyId() == entity.getPropertyId()
                && selectedEntity.getBuildingId() == entity.getBuildingId()
                && selectedEntity.getFloorId() == entity.getFloorId()
                && selectedEntity.getEntityId() == entity.getEntityId()) {
            return;
        }

        SearchEntity searchEntity = entity.getSearchEntity();
        if (searchEntity != null) {
            CalvitiaAnalyticsApi.getInstance()
                    .addMapAnalyticsEvent(searchEntity, MapAnalyticsActionType.SELECTED);
        }

        // The old selection is kept only when it is in the same building but has a different map
        // data type; for example, old and new both in building 5 with different types skip the
        // deselect, while the same type or a different building deselects first.
        boolean isInSameLayer = selectedEntity != null
                && entity.getMapDataType() != selectedEntity.getMapDataType()
                && entity.getBuildingId() == selectedEntity.getBuildingId();
        if (!isInSameLayer) deselectEntity();
        notifyPropertyLayer(entity, true);
        selectedEntity = entity;
    }

    public void deselectEntity() {
        SearchEntity searchEntity = selectedEntity != null
                ? selectedEntity.getSearchEntity()
                : null;
        if (searchEntity != null) {
            CalvitiaAnalyticsApi.getInstance()
                    .addMapAnalyticsEvent(searchEntity, MapAnalyticsActionType.DESELECTED);
        }

        if (selectedEntity != null) {
            notifyPropertyLayer(selectedEntity, false);
            selectedEntity = null;
        }
    }

    public Entity getSelectedEntity() {
        return selectedEntity;
    }

    private void notifyPropertyLayer(Entity entity, boolean selected) {
        // If the map has no layer for this property id, the notice is dropped.
        PropertyLayers propertyLayer = mapApi.mapView().layers().getPropertyLayer(entity.getPropertyId());
        if (propertyLayer != null) {
            propertyLayer.handleEntitySelection(entity, selected);
        }
    }
}
