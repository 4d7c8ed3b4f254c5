/*
 * Describes one click on the map: a click type, a Mercator-zone location, an optional entity and
 * string metadata. The constructor is private, so events are made through the nested Builder,
 * whose setters change the one event it created in its own constructor. build returns that same
 * object, so setters called after build still change it. equals compares the type, the four entity
 * ids when an entity is set, and the location's ids and coordinates; hashCode uses only the type
 * and location ids, which equal events share.
 */
package com.calvitia.map.models.events;

import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.positioning.coreObjects.Entity;

import java.util.HashMap;
import java.util.Objects;

public class MapClickEvent {
    private ClickType clickType;
    /**
     * Stays null unless Builder.setClickEntity sets it; equals treats an entity on only one side
     * as a mismatch.
     */
    private Entity clickEntity = null;
    private final IMercatorZone clickLocation;
    private HashMap<String, String> customMetaData = new HashMap<>();



    /**
     * Event for a click on the map.
     */
    private MapClickEvent(ClickType clickType, IMercatorZone clickLocation) {
        this.clickType = clickType;
        this.clickLocation = clickLocation;
    }

    public ClickType getClickType() {
         return this.clickType;
    }

    public IMercatorZone getClickLocation() {
        return this.clickLocation;
    }

    /**
     * The entity that was clicked, or null if none was set.
     */
    public Entity getClickEntity() {
        return this.clickEntity;
    }

    public HashMap<String,String> getCustomMetaData() {
        return this.customMetaData;
    }

    public static class Builder {
        private final MapClickEvent event;

        public Builder(ClickType clickType, IMercatorZone clickLocations){
            this.event = new MapClickEvent(clickType, clickLocations);
        }

        public Builder setClickEntity(Entity clickEntity) {
            this.event.clickEntity = clickEntity;
            return this;
        }

        public Builder setCustomMetaData(HashMap<String, String> customMetaData) {
            // Stores the given map itself, so later changes by the caller show up in the event;
            // passing null makes getCustomMetaData return null.
            this.event.customMetaData = customMetaData;
            return this;
        }

        /**
         * Sets the click type to ClickType.CLICK_TYPE_DESELECT
         */
        public Builder setClickTypeAsDeselection() {
            // Overrides whatever type was given to the Builder constructor.
            this.event.clickType = ClickType.CLICK_TYPE_DESELECT;
            return this;
        }

        public MapClickEvent build() {
            return this.event;
        }
    }

    @Override
    public boolean equals(Object object)
    {
        boolean result;
        // Quick Reference Check
        if (object == this)
        {
            return true;
        } else if (!(object instanceof MapClickEvent))
        {
            return false;
        } else
        {
            // Cast to the appropriate type and compare key values
            MapClickEvent mapClickEvent = (MapClickEvent) object;

            result = clickType == mapClickEvent.clickType;

            // Null check of entity
            if (clickEntity == null && mapClickEvent.clickEntity != null) {
                return false;
            } else if (clickEntity != null && mapClickEvent.clickEntity == null) {
                return false;
            } else if (clickEntity != null) {
                result = result && clickEntity.getPropertyId() == mapClickEvent.clickEntity.getPropertyId()
                        && clickEntity.getBuildingId() == mapClickEvent.clickEntity.getBuildingId()
                        && clickEntity.getFloorId() == mapClickEvent.clickEntity.getFloorId()
                        && clickEntity.getEntityId() == mapClickEvent.clickEntity.getEntityId();
            }

            // x and y must match exactly, with no tolerance; customMetaData is never compared, so
            // events that differ only in metadata are equal.
            result = result && clickLocation.getPropertyId() == mapClickEvent.clickLocation.getPropertyId()
                    && clickLocation.getBuildingId() == mapClickEvent.clickLocation.getBuildingId()
                    && clickLocation.getFloorId() == mapClickEvent.clickLocation.getFloorId()
                    && clickLocation.getX() == mapClickEvent.clickLocation.getX()
                    && clickLocation.getY() == mapClickEvent.clickLocation.getY();

        }
        return result;
    }

    @Override
    public int hashCode() {
        int hash = Objects.hashCode(clickType);
        if (clickLocation != null) {
            // x, y and the entity are left out of the hash; that still agrees with equals, since
            // equal events have the same type and location ids.
            hash = 31 * hash + Objects.hash(clickLocation.getPropertyId(),
                    clickLocation.getBuildingId(), clickLocation.getFloorId());
        }
        return hash;
    }

    @Override
    public String toString() {
        // Gives only the click type's name, not the location or entity.
        return clickType.name();
    }
}
