/*
 * Shows the bottom sheet of a route preview: the from/to line, the route bound to the layout, a Go
 * button and, for routes with alert detours, an alerts panel with an optional delay subtitle. The
 * route and Listener are passed in through fields set by newInstance, and the CoreApi is taken
 * from the host activity in onAttach. Go is enabled only when the blue-dot status is kNoError and
 * the view model confirms the user is at the route's property. That state is computed once in
 * onViewCreated and again whenever the view model reports the user position as available. Clicks
 * go to the shared MapViewModel, or to the Listener for alerts.
 */
package com.calvitia.ui.map.routing.preview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.ValidBlueDotErrorType;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.MapRoutePreviewBottomFragmentBinding;
import com.calvitia.ui.map.MapViewModel;

import java.util.List;

/**
 * The type Route preview bottom fragment.
 */
public class RoutePreviewBottomFragment extends BaseFragment<MapViewModel> {
    /**
     * The constant TAG.
     */
    public static final String TAG = "RoutePreviewBottomFragment";
    private MapRoutePreviewBottomFragmentBinding binding;
    /**
     * Stays null when the provider, its map API or the core API is missing, and a null value keeps
     * Go disabled.
     */
    private CoreApi coreApi;
    /**
     * Set only by newInstance and never restored from the bundle.
     */
    private Route route;
    /**
     * Receives the alert ids when the alerts button is tapped.
     */
    private Listener listener;

    /**
     * New instance route preview bottom fragment.
     *
     * @param route    the route
     * @param listener the listener
     * @return the route preview bottom fragment
     */
    public static RoutePreviewBottomFragment newInstance(Route route,
                                                         Listener listener) {
        // The bundle holds neither route nor listener, so both live only in this instance's
        // fields.
        Bundle args = new Bundle();
        RoutePreviewBottomFragment fragment = new RoutePreviewBottomFragment();
        fragment.route = route;
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }
        // Each step of the chain is null-checked, so a missing API leaves coreApi null instead of
        // throwing.
        MapUiApi api = ((CalvitiaMapUiApiProvider) context).provideCalvitiaUiApi();
        MapApi mapApi = api != null ? api.getMapApi() : null;
        coreApi = mapApi != null ? mapApi.getCoreApi() : null;
    }

    @Override
    public void createViewModel() {
        ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(),
                ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi());
        // This is the same activity-scoped MapViewModel lookup as in NavigationModeTopFragment, so
        // Go and View Steps act on the shared instance.
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.map_route_preview_bottom_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment the system recreated has no route, and shows none.
        if (route == null) {
            return;
        }
        binding.setLifecycleOwner(getViewLifecycleOwner());

        binding.btnViewSteps.setOnClickListener(this::onViewStepsClick);
        binding.btnGo.setOnClickListener(this::onGoClick);

        boolean shouldEnableGoButton = shouldEnableGoButton();

        // A disabled Go also switches to the go_with_alert text.
        if (shouldEnableGoButton) {
            binding.btnGo.setEnabled(true);
            binding.btnGo.setText(R.string.go);
        } else {
            binding.btnGo.setEnabled(false);
            binding.btnGo.setText(R.string.go_with_alert);
        }
        // The observer updates Go only on a true value; a false value leaves the button, its text
        // and the error message as they are.
        mViewModel.getIsUserPositionAvailable().observe(
                getViewLifecycleOwner(),
                this::onUserPositionChanged);

        CalvitiaAnalyticsApi.getInstance().updateScreen("MAP:ROUTE_PREVIEW_MAP");

        // Routes that start at the user's location show the startLocation string instead of the
        // route's start name.
        String startName = route.isStartAtUserLocation() ?
                getString(R.string.startLocation) :
                route.getStartName();

        // Builds "<start> <to> <destination>" with single spaces, where the middle word comes from
        // the to resource.
        String fromTo = new StringBuilder()
                .append(startName).append(" ")
                .append(getString(R.string.to)).append(" ")
                .append(route.getDestinationName()).toString();


        binding.setSelectedRoute(route);
        binding.tvFromTo.setText(fromTo);

        if (route.hasAlertDetour()) {
            DistanceTime original = route.requestEstimate();
            DistanceTime detour = route.getDetourDistanceTime();
            if (original != null && detour != null) {
                // Worked example: an estimate of 12.4 min and a detour of 9.8 min give round(2.6)
                // = 3, which is shown through the delayed_by_x_min plural. A difference below 0.5
                // rounds to 0 or less and hides the subtitle. If either estimate is null, the
                // subtitle keeps its layout state.
                final int timeSaved = (int) Math.round(original.getTimeMinutes() - detour.getTimeMinutes());
                if (timeSaved > 0) {
                    //Show time delay message: "Delayed by xx min"
                    String delayedByText = getResources().getQuantityString(R.plurals.delayed_by_x_min, timeSaved, timeSaved);
                    binding.layoutViewAlerts.tvSubtitle.setText(delayedByText);
                    binding.layoutViewAlerts.tvSubtitle.setVisibility(View.VISIBLE);
                } else {
                    //Hide time delay message
                    binding.layoutViewAlerts.tvSubtitle.setVisibility(View.GONE);
                }
            }

            //Show detours message: "# alerts associated with this route"
            final List<String> alertIds = route.getAlertIds();
            // The alert count selects both the plural form and the number in the text.
            String alertAssocTxt = getResources().getQuantityString(R.plurals.x_alerts_associated_with_this_route, alertIds.size(), alertIds.size());
            binding.layoutViewAlerts.tvTitle.setText(alertAssocTxt);
            // The list captured here is exactly the one passed to the Listener.
            binding.layoutViewAlerts.btnViewAlerts.setOnClickListener(v -> onViewAlertsClick(alertIds, v));
            binding.layoutViewAlerts.alertsContainer.setVisibility(View.VISIBLE);
        } else {
            binding.layoutViewAlerts.alertsContainer.setVisibility(View.GONE);
        }
        // The error message is shown here when Go starts disabled.
        if (!shouldEnableGoButton) {
            // Only ever set to VISIBLE here; when Go starts enabled, the message keeps its layout
            // visibility.
            binding.tvNavigateError.setVisibility(View.VISIBLE);
        }

    }

    private void onViewStepsClick(View view) {
        mViewModel.onViewStepsClicked();
    }

    private void onGoClick(View view) {
        mViewModel.showNavigationView();
    }

    private boolean shouldEnableGoButton() {
        // The checks short-circuit in order, so a null coreApi skips the sensor query and the
        // property check.
        return coreApi != null &&
                coreApi.sensorManager().getValidBlueDotStatus() == ValidBlueDotErrorType.kNoError &&
                mViewModel.isUserAtRouteProperty(route);
    }

    private void onUserPositionChanged(Boolean available) {
        if (available) {
            // All three conditions are evaluated again rather than relying on the flag alone.
            // Unlike onViewCreated, this path also hides the error message when Go becomes
            // enabled.
            boolean enable = shouldEnableGoButton();
            binding.btnGo.setEnabled(enable);
            binding.btnGo.setText(enable ? R.string.go : R.string.go_with_alert);
            binding.tvNavigateError.setVisibility(enable ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void onViewAlertsClick(List<String> alertIds, View view) {
        // Uses the listener set by newInstance.
        listener.showAlertsList(alertIds);
    }

    /**
     * The interface Listener.
     */
    public interface Listener {

        /**
         * Show alerts list.
         *
         * @param alertIds the alert ids
         */
        void showAlertsList(List<String> alertIds);
    }
}
