package com.calvitia.ui.map.arbitrary_location;

import com.calvitia.corepositioning.cppObjects.swig.Zone;

import java.util.List;

/**
 * A location given to the map screen as JSON (launch argument "arbitraryLocationJson"): the
 * property, building and floor it is on and a GeoJSON-like shape, for example
 * {"propertyId":1,"buildingId":2,"floorId":3,"shape":{"type":"Point","coordinates":[lon,lat]}}.
 */
public class ArbitraryLocation {

    public int propertyId;
    public int buildingId;
    public int floorId;
    public Shape shape;

    public static class Shape {
        /**
         * GeoJSON geometry type; only "Point" is shown on the map.
         */
        public String type;
        /**
         * For a point: [longitude, latitude].
         */
        public List<Double> coordinates;
    }

    public Shape getShape() {
        return shape;
    }

    public Zone getZone() {
        return new Zone(propertyId, buildingId, floorId);
    }
}
