package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;

/**
 * The position of a point entity, for drawing.
 */
public class MapPoint {
    private final Entity entity;

    MapPoint(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public int getFloorId() {
        return entity.getFloorId();
    }

    public String getName() {
        return entity.getName();
    }

    /**
     * Null when the entity has no geometry.
     */
    public Mercator getPosition() {
        return entity.getGeometry().isEmpty() ? null : entity.getGeometry().get(0);
    }
}
