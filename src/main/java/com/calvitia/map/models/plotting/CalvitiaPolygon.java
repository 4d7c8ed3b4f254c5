/*
 * Builds a Carto polygon from an outline and optional holes and keeps the ids of the zone it
 * belongs to. reInitialize rebuilds the polygon from its current outline, holes and style, picks
 * the constructor by whether holes is null, and releases the old one; callers must fetch
 * getVectorElement again afterwards. setPositions replaces the outline with converted Mercator
 * positions and leaves the flag alone.
 */
package com.calvitia.map.models.plotting;

import com.carto.core.MapPosVector;
import com.carto.core.MapPosVectorVector;
import com.carto.styles.PolygonStyle;
import com.carto.vectorelements.Polygon;
import com.carto.vectorelements.VectorElement;
import com.calvitia.corepositioning.cppObjects.swig.IZoneEditable;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.map.models.interfaces.IsMapItemInitialized;
import com.calvitia.map.models.interfaces.CalvitiaVectorElement;
import com.calvitia.map.utils.PlotHelper;

/**
 * Wraps a Carto polygon together with the property, building and floor it belongs to.
 * Initialization works like CalvitiaMarker.
 */
public class CalvitiaPolygon implements IZoneEditable, IsMapItemInitialized, CalvitiaVectorElement {
    /**
     * Assigned by both constructors, so it is non-null once the object exists.
     */
    private Polygon polygon = null;
    private int propertyId;
    private int buildingId;
    private int floorId;
    private boolean initialized;

    public CalvitiaPolygon(int propertyId, int buildingId, int floorId, MapPosVector poses, MapPosVectorVector holes, PolygonStyle style) {
        polygon = new Polygon(poses, holes, style);
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.initialized = false;
    }

    /**
     * propertyId is not assigned here, so it stays 0 until setPropertyId is called.
     */
    public CalvitiaPolygon(int buildingId, int floorId, MapPosVector poses, PolygonStyle style) {
        polygon = new Polygon(poses, style);
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.initialized = false;
    }

    @Override
    public int getPropertyId() {
        return propertyId;
    }

    @Override
    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    @Override
    public int getBuildingId() {
        return buildingId;
    }

    @Override
    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    @Override
    public int getFloorId() {
        return floorId;
    }

    @Override
    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public void reInitialize() {
        // Style, outline and holes are all read before the delete below, since the old polygon
        // cannot be used afterwards.
        PolygonStyle style = polygon.getStyle();
        MapPosVector poses = polygon.getPoses();
        MapPosVectorVector holes = polygon.getHoles();
        Polygon newPoly;
        // Only a null holes vector takes the two-argument constructor; an empty but non-null
        // vector still goes through the three-argument one.
        if (holes != null)
            newPoly = new Polygon(poses, holes, style);
        else
            newPoly = new Polygon(poses, style);
        // After this, any Polygon previously handed out by getVectorElement refers to a released
        // element.
        this.polygon.delete();
        this.polygon = newPoly;
        // Like the marker, the rebuilt polygon counts as not set up until setInitialized(true) is
        // called.
        setInitialized(false);
    }

    /**
     * Only the outline is replaced; the holes are not touched here.
     */
    public void setPositions(MercatorVector positions) {
        polygon.setPoses(PlotHelper.convert(positions));
    }

    @Override
    public void setVisible(boolean visible) {
        if (polygon != null) {
            polygon.setVisible(visible);
        }
    }

    @Override
    public boolean isVisible() {
        return polygon != null && polygon.isVisible();
    }

    @Override
    public VectorElement getVectorElement() {
        return polygon;
    }

    /**
     * Returns 0 rather than a native pointer, as does IZone_GetInterfaceCPtr.
     */
    @Override
    public long IZoneEditable_GetInterfaceCPtr() {
        return 0L;
    }

    @Override
    public long IZone_GetInterfaceCPtr() {
        return 0L;
    }
}
