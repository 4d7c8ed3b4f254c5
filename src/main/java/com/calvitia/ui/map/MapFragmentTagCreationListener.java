/*
 * Acts as MapFragment's handler for a chosen user position when creating a tag. When a Mercator
 * zone is picked it opens TagCreationDialogFragment with that zone and the fragment's
 * MapViewModel, and the dialog's callback comes back to handleTagCreated.
 */
package com.calvitia.ui.map;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.positioning.core.network.property_metadata.StringsHelper;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.map.tags.TagCreationDialogFragment;

final class MapFragmentTagCreationListener implements ChooseUserPositionFragment.Listener {

    final MapFragment mapFragment;

    MapFragmentTagCreationListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final void onUserPositionSet(MercatorZone mercatorZone) {
        StringsHelper.asString(mercatorZone);
        // The lambda runs when the dialog reports a finished tag; the dialog is added to
        // MapFragment's child fragment manager.
        TagCreationDialogFragment.newInstance(mercatorZone, tag -> handleTagCreated(tag), ((MapViewModel)mapFragment.mViewModel))
                .show(mapFragment.getChildFragmentManager(), TagCreationDialogFragment.TAG);
    }

    @Override
    public final void onCancel() {
    }

    /**
     * Pins are shown on the map before the view model is asked to create the tag.
     */
    private void handleTagCreated(Tag tag) {
        mapFragment.showTagPinOnMap();
        ((MapViewModel)mapFragment.mViewModel).createTag(tag);
    }
}
