/*
 * Shows the current property, building and floor names on the map, and a navigate button that is
 * hidden unless UiParams.enableItinerary is on. The owner passes its Listener through newInstance,
 * and a click on navigate is forwarded to it. The updateWith methods may be called from any
 * thread: each posts its text change to the fragment's view and does nothing while no view exists.
 * Each screen shown also sends "MAP:PROPERTY_INFO" to CalvitiaAnalyticsApi.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MapPropertyInfoFragmentBinding;
import com.calvitia.ui.map.dialog.MapBuildingInfoDialogListener;
import com.calvitia.ui.map.dialog.MapBuildingInfoFragment;

public class PropertyInfoFragment extends Fragment implements MapBuildingInfoDialogListener {
    public static final String TAG = "PropertyInfoFragment";
    private MapPropertyInfoFragmentBinding binding;
    private Listener listener;
    private MapUiApi mapUiApi;

    public static PropertyInfoFragment newInstance(Listener listener) {
        Bundle args = new Bundle();
        PropertyInfoFragment fragment = new PropertyInfoFragment();
        // The listener is kept in a field, not in the arguments Bundle, so only the instance made
        // here holds it.
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mapUiApi stays null when the host is not a CalvitiaMapUiApiProvider.
        if(context instanceof CalvitiaMapUiApiProvider){
            mapUiApi = ((CalvitiaMapUiApiProvider)context).provideCalvitiaUiApi();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.map_property_info_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!UiParams.enableItinerary.get()) {
            binding.navigateBtn.setVisibility(View.GONE);
        }

        binding.navigateBtn.setOnClickListener(this::onNavigateClicked);
        CalvitiaAnalyticsApi.getInstance().updateScreen("MAP:PROPERTY_INFO");
    }

    private void onNavigateClicked(View view){
        // Clicks are ignored while no listener is set.
        if(listener != null){
            listener.onNavigateBtnClick();
        }
    }

    public void updateWithPropertyInfo(String propertyName){
        // Posting defers the change to the view's message queue on the UI thread; if the view is
        // not created yet, or already destroyed, the update is dropped, not queued.
        if(getView() != null) {
            getView().post(() -> showPropertyName(propertyName));
        }
    }

    private void showPropertyName(String propertyName){
        binding.tvPropertyName.setText(propertyName);
        // Showing just the property clears building and floor, so names from an earlier, deeper
        // level do not stay on screen.
        binding.tvBuildingName.setText("");
        binding.tvfloorName.setText("");
    }

    public void updateWithBuildingInfo(String propertyName, String buildingName){
        if(getView() != null) {
            getView().post(() -> showBuildingInfo(propertyName, buildingName));
        }
    }

    private void showBuildingInfo(String propertyName, String buildingName) {
        binding.tvPropertyName.setText(propertyName);
        // propertyName must not be null, since equals is called on it. A building named the same
        // as its property is hidden: ("Mall", "Mall") shows only "Mall", while ("Mall", "North
        // Wing") shows both.
        String text = propertyName.equals(buildingName) ? "" : buildingName;
        binding.tvBuildingName.setText(text);
        binding.tvfloorName.setText("");
    }

    public void updateWithFloorInfo(String propertyName, String buildingName, String floorName){
        if(getView() != null) {
            getView().post(() -> showFloorInfo(propertyName, buildingName, floorName));
        }
    }

    private void showFloorInfo(String propertyName, String buildingName, String floorName){
        binding.tvPropertyName.setText(propertyName);
        String text = propertyName.equals(buildingName) ? "" : buildingName;
        binding.tvBuildingName.setText(text);
        // A non-empty floor name gets a trailing comma: "2" becomes "2,". An empty or null name is
        // written as is and the view is set to GONE.
        if (!TextUtils.isEmpty(floorName)) {
            floorName = floorName + ",";
            binding.tvfloorName.setText(floorName);
        } else {
            binding.tvfloorName.setText(floorName);
        }
        // Visibility is worked out from the value after the comma is added, which is empty only
        // when the input was empty.
        binding.tvfloorName.setVisibility(TextUtils.isEmpty(floorName) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void dismissBuildingInfoDialog(MapBuildingInfoFragment fragment) {
        // As the MapBuildingInfoDialogListener, the fragment closes the building info dialog it is
        // given.
        fragment.dismiss();
    }

    /**
     * Implemented by the owner to receive clicks on the navigate button.
     */
    interface Listener{
        void onNavigateBtnClick();
    }
}
