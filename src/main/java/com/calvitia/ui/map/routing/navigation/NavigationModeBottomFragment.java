/*
 * Shows the lower navigation panel. It shows a "start to destination" line and the estimated
 * distance and time, taken from the activity-scoped MapViewModel's last routing response. The
 * owning navigation screen then keeps the distance and time current through
 * updateDistanceTimeToEndOfRoute. The exit button only forwards to the Listener given to
 * newInstance. Because that listener lives in a field and not in the arguments, a fragment the
 * system recreates has none, and exit clicks then do nothing.
 */
package com.calvitia.ui.map.routing.navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.base.CustomDistanceAndTimeBinder;
import com.calvitia.ui.databinding.NavigationModeBottomFragmentBinding;
import com.calvitia.ui.map.MapViewModel;

public class NavigationModeBottomFragment extends BaseFragment<MapViewModel> {
    public static final String TAG = "NavigationModeBottomFragment";

    /**
     * Assigned in onCreateView and read by both the observer and the public update method.
     */
    private NavigationModeBottomFragmentBinding binding;

    private Listener listener;
    /**
     * Holds the current route of the last successful response. It is replaced on each such
     * response.
     */
    private Route route;

    private MapApi mapApi;

    public interface Listener {
        void onExitButtonClicked();
    }

    public static NavigationModeBottomFragment newInstance(@NonNull Listener listener) {
        Bundle args = new Bundle();
        NavigationModeBottomFragment fragment = new NavigationModeBottomFragment();
        // The bundle is empty. The listener is set on the instance below, so it does not survive
        // recreation.
        fragment.setArguments(args);

        fragment.setListener(listener);
        return fragment;
    }

    @Override
    @CallSuper
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // createViewModel casts requireActivity() to this provider, so attaching to any other host
        // fails fast here instead.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }
    }

    @Override
    public void createViewModel() {
        MapUiApi calvitiaUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        mapApi = calvitiaUiApi.getMapApi();

        ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(), calvitiaUiApi);
        // Scoped to the activity, so this returns the same MapViewModel instance that other
        // fragments of that activity get with this class. That is how the routing response is
        // shared.
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.navigation_mode_bottom_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets LiveData-backed expressions in the layout update with the view's lifecycle.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        ((MapViewModel) mViewModel).getLastRoutingResponseLiveData().observe(getViewLifecycleOwner(), this::onRoutingResponse);
        binding.exitButton.setOnClickListener(this::onExitClick);

        CalvitiaAnalyticsApi.getInstance().updateScreen("MAP:ROUTING");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void onExitClick(View view) {
        if (listener != null) {
            listener.onExitButtonClicked();
        }
    }

    /**
     * Called by the parent on each progress update. It can arrive before the view exists or after
     * it is gone, and getView() guards both cases.
     */
    public void updateDistanceTimeToEndOfRoute(@Nullable DistanceTime distanceTime) {
        if (getView() == null) return;

        // A null estimate or a distance of 0 or less leaves the last shown values unchanged
        // instead of blanking them.
        if (distanceTime != null && distanceTime.getDistanceMeters() > 0) {
            CustomDistanceAndTimeBinder.loadDistance(binding.tvDistance, distanceTime.getDistanceMeters());
            CustomDistanceAndTimeBinder.loadTime(binding.tvTime, distanceTime.getTimeMinutes());
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void onRoutingResponse(@Nullable RoutingResponse routingResponse) {
        // A null emission changes nothing on screen.
        if (routingResponse == null) return;

        if (routingResponse != null && routingResponse.isSuccessful() && routingResponse.getCurRoute() != null) {
            route = routingResponse.getCurRoute();

            if (route != null && route.isSuccessful()) {
                // A route with no segments leaves the header and the estimate as they were.
                if (route.getSegments() == null || route.getSegments().isEmpty()) return;

                String startLocation = route.getStartName();
                // An empty start name falls back to the localized start label. With a label of
                // "Start" and a destination of "Gate B", the header reads "Start to Gate B".
                if (startLocation.isEmpty()) {
                    startLocation = getString(R.string.startLocation);
                }
                String navInfo = startLocation + " to " + route.getDestinationName();

                binding.tvDestination.setText(navInfo);

                // A null estimate still lets the header update, but it keeps the previous distance
                // and time.
                @Nullable DistanceTime distanceTime = route.requestEstimate();
                if (distanceTime != null) {
                    float distance = distanceTime.getDistanceMeters();
                    double time = distanceTime.getTimeMinutes();

                    CustomDistanceAndTimeBinder.loadDistance(binding.tvDistance, distance);
                    CustomDistanceAndTimeBinder.loadTime(binding.tvTime, time);
                }
            }
        }
    }
}
