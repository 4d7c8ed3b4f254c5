/*
 * Places a single marker pin on the map, either for an entity or for a bare mercator position, and
 * can show, hide or remove the pin it last placed. The marker style is built once in a
 * constructor. setPinToEntity and removePin first re-read the main map fragment from the map
 * manager and do nothing until both it and the style exist. Each successful add stores the marker
 * and its layer, and the later calls act on that pair.
 */
package com.calvitia.map.views;

import com.carto.core.MapPos;
import com.carto.styles.MarkerStyle;
import com.carto.vectorelements.Marker;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.R;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.FloorLayer;
import com.calvitia.map.models.layers.PropertyLayers;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.map.utils.PlotHelper;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.Entity;

public class MapPin {
    private CalvitiaMapApi mapApi;
    private MainMapFragment mMainMapFragment;
    /**
     * mapLayer and marker hold the last pin a layer accepted; both stay null until the first
     * successful add, and a later successful add overwrites them.
     */
    private VectorElementMapLayer mapLayer = null;
    private Marker marker;
    private MarkerStyle marker_style;

    public MapPin(CalvitiaMapApi mapApi){
        this.mapApi = mapApi;
        // Taken from the manager at construction and again in hasSetup: MainMapFragment.newInstance
        // builds its pin before CalvitiaMapManager.setup stores the fragment.
        this.mMainMapFragment = mapApi.getCalvitiaMapManager().getMainMapFragment();
        // The default pin uses the ic_location image at size 50.
        marker_style = PlotHelper.getMarkerStyle(((CalvitiaCoreApi) mapApi.getCoreApi()).getAppContext(), R.mipmap.ic_location, 50f);
    }

    public MapPin(int resource, float size, CalvitiaMapApi mapApi){
        this.mMainMapFragment = mapApi.getCalvitiaMapManager().getMainMapFragment();
        this.mapApi = mapApi;
        // A non-positive size falls back to 50, so size 0 gives 50f and size 32 keeps 32f.
        float styleSize = size > 0 ? size : 50f;
        CalvitiaCoreApi coreApi = (CalvitiaCoreApi) mapApi.getCoreApi();
        marker_style = PlotHelper.getMarkerStyle(coreApi.getAppContext(), resource, styleSize);
    }
    private Boolean hasSetup(){
        // Re-read on every call so a fragment stored in the manager after this pin was built is
        // picked up.
        mMainMapFragment = mapApi.getCalvitiaMapManager().getMainMapFragment();
        if(mMainMapFragment!=null&&marker_style!=null){
            return true;
        }
        else {
            return false;
        }
    }
    public void setPinToEntity(MapPos mapPos, Entity entity){
        if(!hasSetup()){
            Logger.wtf("setPinToEntity: selectEntity failed. Please call setup for MapPopups before use");
            return;
        }
        VectorElementMapLayer pinLayer = getPinLayer(entity);
        if (pinLayer != null) {
            Marker customMarker = new Marker(mapPos, marker_style);
            // The stored references change only when the layer accepts the marker, so a failed add
            // leaves the previous pin as the current one.
            boolean added = pinLayer.add(customMarker);
            if(added){
                marker = customMarker;
                mapLayer = pinLayer;
            }
        }

    }
    public boolean removePin(){
        if(!hasSetup()){
            return false;
        }
        if(mapLayer!=null && marker !=null) {
            // The layer is refreshed only after an actual removal, yet true is returned whenever a
            // stored pin existed; the references are not cleared, so a second call tries the same
            // marker again.
            boolean removed = mapLayer.remove(marker);
            if (removed) {
                mapLayer.notifyDataChanged();
            }
        }
        else{
            return false;
        }
        return true;
    }
    public void show(){
        // Does nothing before any pin was placed, and skips the change notification when the
        // marker is already visible.
        if (marker !=null && !marker.isVisible()){
            marker.setVisible(true);
            marker.notifyElementChanged();
        }
    }
    public void hide(){
        if (marker !=null && marker.isVisible()){
            marker.setVisible(false);
            marker.notifyElementChanged();
        }
    }

    //Pin to a position that is not an entity
    public boolean setPinToMapPos(IMercatorZone popData){
        // Unlike setPinToEntity, this path has no hasSetup check and uses marker_style as it is.
        MapPos markerPosition = PlotHelper.convert(popData);
        Marker marker = new Marker(markerPosition, marker_style);
        VectorElementMapLayer pinLayer = getPinLayer(popData);

        if (pinLayer == null) {
            return false; //Failed to get a layer to put the pin on
        }

        boolean added = pinLayer.add(marker);

        if(added){
            this.marker = marker;
            this.mapLayer = pinLayer;
        }
        return added;
    }

    private VectorElementMapLayer getPinLayer(Entity entity) {

        // Property entities use the property's pin layer; every other data type uses the pin layer
        // of the entity's building floor, and null comes back when that layer is not loaded.
        if (entity.getMapDataType() == Common.MapDataType.PROPERTY) {
            PropertyLayers pl = mapApi.mapView().layers().getPropertyLayer(entity.getPropertyId());

            if (pl != null) {
                return pl.getPinLayer();
            } else {
                return null;
            }
        } else {
            BuildingLayers bls = mapApi.mapView().layers().getBuildingLayers(entity.getBuildingId());
            FloorLayer fl = bls != null ? bls.getFloorLayer(entity.getFloorId()) : null;

            if (fl != null) {
                return fl.getPinLayer();
            } else {
                return null;
            }
        }
    }

    //Positive building and floor ids place the pin on that floor, otherwise on the property
    private VectorElementMapLayer getPinLayer(IMercatorZone original) {

        // Both ids must be positive to use a floor: building 5 with floor 2 goes to that floor's
        // layer, while building 0 or floor -1 falls back to the property layer.
        if (original.getBuildingId() > 0 && original.getFloorId() > 0) {
            BuildingLayers bls = mapApi.mapView().layers().getBuildingLayers(original.getBuildingId());
            FloorLayer fl = bls != null ? bls.getFloorLayer(original.getFloorId()) : null;

            if (fl != null) {
                return fl.getPinLayer();
            } else {
                return null;
            }
        } else {
            PropertyLayers pl = mapApi.mapView().layers().getPropertyLayer(original.getPropertyId());

            if (pl != null) {
                return pl.getPinLayer();
            } else {
                return null;
            }
        }
    }

}
