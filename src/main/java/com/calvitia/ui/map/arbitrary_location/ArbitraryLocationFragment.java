/*
 * Shows a location chosen outside the normal tag list and offers a route to it. It observes a
 * one-shot event from the activity-scoped MapViewModel and fills the title and subtitle from the
 * building and floor of the location's zone. For point shapes it also stops camera follow and
 * drops a map pin. The pin's zone is kept in selectedTag, which the navigate button uses as the
 * end of a two-stop route starting at the user's location. onCreate must run before onViewCreated,
 * since the observer and the click handler use the view model and API it sets.
 */
package com.calvitia.ui.map.arbitrary_location;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Zone;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.positioning.core.utils.calcs.MapCalc;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.ArbitraryLocationFragmentBinding;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.models.beans.map.ItineraryStop;

import java.util.ArrayList;
import java.util.List;

public class ArbitraryLocationFragment extends Fragment {
    public final static String TAG = ArbitraryLocationFragment.class.getSimpleName();

    private ArbitraryLocationFragmentBinding binding;

    private MapViewModel viewModel;
    private MapUiApi mapUiApi;

    /**
     * Destination used by requestRoute, built in showArbitraryLocation only for point shapes; a
     * later non-point location leaves the earlier value in place, and before any point location it
     * is null.
     */
    private Tag selectedTag;

    /**
     * Arguments are an empty bundle; all data arrives later through the view model.
     */
    public static ArbitraryLocationFragment newInstance() {
        Bundle args = new Bundle();
        ArbitraryLocationFragment fragment = new ArbitraryLocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must implement CalvitiaMapUiApiProvider, otherwise this cast throws
        // ClassCastException.
        mapUiApi = ((CalvitiaMapUiApiProvider)requireActivity()).provideCalvitiaUiApi();
        ViewModelProvider.Factory viewModelFactory = MapViewModel.createProvider(requireActivity().getApplication(),
                mapUiApi);
        // Scoped to the activity, so this fragment shares the same MapViewModel instance with
        // other fragments of that activity, which is how the location event reaches it.
        viewModel = new ViewModelProvider(requireActivity(),
                viewModelFactory).get(MapViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.arbitrary_location_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle, so updates stop once the view is destroyed and resume with
        // a new view.
        viewModel.getShowArbitraryLocationLiveData().observe(getViewLifecycleOwner(),
                                                             this::showArbitraryLocation);
        Resources resources = view.getResources();
        binding.btnNavigate.setOnClickListener(v -> requestRoute(resources, v));
    }

    private void showArbitraryLocation(@Nullable ConsumableEvents.Event<ArbitraryLocation> arbitraryLocationEvent) {
        if (arbitraryLocationEvent == null) {
            return;
        }
        // A null payload skips all view updates, leaving the previous title, subtitle and pin.
        ArbitraryLocation arbitraryLocation = arbitraryLocationEvent.get();
        String tagName = "";
        FloorInfo floorInfo = null;
        if (arbitraryLocation != null) {
            BuildingInfo buildingInfo = mapUiApi.getMapApi().getCoreApi().buildingManager().getBuildingInfo(arbitraryLocation.getZone().getBuildingId());
            String poiLabelTag = "";
            if (buildingInfo != null) {
                floorInfo = buildingInfo.getFloorInfo(arbitraryLocation.getZone().getFloorId());
                // TextUtils.isEmpty is true for null or empty, so the long name wins only when it
                // has text; otherwise the short name is used.
                poiLabelTag = !TextUtils.isEmpty(buildingInfo.getLongName()) ?
                        buildingInfo.getLongName() : buildingInfo.getShortName();
                binding.tvSubtitle.setText(poiLabelTag);

            }

            // Falls back to the fixed_location string when the building or floor is not found; for
            // example, an unknown building leaves floorInfo null, so the title is that string and
            // the subtitle keeps its old text.
            tagName = getString(R.string.fixed_location);
            if (floorInfo != null) {
                tagName = !TextUtils.isEmpty(floorInfo.getLongName()) ?
                        floorInfo.getLongName() : floorInfo.getShortName();
            }
            binding.tvTitle.setText(tagName);

            // Lower-casing lets "Point" and "POINT" match the same branch.
            if (arbitraryLocation.shape.type.toLowerCase().equals("point")) {
                Zone zone = arbitraryLocation.getZone();
                List<Double> ll = arbitraryLocation.getShape().coordinates;
                // GeoJSON positions list longitude first, so index 1 (latitude) and index 0
                // (longitude) are passed in swapped order.
                Mercator mercator = MapCalc.toMercator(ll.get(1), ll.get(0));
                Double coordinate_x = Double.valueOf(mercator.getX());
                Double coordinate_y = Double.valueOf(mercator.getY());
                MercatorZone mZone = new MercatorZone(zone.getPropertyId(),
                                                      zone.getBuildingId(),
                                                      zone.getFloorId(),
                                                      mercator.getX(),
                                                      mercator.getY());
                selectedTag = new Tag("default", tagName, mZone);
                // Set the Map position.
                mapUiApi.getMapApi().mapView().camera().setCameraFollowUser(false);
                mapUiApi.getMapApi().mapView().customPlot().setMapPin(selectedTag.toMercatorZone());
            }
        }
    }

    private void requestRoute(Resources resources, View view) {
        // Disabled to block repeat requests; onRoutingResult enables it again when the routing
        // callback arrives.
        binding.btnNavigate.setEnabled(false);

        List<ItineraryStop> itinerary = new ArrayList<>();
        // Stop order matters: the route starts at the user's position and ends at the selected
        // tag.
        itinerary.add(ItineraryStop.createFromMyLocation(resources));
        itinerary.add(ItineraryStop.createFromTag(selectedTag));

        viewModel.requestRouting(itinerary, result -> onRoutingResult(result));
    }

    private void onRoutingResult(Void result) {
        // The callback can arrive after the view is gone, so the binding is checked first.
        if (binding != null) {
            binding.btnNavigate.setEnabled(true);
        }
    }
}
