/*
 * Shows the steps of the routes in the last routing response: a ViewPager2 of route headers picks
 * a route, and the list below it holds that route's key-point steps. The activity-scoped
 * MapViewModel delivers responses through LiveData to showRoutes, which fills the header pager,
 * registers a page callback and selects the current route. Each page selection calls showRoute,
 * which builds a new StepsDetailsAdapter. Map notifications then highlight the current navigation
 * instruction in whichever details adapter is installed. The host activity must implement
 * CalvitiaMapUiApiProvider, and an optional Listener up to two fragment levels up supplies the
 * alerts list for routes with an alert detour.
 */
package com.calvitia.ui.map.routing.steps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.calvitia.map.MapApi;
import com.calvitia.map.listeners.CalvitiaMapNotification;
import com.calvitia.map.listeners.interfaces.OnMapNotifiedListener;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.StepsFragmentBinding;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.ShowAlertsListListener;
import com.calvitia.ui.map.routing.steps.StepsDetailsAdapter.StepDetailsAdapterRow;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

public class StepsFragment extends BaseFragment<MapViewModel> implements OnMapNotifiedListener {
    public static final String TAG = "StepsFragment";
    private StepsFragmentBinding binding;

    /**
     * Alerts list child fragment, set from the container lookup or from the Listener in
     * showRoutes; toggleAlerts attaches or detaches it.
     */
    Fragment alertsFragment;
    /**
     * Replaced on every page selection by showRoute; it stays null until the first page is shown,
     * and onMapNotified skips highlighting until then.
     */
    private StepsDetailsAdapter detailsAdapter;

    /**
     * Set in createViewModel and read in onMapNotified to get the current navigation instruction.
     */
    private MapApi mapApi;
    /**
     * Stays null when onAttach finds no Listener, and then no alerts fragment is ever added.
     */
    private Listener listener;
    private ShowAlertsListListener alertsListListener;
    private StepsHeaderAdapter headerAdapter;
    /**
     * Kept so a later routing response can unregister the previous callback before registering one
     * bound to the new routes.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    public StepsFragment() {
    }

    public static StepsFragment newInstance() {
        Bundle args = new Bundle();
        StepsFragment fragment = new StepsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Checked here so that createViewModel, which casts the activity to this provider, can
        // rely on the cast.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }

        // Searched in order: activity, parent fragment, then the parent's parent; the first match
        // wins.
        if (getActivity() instanceof StepsFragment.Listener) {
            listener = (StepsFragment.Listener) getActivity();
        } else if (getParentFragment() instanceof StepsFragment.Listener) {
            listener = (StepsFragment.Listener) getParentFragment();
        } else {
            Fragment parent = getParentFragment();
            if (parent != null && parent.getParentFragment() instanceof StepsFragment.Listener) {
                listener = (StepsFragment.Listener) parent.getParentFragment();
            }
        }
    }

    @Override
    public void createViewModel() {
        MapUiApi calvitiaUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        mapApi = calvitiaUiApi.getMapApi();
        ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(), calvitiaUiApi);
        // Scoped to the activity, so fragments that request MapViewModel from the same activity
        // share one instance and its routing LiveData.
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.steps_fragment, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and removed in onDestroyView, so map notifications only arrive while
        // this fragment has a view.
        CalvitiaMapNotification.addListener(this);

        // Starts with no routes until showRoutes fills it; it is given no Listener.
        headerAdapter = new StepsHeaderAdapter(null);
        binding.viewPager2.setAdapter(headerAdapter);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(binding.tabLayout, binding.viewPager2, (tab, position) -> configureTab(tab, position));
        tabLayoutMediator.attach();

        binding.btnMinimize.setOnClickListener(this::onMinimizeClick);
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed and
        // begin again with the next view.
        this.mViewModel.getLastRoutingResponseLiveData().observe(this.getViewLifecycleOwner(), this::showRoutes);
        CalvitiaAnalyticsApi.getInstance().updateScreen("MAP:ROUTE_PREVIEW_STEPS");
    }

    @Override
    public void onDestroyView() {
        CalvitiaMapNotification.removeListener(this);
        super.onDestroyView();
    }

    /**
     * Minimizing is handled as a back press by the activity; nothing happens when the fragment has
     * no activity.
     */
    private void onMinimizeClick(View ignored) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Tabs get no text or icon; the TabLayout only marks which route page is shown.
     */
    private static void configureTab(@NonNull TabLayout.Tab tab, int position) {
    }

    /**
     * A null response is ignored, and whatever was shown before stays on screen.
     */
    private void showRoutes(RoutingResponse routingResponse) {
        if (routingResponse == null) {
            return;
        }

        List<Route> routes = routingResponse.getRoutes();
        headerAdapter.setItems(routes);

        // With zero or one route there is nothing to page through, so the arrows and tab strip are
        // hidden.
        if (headerAdapter.getItemCount() <= 1) {
            binding.tvStepsPrev.setVisibility(View.GONE);
            binding.tvStepsNext.setVisibility(View.GONE);
            binding.tabLayout.setVisibility(View.GONE);
        } else {
            binding.tvStepsPrev.setVisibility(View.VISIBLE);
            binding.tvStepsNext.setVisibility(View.VISIBLE);
            binding.tabLayout.setVisibility(View.VISIBLE);
        }

        // Without unregistering, callbacks from earlier responses would keep firing and build
        // steps from routes that are no longer shown.
        if (pageChangeCallback != null) {
            binding.viewPager2.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int i) {
                binding.tvStepsPrev.setEnabled(true);
                binding.tvStepsNext.setEnabled(true);

                // Example with 3 routes: maxPages is 2, so page 0 disables previous, page 2
                // disables next, and page 1 leaves both enabled.
                int maxPages = routes.size() - 1;

                if (i <= 0) {
                    binding.tvStepsPrev.setEnabled(false);
                }

                if (i >= maxPages) {
                    binding.tvStepsNext.setEnabled(false);
                }
                // Every page change rebuilds the step list for the newly selected route.
                showRoute(StepsFragment.this, i, routingResponse);
            }
        };
        binding.viewPager2.registerOnPageChangeCallback(pageChangeCallback);

        binding.tvStepsPrev.setOnClickListener(this::onPrevClick);
        binding.tvStepsNext.setOnClickListener(v -> onNextClick(routes, v));

        // The page is the index of the first route equal to the response's current route, or 0
        // when none matches.
        Route curRoute = routingResponse.getCurRoute();
        int curPage = IntStream.range(0, routes.size())
                .filter(i -> isSameRoute(curRoute, routes, i))
                .findFirst()
                .orElse(0);

        if (curPage >= 0) {
            // Posted so the jump runs later on the UI thread, after the pass that handed the pager
            // its new items; it moves without animation.
            binding.viewPager2.post(() -> selectPage(curPage));
        }

        // Alerts are taken from the first route only, whichever page is selected.
        if (routes != null && !routes.isEmpty()) {
            Route route = routes.get(0);
            List<String> routeAlerts = route.getAlertIds();
            if (route.hasAlertDetour()) {
                routeAlerts = route.getAlertIds();
                binding.layoutViewAlerts.alertsContainer.setVisibility(View.VISIBLE);

                String alertsCount = getResources().getQuantityString(R.plurals.x_alerts_associated_with_this_route, routeAlerts.size(), routeAlerts.size());
                binding.layoutViewAlerts.tvTitle.setText(alertsCount);
                // The container lookup keeps a repeated response from adding a second alerts
                // fragment; it only runs when a Listener exists, so without one alertsFragment
                // keeps its earlier value.
                if ((listener != null) && ((alertsFragment = getChildFragmentManager().findFragmentById(R.id.alertsFragmentContainer)) == null)) {
                    alertsFragment = listener.getAlertsFragment(routeAlerts);
                    if (alertsFragment != null) {
                        // commitNow adds the fragment at once, so the lookup on the next response
                        // finds it.
                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.alertsFragmentContainer, alertsFragment)
                                .commitNow();
                    }
                }

                // set click listener for show/hide alerts list button
                binding.layoutViewAlerts.btnViewAlerts.setOnClickListener(this::toggleAlerts);
            } else {
                binding.layoutViewAlerts.alertsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The current page is read at click time and the move is posted; on the first page nothing
     * happens.
     */
    private void onPrevClick(View view) {
        int currentPage = binding.viewPager2.getCurrentItem();
        if (currentPage > 0) {
            binding.viewPager2.post(() -> showPreviousPage(currentPage));
        }
    }

    private void showPreviousPage(int currentPage) {
        binding.viewPager2.setCurrentItem(currentPage - 1);
    }

    /**
     * Bounds are checked against the route list captured when this click listener was set; on the
     * last page nothing happens.
     */
    private void onNextClick(List<Route> routes, View view) {
        int currentPage = binding.viewPager2.getCurrentItem();

        if (currentPage < routes.size() - 1) {
            binding.viewPager2.post(() -> showNextPage(currentPage));
        }
    }

    private void showNextPage(int currentPage) {
        binding.viewPager2.setCurrentItem(currentPage + 1);
    }

    /**
     * Matching relies on Route.equals, so it depends on how Route defines equality.
     */
    private static boolean isSameRoute(Route curRoute, List<Route> routes, int i) {
        return curRoute.equals(routes.get(i));
    }

    private void selectPage(int curPage) {
        // Jump to the page without animation
        binding.viewPager2.setCurrentItem(curPage, false);
    }

    /**
     * Shows the container, then detaches the alerts fragment if it is visible or attaches it
     * otherwise, so each click flips the list; with no fragment the container is hidden.
     */
    private void toggleAlerts(View view) {
        if (alertsFragment != null) {
            binding.alertsFragmentContainer.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            if (alertsFragment.isVisible()) {
                fragmentTransaction.detach(alertsFragment);
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.attach(alertsFragment);
                fragmentTransaction.commit();
            }
        } else {
            binding.alertsFragmentContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapNotified(@NonNull CalvitiaMapNotification.Type type, Object data) {
        // Only routing-instruction notifications are handled, and only once a details adapter
        // exists.
        if (type == CalvitiaMapNotification.Type.routingInstruction && detailsAdapter != null) {
            RouteNode instruction = mapApi.wayfinding().getCurNavigationInstruction();
            detailsAdapter.highlightInstruction(instruction);
        }
    }

    public void setShowAlertsListListener(ShowAlertsListListener listener) {
        alertsListListener = listener;
    }


    /**
     * Implemented by the activity or an ancestor fragment to build the alerts list for the given
     * alert IDs; returning null adds nothing.
     */
    public interface Listener {
        Fragment getAlertsFragment(List<String> associateAlertIds);
    }


    /**
     * Picks the route for curPage, turns it into step rows and installs a fresh details adapter,
     * also given the view model's start message, whether the route starts at the user's location,
     * and the page index; any highlight in the old adapter is lost.
     */
    static void showRoute(StepsFragment fragment, int curPage, RoutingResponse routingResponse) {
        Route selectedRoute = routingResponse.getRoutes().get(curPage);
        List<StepDetailsAdapterRow> stepRows = buildStepRows(selectedRoute);

        fragment.detailsAdapter = new StepsDetailsAdapter();
        fragment.detailsAdapter.setItems(stepRows, fragment.mViewModel.getRoutingStartMsg(), selectedRoute.isStartAtUserLocation(), curPage);
        fragment.binding.rvSteps.setAdapter(fragment.detailsAdapter);
    }

    /**
     * Each key-point node of each segment becomes one row, in segment then node order, carrying
     * the distance and time that segment reports for the node's ID; a null route yields an empty
     * list.
     */
    private static List<StepDetailsAdapterRow> buildStepRows(Route selectedRoute) {
        if (selectedRoute == null) {
            return new ArrayList<>();
        }

        List<StepDetailsAdapterRow> result = new ArrayList<>();
        // add route info
        try {
            // An IndexOutOfBoundsException ends the walk, and the rows gathered so far are
            // returned.
            for (int i = 0; i < selectedRoute.getSegments().size(); ++i) {
                RouteSegment segment = selectedRoute.getSegments().get(i);
                for (int j = 0; j < segment.getRouteNodes().size(); ++j) {
                    RouteNode routeNode = segment.getRouteNodes().get(j);
                    if (routeNode.isKeyPoint()) {
                        StepDetailsAdapterRow row = new StepDetailsAdapterRow(routeNode);
                        row.setDistanceTime(segment.getDistanceTimeByKeyPointNodeId(routeNode.getNodeId()));
                        result.add(row);
                    }
                }
            }
        } catch (IndexOutOfBoundsException ignored) {
        }

        return result;
    }
}
