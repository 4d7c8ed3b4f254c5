/*
 * Pairs a Carto point with an optional building id and layer index; both are boxed and stay null
 * when the no-argument or point-only constructor is used.
 */
package com.calvitia.map.models.plotting;

import com.carto.vectorelements.Point;

public class MapPoint {
    private Point point;
    private Integer buildingId;
    private Integer layerIdx;

    public MapPoint() {
    }

    /**
     * The int arguments are boxed here, so this constructor always gives non-null ids.
     */
    public MapPoint(Point point, int buildingId, int layerIdx) {
        this.point = point;
        this.buildingId = buildingId;
        this.layerIdx = layerIdx;
    }

    public MapPoint(Point point) {
        this.point = point;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public Integer getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public Integer getLayerIdx() {
        return layerIdx;
    }

    public void setLayerIdx(Integer layerIdx) {
        this.layerIdx = layerIdx;
    }
}
