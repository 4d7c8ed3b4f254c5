/*
 * Builds the building, current-position and property plotters from the same fragment, context and
 * map API, and hands them out through accessors. The constructor also records the screen density
 * for CartoCssMapBuilder. onDestroy forwards to each plotter that is non-null: current first, then
 * property, then building.
 */
package com.calvitia.map.position;

import android.content.Context;

import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.utils.CartoCssMapBuilder;
import com.calvitia.map.views.MainMapFragment;

public class MapPlotter {

    private MapPlotterForBuilding buildingPlotter;            // plots buildings
    private MapPlotterForProperty propertyPlotter;            // plots property
    private MapPlotterForCurrent currentPlotter;

    public MapPlotter(MainMapFragment mainMapFragment, Context appContext, CalvitiaMapApi mapApi) {

         this.buildingPlotter = new MapPlotterForBuilding(mainMapFragment, appContext, mapApi);
         this.currentPlotter = new MapPlotterForCurrent(mainMapFragment, appContext, mapApi);
         this.propertyPlotter = new MapPlotterForProperty(mainMapFragment, appContext, mapApi);

         // Takes the density in dpi from the display metrics of the given context's resources.
         CartoCssMapBuilder.setDensityDpi(appContext.getResources().getDisplayMetrics().densityDpi);
    }

    public final MapPlotterForProperty propertyPlotter(){ return this.propertyPlotter; }

    public final MapPlotterForBuilding buildingPlotter(){ return this.buildingPlotter; }

    public final MapPlotterForCurrent currentPlotter(){ return this.currentPlotter; }

    public void onDestroy(){
        if(this.currentPlotter!=null){
            this.currentPlotter.onDestroy();
        }
        if(this.propertyPlotter!=null){
            this.propertyPlotter.onDestroy();
        }
        if(this.buildingPlotter!=null){
            this.buildingPlotter.onDestroy();
        }
    }
}
