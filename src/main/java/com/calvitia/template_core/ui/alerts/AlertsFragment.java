package com.calvitia.template_core.ui.alerts;

import androidx.fragment.app.Fragment;

/**
 * Alerts screen; its host implements {@link Listener}.
 */
public class AlertsFragment extends Fragment {

    public interface Listener {
        /**
         * Shows the entity an alert is about on the map.
         */
        void showEntityOnMap(int propertyId, int buildingId, int floorId, int entityId);
    }
}
