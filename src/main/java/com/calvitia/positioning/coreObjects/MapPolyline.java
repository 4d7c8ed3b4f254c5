/*
 * Wraps a polyline entity for drawing and passes floor, name and geometry reads to that entity,
 * which Entity.getPolyline creates only for polyline geometry.
 */
package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;

/**
 * The line of a polyline entity, for drawing.
 */
public class MapPolyline {
    private final Entity entity;

    MapPolyline(Entity entity) {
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
     * The entity's vertices as the engine gives them.
     */
    public MercatorVector getPath() {
        return entity.getGeometry();
    }
}
