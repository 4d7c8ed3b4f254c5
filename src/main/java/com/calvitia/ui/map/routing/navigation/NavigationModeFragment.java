/*
 * Runs turn-by-turn navigation on the map. It hosts a top and a bottom child fragment and feeds
 * them from the wayfinding callbacks. Once the view lifecycle reaches STARTED, it adds both
 * children and observes the shared MapViewModel's last routing response. Each response starts
 * navigation, and instruction, progress and recalculation events go to the children. When the
 * destination is reached, it loads a per-building end message, notifies the view model, speaks a
 * generic phrase and shows a dialog whose callback pops back past the route preview. onDestroy
 * stops navigation, shuts down speech, restores entity selection and drops the children, so later
 * callbacks skip them.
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
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.network.property_metadata.response.Cms;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RouteUserProgress;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.NavigationModeFragmentBinding;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.dialog.ReachedDestinationOnMapFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;
import com.calvitia.ui.utils.helpers.TextToSpeechHelper;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

public class NavigationModeFragment extends BaseFragment<MapViewModel> {
    public static final String TAG = "NavigationModeFragment";

    private NavigationModeFragmentBinding binding;

    private MapUiApi mapUiApi;
    private MapApi mapApi;
    private Listener listener;

    /**
     * Created anew in each onViewCreated and nulled in onDestroy. Every callback checks for null
     * before using these.
     */
    private NavigationModeTopFragment topFragment;
    private NavigationModeBottomFragment bottomFragment;

    public interface Listener {
        void onNavigationModeDestroyed();
        void onNavigationModeCreated();
    }

    public static NavigationModeFragment newInstance(Listener listener) {
        Bundle args = new Bundle();
        NavigationModeFragment fragment = new NavigationModeFragment();
        // onCreate and onDestroy skip the listener when it is null, as it is after the system
        // recreates the fragment. It is not saved in the arguments.
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @CallSuper
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }
    }

    @Override
    public void createViewModel() {
        mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();

        ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(),
                ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi());
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);

        // Taken from the view model, unlike the bottom fragment, which reads it from MapUiApi
        // directly.
        mapApi = mViewModel.getMapApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.navigation_mode_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs only once per instance, while onViewCreated can run several times. The
        // created/destroyed notifications therefore pair with onDestroy, not with the view.
        if (listener != null) listener.onNavigationModeCreated();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stops the camera from following the user for the whole navigation view. Nothing in this
        // class turns following back on.
        mapApi.getCalvitiaMapManager().stopFollowingUser();

        topFragment = NavigationModeTopFragment.newInstance();
        // Exit pops the parent back stack up to and including the entry named TAG, which removes
        // this fragment along with its children.
        bottomFragment = NavigationModeBottomFragment.newInstance(() -> getParentFragmentManager().popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE));

        if (getView() == null) return;

        // LiveData delivers only when the view lifecycle is at least STARTED. The child
        // transaction below therefore runs once the view is started, and it runs again if the view
        // is recreated.
        getViewLifecycleOwnerLiveData().observe(getViewLifecycleOwner(), lifecycleOwner -> {
            addChildFragments(view, lifecycleOwner);
        });
    }

    private void addChildFragments(@NonNull View view, LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner == null) return;

        // commitNow throws once state is saved, and the STARTED check keeps the transaction to a
        // live, visible view.
        if (getViewLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.navigation_mode_top_fragment_container, topFragment)
                    .replace(R.id.navigation_mode_bottom_fragment_container, bottomFragment)
                    .commitNow();

            ((MapViewModel) mViewModel).getLastRoutingResponseLiveData().observe(getViewLifecycleOwner(), this::startNavigation);

            //keep screen on while in navigation mode
            view.setKeepScreenOn(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Map entity taps are off only while resumed on entry. They are switched back on in
        // onDestroy, not in onPause, so they stay off while this fragment is paused.
        mapApi.mapView().data().enableEntitySelection(false);
    }

    @Override
    public void onDestroy() {
        // Each teardown step is undone here whatever the view state. Nulling the children
        // afterwards makes any late wayfinding callback a no-op for them.
        mapApi.wayfinding().stopNavigation();
        TextToSpeechHelper.getInstance().shutdown();

        mapApi.mapView().data().enableEntitySelection(true);
        if (listener != null) listener.onNavigationModeDestroyed();

        topFragment = null;
        bottomFragment = null;

        super.onDestroy();
    }

    /**
     * Runs on the first observation with the current value and again on each later change, so
     * every new routing response calls startNavigation once more.
     */
    private void startNavigation(@Nullable RoutingResponse routingResponse) {
        if (routingResponse == null) return;

        @Nullable Route route = routingResponse.getCurRoute();
        mapApi.wayfinding().startNavigation(route, new RoutingStatusCallback() {
            @Override
            public void onRoutingStatus(boolean isRouting, @NonNull Route route) {
            }

            @Override
            public void onRouteInstruction(@NonNull RouteNode routeNodeToPerform, @Nullable RouteNode nextRouteNode) {
                if (topFragment != null) {
                    topFragment.updateInstruction(routeNodeToPerform);
                    // The next node may be null, as at the last instruction, and it is passed
                    // through for the top fragment to handle.
                    topFragment.updateNextNodeInstruction(routeNodeToPerform, nextRouteNode);
                }
            }

            @Override
            public void onUserProgressAlongRoute(@NonNull RouteUserProgress routeUserProgress) {
                // The two halves of one progress update go to separate panels: the distance and
                // time to the next key point go to the top, and the remainder of the route goes to
                // the bottom.
                if (topFragment != null) topFragment.updateDistanceTimeToNextKeyPoint(routeUserProgress.getDistanceTimeToNextKeyPoint());
                if (bottomFragment != null) bottomFragment.updateDistanceTimeToEndOfRoute(routeUserProgress.getDistanceTimeToEndOfRoute());
            }

            @Override
            public void onRouteRecalculation(@NonNull Route route) {
                // Only the top panel reacts to a recalculated route. The bottom one keeps its
                // header until the view model emits a new response.
                if (topFragment != null) topFragment.onRouteRecalculation(route);
            }

            @Override
            public void onRouteSegmentReached(@NonNull RouteSegment reachedSegment, @NonNull List<RouteSegment> remainingSegments, @NonNull List<RouteSegment> passedSegments) {
            }

            @Override
            public void onDestinationReached(@Nullable Waypoint waypoint) {
                // A mutable holder the lambda can write to. It starts as "", so the dialog gets an
                // empty message when no match is found.
                final AtomicReference<String> message = new AtomicReference<>("");

                try {
                    ((CalvitiaCoreApi) mapUiApi.getMapApi().getCoreApi()).
                        getMetadataRepository().loadPropertyDestinationInstructions(mapUiApi.getMapApi().data().getSelectedPropertyId(), true, result -> {
                        // result.get() blocks for the loaded metadata and may throw the two
                        // checked exceptions caught below.
                        try {
                            if (result.get() != null) {
                                if (result.get().getBuildingRoutingMessages() != null) {
                                    // A building-specific message is looked up only for a waypoint
                                    // that carries at least one entity zone.
                                    if (waypoint != null && waypoint.getEntityZones() != null && !waypoint.getEntityZones().isEmpty()) {
                                        // The building's messages are picked by matching the
                                        // building id to the waypoint's. With no match the value
                                        // is null and the message stays empty.
                                        @Nullable Cms.BuildingRoutingMessages buildingRoutingMessages = result.get().
                                            getBuildingRoutingMessages().stream().filter(msg -> msg.getBuildingId() == waypoint.getBuildingId()).findAny().orElse(null);

                                        if (buildingRoutingMessages != null) {
                                            // The message is matched against the first entity zone
                                            // only. For a zone with entity id 7, the
                                            // RoutingMessages whose getEntityId() is 7 is chosen.
                                            @Nullable Cms.RoutingMessages routingInstructions = buildingRoutingMessages.getRoutingMessages().stream()
                                                .filter(it -> it.getEntityId() == waypoint.getEntityZones().stream().findFirst().get().getEntityId())
                                                .findAny().orElse(null);

                                            if (routingInstructions != null) {
                                                message.set(routingInstructions.getEndMsg());
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (ExecutionException e) {
                            // If the lookup fails, the message stays "".
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The spoken text is always the generic reached string. The looked-up
                        // end message goes only to the dialog.
                        // notify viewModel about destination reached
                        ((MapViewModel) mViewModel).onDestinationReached(waypoint);
                        // The view model is told about arrival even if this fragment has already
                        // been removed. Speech and the dialog need an attached fragment.
                        if (!isAdded()) return;
                        TextToSpeechHelper.getInstance().say(getContext(), getString(R.string.reached_destination_message));
                        TextToSpeechHelper.getInstance().shutdown();

                        FragmentManager fm = getChildFragmentManager();
                        ReachedDestinationOnMapFragment dialogFragment = (ReachedDestinationOnMapFragment) fm.findFragmentByTag(ReachedDestinationOnMapFragment.TAG);
                        // Reuses an already-added dialog, so repeated arrival events do not stack
                        // dialogs.
                        if (dialogFragment == null || !dialogFragment.isAdded()) {
                            // Create and show the dialog
                            dialogFragment = ReachedDestinationOnMapFragment.newInstance(message.get(), 10 * 1000L, () -> {
                                // popBackStackImmediate throws once state is saved, so the
                                // dismissal callback then skips the pop.
                                if (!getParentFragmentManager().isStateSaved()) {
                                    // Pops up to and including the route preview entry, which
                                    // leaves navigation and preview together.
                                    getParentFragmentManager().popBackStackImmediate(RoutePreviewFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            });

                            // show() commits a transaction and would throw after state is saved.
                            // In that case the dialog is simply not shown.
                            if (!fm.isStateSaved()) {
                                dialogFragment.show(fm, ReachedDestinationOnMapFragment.TAG);
                            }
                        }
                    });
                } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException e) {
                    // If the core service is not initialized, the load never starts. The view
                    // model is not notified, nothing is spoken and no dialog is shown.
                    e.printStackTrace();
                }
            }
        });
    }
}
