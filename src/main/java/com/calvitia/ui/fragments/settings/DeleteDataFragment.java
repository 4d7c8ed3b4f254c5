/*
 * Settings screen that deletes locally cached property data and the itinerary preferences when a
 * button is pressed. onCreateView inflates the binding and wires up the button. deleteData then
 * reaches the core API through the host activity, deletes each cached property id, clears the
 * itinerary preferences, shows a done message and disables the button.
 */
package com.calvitia.ui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvitia.positioning.CoreApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.FragmentDeleteDataBinding;
import com.calvitia.ui.managers.PreferenceManager;

/**
 * The settings screen's "Delete my data" (delete_data_fragment): deletes the property data stored on
 * the device through the SDK and the saved itineraries. The host activity is a
 * {@link CalvitiaMapUiApiProvider}.
 */
public class DeleteDataFragment extends Fragment {

    /**
     * Assigned in onCreateView and used by deleteData, which runs only from the button's click
     * listener, after inflation.
     */
    private FragmentDeleteDataBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentDeleteDataBinding.inflate(inflater, container, false);
        binding.btnDeleteData.setOnClickListener(view -> deleteData());
        return binding.getRoot();
    }

    private void deleteData() {
        // The cast throws ClassCastException if the host activity does not implement the provider
        // interface.
        CoreApi coreApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi().getMapApi().getCoreApi();
        // Deletes each id returned by getCachedPropertyIds in turn. If none are cached, nothing is
        // deleted, but the message and button still change.
        for (int propertyId : coreApi.propertyManager().getCachedPropertyIds()) {
            coreApi.propertyManager().delete(propertyId);
        }
        PreferenceManager.getInstance(requireContext()).clearItineraryPreferences();
        binding.tvDeleteDataMessage.setText(R.string.delete_data_done);
        // Disabling the button after one run leaves the done message in place instead of allowing
        // a second deletion.
        binding.btnDeleteData.setEnabled(false);
    }
}
