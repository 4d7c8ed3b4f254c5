package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;

/**
 * The outline of a polygon entity, for drawing.
 */
public class MapPolygon {
    private final Entity entity;

    MapPolygon(Entity entity) {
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
     * The outline's vertices (the closing edge back to the first is implied).
     */
    public MercatorVector getBoundary() {
        return entity.getGeometry();
    }
}
