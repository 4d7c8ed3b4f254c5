/*
 * Wraps another ChooseUserPositionFragment.Listener so that, once a position is chosen or the
 * choice is cancelled, MapFragment's map controls get their visibilities back. The six visibility
 * values are fixed at construction. Each callback first forwards the event to the wrapped
 * listener, then runs restoreViewVisibility, which writes the stored values to the six bound views
 * and pops MapFragment's child back stack.
 */
package com.calvitia.ui.map;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;

final class MapFragmentUserPositionListener implements ChooseUserPositionFragment.Listener {

    final MapFragment mapFragment;
    /**
     * Receives every event first; this class adds only the view restoring on top.
     */
    final ChooseUserPositionFragment.Listener listener;
    /**
     * Each of these six fields holds a View visibility constant (VISIBLE, INVISIBLE or GONE),
     * applied as is to the bound view of the same name.
     */
    final int speechChkBoxVisibility;
    final int ibMapOptionsVisibility;
    final int mapTagsVisibility;
    final int assistedPositioningVisibility;
    final int btnSearchVisibility;
    final int btnAlertsVisibility;

    MapFragmentUserPositionListener(
            MapFragment mapFragment,
            ChooseUserPositionFragment.Listener listener,
            int speechChkBoxVisibility,
            int ibMapOptionsVisibility,
            int mapTagsVisibility,
            int assistedPositioningVisibility,
            int btnSearchVisibility,
            int btnAlertsVisibility) {
        this.mapFragment = mapFragment;
        this.listener = listener;
        this.speechChkBoxVisibility = speechChkBoxVisibility;
        this.ibMapOptionsVisibility = ibMapOptionsVisibility;
        this.mapTagsVisibility = mapTagsVisibility;
        this.assistedPositioningVisibility = assistedPositioningVisibility;
        this.btnSearchVisibility = btnSearchVisibility;
        this.btnAlertsVisibility = btnAlertsVisibility;
    }

    @Override
    public final void onUserPositionSet(MercatorZone mercatorZone) {
        listener.onUserPositionSet(mercatorZone);
        // Restoring runs after the wrapped listener returns, so that listener still sees the views
        // as they were during selection.
        restoreViewVisibility();
    }

    @Override
    public final void onCancel() {
        listener.onCancel();
        restoreViewVisibility();
    }

    private void restoreViewVisibility() {
        mapFragment.mBinding.speechChkBox.setVisibility(speechChkBoxVisibility);
        mapFragment.mBinding.ibMapOptions.setVisibility(ibMapOptionsVisibility);
        mapFragment.mBinding.mapTags.setVisibility(mapTagsVisibility);
        mapFragment.mBinding.assistedPositioningBtn.setVisibility(assistedPositioningVisibility);
        mapFragment.mBinding.btnSearch.setVisibility(btnSearchVisibility);
        mapFragment.mBinding.btnAlertsMapNew.setVisibility(btnAlertsVisibility);
        // Removes the top entry of the child back stack synchronously, so the entry is gone before
        // the callback returns rather than on a later frame.
        mapFragment.getChildFragmentManager().popBackStackImmediate();
    }
}
