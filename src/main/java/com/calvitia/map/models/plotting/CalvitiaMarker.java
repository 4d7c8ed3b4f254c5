/*
 * Holds a Carto marker together with the property, building and floor ids it belongs to, plus a
 * flag saying whether it has been set up. The ids come either as arguments or from a Position, and
 * the map point is converted with PlotHelper. reInitialize swaps the native marker for a fresh
 * copy with the same style and centre and clears the flag, so any Marker obtained earlier from
 * getVectorElement then refers to a deleted element. Both interface pointer methods return 0.
 */
package com.calvitia.map.models.plotting;

import androidx.annotation.Nullable;

import com.carto.core.MapPos;
import com.carto.styles.MarkerStyle;
import com.carto.vectorelements.Marker;
import com.calvitia.corepositioning.cppObjects.swig.IMercator;
import com.calvitia.corepositioning.cppObjects.swig.IZoneEditable;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.models.interfaces.IsMapItemInitialized;
import com.calvitia.map.models.interfaces.CalvitiaVectorElement;
import com.calvitia.map.utils.PlotHelper;

public class CalvitiaMarker implements IZoneEditable, IsMapItemInitialized, CalvitiaVectorElement {
    /**
     * Both constructors assign it; the visibility, position and rotation methods still check for
     * null before touching it.
     */
    @Nullable
    private Marker marker = null;
    private int propertyId;
    private int buildingId;
    private int floorId;
    /**
     * Starts false in both constructors and is cleared again by reInitialize; only setInitialized
     * can make it true.
     */
    private boolean initialized;

    public CalvitiaMarker(int propertyId, int buildingId, int floorId, IMercator position, MarkerStyle style) {
        marker = new Marker(PlotHelper.convert(position), style);
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        initialized = false;
    }

    /**
     * The ids are read from the position itself, so the marker takes whatever property, building
     * and floor the position reports.
     */
    public CalvitiaMarker(Position position, MarkerStyle style) {
        marker = new Marker(PlotHelper.convert(position), style);
        this.propertyId = position.getPropertyId();
        this.buildingId = position.getBuildingId();
        this.floorId = position.getFloorId();
        initialized = false;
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
    public int getFloorId() {
        return floorId;
    }

    @Override
    public void setFloorId(int floorId) {
        this.floorId = floorId;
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
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public void reInitialize() {
        // Style and centre must be read before the delete below, because the old marker cannot be
        // used once it is released.
        MarkerStyle style = marker.getStyle();
        MapPos pos = marker.getGeometry().getCenterPos();
        Marker newMarker = new Marker(pos, style);
        // Releases the old native element; the new marker replaces it in the field right after.
        marker.delete();
        marker = newMarker;
        // The new marker has not been set up, so isInitialized reports false until
        // setInitialized(true) is called again.
        setInitialized(false);
    }

    @Override
    public void setVisible(boolean visible) {
        if (marker != null) {
            marker.setVisible(visible);
        }
    }

    @Override
    public boolean isVisible() {
        // Returns false instead of throwing when there is no marker.
        return marker != null && marker.isVisible();
    }

    @Override
    public Marker getVectorElement() {
        return marker;
    }

    /**
     * Moves the existing marker in place, unlike reInitialize, which replaces it.
     */
    public void setPosition(IMercator position) {
        if (marker != null) {
            marker.setPos(PlotHelper.convert(position));
        }
    }

    public void setRotation(float rotation) {
        if (marker != null) {
            marker.setRotation(rotation);
        }
    }

    /**
     * No native object stands behind this Java class, so 0 is returned here and in
     * IZone_GetInterfaceCPtr.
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
