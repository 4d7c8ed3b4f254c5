/*
 * Pairs a floor with a GeoJSON geometry holder whose nested Data interface exposes coordinates
 * only as an untyped Object.
 */
package com.calvitia.ui.map.arbitrary_location;

import com.calvitia.positioning.coreObjects.FloorInfo;

@Deprecated
public class ArbitraryLocationZZ {
    FloorInfo floorInfo;
    GeoJSONGeometry geometry;

    public ArbitraryLocationZZ(FloorInfo floorInfo, GeoJSONGeometry geometry) {
        this.floorInfo = floorInfo;
        this.geometry = geometry;
    }

    static class GeoJSONGeometry {
        interface Data {
            Object getCoordinates();

        }

    }
}
