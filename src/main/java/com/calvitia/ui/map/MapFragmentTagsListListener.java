/*
 * Keeps tag markers on MapFragment in step with the tags list screen: they are shown when the list
 * is created and removed when it is destroyed, unless the view model's show-tag option is on.
 */
package com.calvitia.ui.map;

import com.calvitia.ui.map.tags.TagsListFragment;

final class MapFragmentTagsListListener implements TagsListFragment.Listener {

    final MapFragment mapFragment;

    MapFragmentTagsListListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final void onTagsListFragmentCreated() {
        mapFragment.showTagPinOnMap();
    }

    @Override
    public final void onTagsListFragmentDestroyed() {
        final Boolean showTagOption = ((MapViewModel)mapFragment.mViewModel).getShowTagOptionLiveData().getValue();
        // A null LiveData value counts as false, so markers are removed when the option was never
        // set.
        if (showTagOption == null || !showTagOption){
            mapFragment.removeAllTagMarkers();
        }
    }
}
