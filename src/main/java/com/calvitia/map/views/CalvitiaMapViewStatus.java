package com.calvitia.map.views;

import com.carto.core.MapPos;
import com.carto.core.ScreenPos;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.map.utils.PlotHelper;

/**
 * The camera state of a map view, read from the view on every call.
 */
public class CalvitiaMapViewStatus {
    private final CalvitiaMapView mapView;

    public CalvitiaMapViewStatus(CalvitiaMapView mapView) {
        this.mapView = mapView;
    }

    public float getZoom() {
        return mapView.getZoom();
    }

    public float getMapRotation() {
        return mapView.getMapRotation();
    }

    public float getTilt() {
        return mapView.getTilt();
    }

    public Mercator getFocusPosition() {
        return PlotHelper.convert(mapView.getFocusPos());
    }

    /**
     * The smallest box holding the map positions at the view's four corners, from its south-west
     * corner (min) to its north-east corner (max); a rotated map gives a box larger than the view.
     */
    public CalvitiaMapBounds getMapBounds() {
        float width = mapView.getWidth();
        float height = mapView.getHeight();
        MapPos[] corners = {
                mapView.screenToMap(new ScreenPos(0f, 0f)),
                mapView.screenToMap(new ScreenPos(width, 0f)),
                mapView.screenToMap(new ScreenPos(0f, height)),
                mapView.screenToMap(new ScreenPos(width, height))
        };
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (MapPos corner : corners) {
            minX = Math.min(minX, corner.getX());
            minY = Math.min(minY, corner.getY());
            maxX = Math.max(maxX, corner.getX());
            maxY = Math.max(maxY, corner.getY());
        }
        return new CalvitiaMapBounds(new Mercator(minX, minY), new Mercator(maxX, maxY));
    }
}
