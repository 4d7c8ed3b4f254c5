package com.calvitia.ui.fragments.property_list;

import com.calvitia.map.MapApi;
import com.calvitia.ui.managers.PreferenceManager;

/**
 * A true first flag in onCached clears itinerary state. onPlotted moves the camera and, on
 * success, notifies the listener once.
 */
final class SimplePropertyListFragment$3 extends MapApi.DefaultSelectPropertyListener {
    final SimplePropertyListFragment this$0;

    @Override
    public final void onCached(boolean success, int propertyId) {
        super.onCached(success, propertyId);
        if (success) {
            PreferenceManager.getInstance(this$0.getContext()).clearItineraryPreferences();
            if (this$0.itineraryManager != null) {
                this$0.itineraryManager.reset();
            }
        }
    }

    @Override
    public final void onPlotted(boolean success, int propertyId) {
        super.onPlotted(success, propertyId);
        // Read through mapApiOf because mapApi is private to the fragment.
        MapApi mapApi = SimplePropertyListFragment.mapApiOf(this$0);
        mapApi.mapView().camera().centerMapOnProperty(propertyId);
        mapApi.mapView().camera().setCameraFollowUser(false);
        if (success) {
            if (this$0.listener != null) {
                this$0.listener.onPropertySelected();
                // Cleared so onPropertySelected fires at most once per registered listener.
                this$0.listener = null;
            }
            if (mapApi.mapView().data().getSelectedLocation().isBuildingSelected()) {
                mapApi.data().setSelectedBuilding(
                        mapApi.mapView().data().getSelectedLocation().getBuildingId());
            }
        }
    }

    SimplePropertyListFragment$3(SimplePropertyListFragment simplepropertylistfragment) {
        this$0 = simplepropertylistfragment;
    }
}
