package com.calvitia.map.position;

import com.calvitia.corepositioning.cppObjects.swig.IMercator;
import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.models.events.UpdateMapViewEvent;
import com.calvitia.map.views.CalvitiaMapBounds;
import com.calvitia.positioning.CoreApi;

import java.util.ArrayList;

/**
 * A change of the map camera and selection, applied by MapApi.MapCamera.onUpdateMapEvent. Every
 * part is optional: a zone to switch to, rotate/zoom/tilt/recentre events, bounds to fit, a
 * position to focus on, and whether to redraw the map.
 */
public class UpdateMapEvent {

    private IZone newZone;
    private ArrayList<UpdateMapViewEvent> updateMapViewEvents;
    private CalvitiaMapBounds mapBounds;
    private IMercator newMapPos;
    private Float duration;
    private boolean redrawMap = false;

    public IZone getNewZone() {
        return newZone;
    }

    public void setNewZone(IZone newZone) {
        this.newZone = newZone;
    }

    public ArrayList<UpdateMapViewEvent> getUpdateMapViewEvents() {
        return updateMapViewEvents;
    }

    public void setUpdateMapViewEvents(ArrayList<UpdateMapViewEvent> updateMapViewEvents) {
        this.updateMapViewEvents = updateMapViewEvents;
    }

    public CalvitiaMapBounds getMapBounds() {
        return mapBounds;
    }

    public void setMapBounds(CalvitiaMapBounds mapBounds) {
        this.mapBounds = mapBounds;
    }

    public IMercator getNewMapPos() {
        return newMapPos;
    }

    public void setNewMapPos(IMercator newMapPos) {
        this.newMapPos = newMapPos;
    }

    /**
     * Sets the position to focus on to the user's last known position, or to none when there is
     * no position.
     */
    public void setMapPosToUserPosition(CoreApi coreApi) {
        Position position = coreApi.locationManager().getLastKnownPosition();
        this.newMapPos = position != null ? Mercator.clone(position) : null;
    }

    /**
     * @return the duration of the camera moves in seconds, or null for the default
     */
    public Float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public boolean getIfRedrawMap() {
        return redrawMap;
    }

    public void setIfRedrawMap(boolean redrawMap) {
        this.redrawMap = redrawMap;
    }

    @Override
    public String toString() {
        return "UpdateMapEvent{newZone=" + newZone + ", updateMapViewEvents=" + updateMapViewEvents
                + ", mapBounds=" + mapBounds + ", newMapPos=" + newMapPos + ", duration=" + duration
                + ", redrawMap=" + redrawMap + '}';
    }
}
