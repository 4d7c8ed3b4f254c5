/*
 * Shows a preview of a routing response over the map by hosting two child fragments: a top pager
 * of candidate routes and a bottom panel for the selected route. newInstance passes the response
 * and Listener in memory, while the Options labels travel as Gson JSON in the arguments. In
 * onResume the fragment builds both children and wires the top fragment's callbacks to redraw the
 * chosen route or segment through MapApi wayfinding and to swap the bottom panel. Camera
 * follow-user and entity selection are suspended from onViewCreated and onResume until teardown.
 * onDestroyView and onDestroy then restore them, with follow-user restored only if it was on, and
 * clear the drawn routes.
 */
package com.calvitia.ui.map.routing.preview;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.MapRoutePreviewFragmentBinding;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.RoutingErrorHandler;
import com.calvitia.ui.map.ShowAlertsListListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoutePreviewFragment extends BaseFragment<MapViewModel> implements ShowAlertsListListener {

  public static final String TAG = "RoutePreviewFragment";
  private static final String ARG_OPTIONS = "ARG_OPTIONS";

  MapApi mapApi;
  private MapRoutePreviewFragmentBinding binding;

  /**
   * Set only by newInstance. A fragment the system recreates through the no-argument constructor
   * has null here, and onCreate then pops it off the back stack.
   */
  private Listener listener;
  /**
   * Held only in memory, like listener. When it is null, onResume draws nothing and builds no
   * child fragments.
   */
  private RoutingResponse routingResponse;
  /**
   * Records whether the camera followed the user before onViewCreated stopped it, so onDestroyView
   * knows whether to start following again.
   */
  private boolean wasFollowingUser;
  ShowAlertsListListener alertsListener;
  /**
   * Stays null unless the parent fragment also implements RoutingErrorHandler.
   */
  private RoutingErrorHandler errorHandler;
  /**
   * Starts as an Options with both labels null. onCreate replaces it only with a non-null parsed
   * value, so it is never null.
   */
  private Options options = new Options();

  public RoutePreviewFragment() {
  }

  /**
   * Only options is serialized into the arguments. The response and listener are plain fields and
   * do not survive recreation. A null options leaves ARG_OPTIONS unset, and the default labels
   * apply.
   */
  public static RoutePreviewFragment newInstance(
    @Nullable final Options options,
    final RoutingResponse routingResponse,
    final Listener listener) {
    final RoutePreviewFragment fragment = new RoutePreviewFragment();
    fragment.routingResponse = routingResponse;
    fragment.listener = listener;
    final Bundle args = new Bundle();
    if (options != null) {
      // Gson omits null fields by default, so an unset label comes back null after parsing.
      args.putString(ARG_OPTIONS, new Gson().toJson(options));
    }
    fragment.setArguments(args);
    return fragment;
  }


  /**
   * Behaves like the other factory called with null options: the arguments carry no ARG_OPTIONS.
   */
  public static RoutePreviewFragment newInstance(
    final RoutingResponse routingResponse,
    final Listener listener) {
    final RoutePreviewFragment fragment = new RoutePreviewFragment();
    fragment.routingResponse = routingResponse;
    fragment.listener = listener;
    final Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(@NonNull final Context context) {
    super.onAttach(context);

    // Fails at attach time, because createViewModel later casts the activity to this provider.
    if (!(context instanceof CalvitiaMapUiApiProvider)) {
      throw new IllegalStateException(
        "activity must implement " + CalvitiaMapUiApiProvider.class);
    }
    // The parent fragment is mandatory, because every alerts callback from the child fragments is
    // forwarded to it. The error message names the parent's class when there is a parent.
    if (getParentFragment() instanceof ShowAlertsListListener) {
      alertsListener = (ShowAlertsListListener) getParentFragment();
    } else {
      String error;
      if (getParentFragment() != null) {
        error = getParentFragment().getClass().getSimpleName()
          + " must implement " + ShowAlertsListListener.class.getSimpleName();
      } else {
        error = "Parent fragment must implement "
          + ShowAlertsListListener.class.getSimpleName();
      }
      throw new IllegalStateException(error);
    }
    if (getParentFragment() instanceof RoutingErrorHandler) {
      errorHandler = (RoutingErrorHandler) getParentFragment();
    }
  }



  @Override
  public void createViewModel() {
    final Application application =
      requireActivity().getApplication();
    final CalvitiaMapUiApiProvider uiApiProvider =
      (CalvitiaMapUiApiProvider) requireActivity();
    final MapUiApi ui = uiApiProvider.provideCalvitiaUiApi();
    final ViewModelProvider.Factory factory =
      MapViewModel.createProvider(application, ui);
    // Scoped to the activity. This fragment and RoutePreviewTopFragment, which builds its model
    // the same way, therefore share one MapViewModel.
    mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
    mapApi = mViewModel.getMapApi();
  }

  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle arguments = getArguments();
    if (arguments != null) {
      final String optsInfoJson = arguments.getString(ARG_OPTIONS, null);
      // With no ARG_OPTIONS the string is null, Gson returns null for it, and the default Options
      // is kept.
      final Options options = new Gson().fromJson(optsInfoJson, Options.class);
      if (options != null) {
        this.options = options;
      }
    }

    // A null listener means the fields from newInstance were lost. The fragment then removes
    // itself instead of showing an empty preview.
    if (listener != null) {
      listener.onRoutePreviewCreated();
    } else {
      getParentFragmentManager().popBackStack();
    }
  }

  @Override
  public View onCreateView(
    final LayoutInflater inflater,
    final ViewGroup container,
    final Bundle savedInstanceState) {


    binding = DataBindingUtil.inflate(
      inflater,
      R.layout.map_route_preview_fragment,
      container,
      false);

    return binding.getRoot();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (routingResponse == null) {
      return;
    }
    // Map taps stop selecting entities while the preview is up; onDestroy turns selection back on.
    mapApi.mapView().data().enableEntitySelection(false);

    final RoutingResponse response = routingResponse;
    mViewModel.setLastRoutingResponseLiveData(response);
    final RoutePreviewTopFragment topFragment = RoutePreviewTopFragment.newInstance(
      response,
      new RoutePreviewTopFragment.Listener() {
        @Override
        public void onRouteChanged(
          final int routeIndex,
          @NonNull
          final Route route) {
          if (routeIndex == 0) {
            mViewModel.getRoutingStartMsg();
          }

          // Each route switch draws the new route and replaces the bottom panel with one built for
          // that route. That panel's alerts go to the parent's listener.
          mapApi.wayfinding().switchRoute(route);

          final RoutePreviewBottomFragment bottomFragment =
            RoutePreviewBottomFragment.newInstance(route, alerts -> showAlerts(alerts));

          // getView() is checked first because getViewLifecycleOwner() throws when there is no
          // view. The replace runs only once the view lifecycle is STARTED or later.
          if (getView() != null) {
            getViewLifecycleOwnerLiveData().observe(
              getViewLifecycleOwner(),
              lifecycleOwner -> {
                if (lifecycleOwner == null) {
                  return;
                }
                final Lifecycle.State state = lifecycleOwner.getLifecycle().getCurrentState();
                if (state.isAtLeast(Lifecycle.State.STARTED)) {
                  getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.route_preview_bottom_fragment_container, bottomFragment)
                    .commit();
                }
              });
          }
        }

        private void showAlerts(final List<String> alerts) {
          alertsListener.showAlertsList(alerts);
        }

        @Override
        public void onSegmentChange(
          @NonNull
          final RouteSegment segment,
          final int position) {
          mapApi.wayfinding().switchRouteSegment(segment);
        }

        @Override
        public void onCloseInstructionsButtonClicked() {
          // The sets collapse repeats, so each property or building is cleared once. For example,
          // segments in buildings 4, 4 and 7 clear buildings 4 and 7 only.
          final Set<Integer> propertyIds = new HashSet<>();
          final Set<Integer> buildingIds = new HashSet<>();
          // clear the routes on every property and building the route response passes through
          response.getRoutes().forEach(route -> collectRouteIds(propertyIds, buildingIds, route));
          propertyIds.forEach(propertyId -> clearPropertyRoutes(propertyId));
          buildingIds.forEach(buildingId -> clearBuildingRoutes(buildingId));

        }

        private void collectRouteIds(
          @NonNull Set<Integer> propertyIds,
          @NonNull Set<Integer> buildingIds,
          @NonNull Route route) {
          route.getSegments().forEach(segment -> collectSegmentIds(propertyIds, buildingIds, segment));
        }

        private void collectSegmentIds(
          @NonNull Set<Integer> propertyIds,
          @NonNull Set<Integer> buildingIds,
          @NonNull RouteSegment segment) {
          propertyIds.add(segment.getPropertyId());
          buildingIds.add(segment.getBuildingId());
        }

        private void clearPropertyRoutes(final Integer propertyId) {
          mapApi.wayfinding().clearPropertyRoutes(propertyId.intValue());
        }

        private void clearBuildingRoutes(final Integer buildingId) {
          mapApi.wayfinding().clearBuildingRoutes(buildingId.intValue());
        }
      });
    // The labels must reach the top fragment before it is committed, because it copies them into
    // its pager adapter in createViewModel.
    if (options != null) {
      topFragment.fromLabel(options.fromLabel);
      topFragment.toLabel(options.toLabel);
    }

    final RoutePreviewFragment thisFragment = this;
    // The first bottom panel is for route 0, matching the page the top fragment opens on.
    // getRoutes() must be non-empty or get(0) throws.
    final RoutePreviewBottomFragment bottomFragment =
      RoutePreviewBottomFragment.newInstance(
        response.getRoutes().get(0),
        alerts -> thisFragment.notifyAlerts(alerts));

    // getView() guards getViewLifecycleOwner(), which throws without a view. Since this runs in
    // onResume, the LiveData delivers the current owner to the observer right away.
    if (getView() != null && getViewLifecycleOwner() != null) {
      getViewLifecycleOwnerLiveData().observe(
        getViewLifecycleOwner(),
        lifecycleOwner -> thisFragment.showFragments(topFragment, bottomFragment, lifecycleOwner));
    }
  }

  private void notifyAlerts(final List<String> alerts) {
    alertsListener.showAlertsList(alerts);
  }

  private void showFragments(
    final RoutePreviewTopFragment topFragment,
    final RoutePreviewBottomFragment bottomFragment,
    final LifecycleOwner lifecycleOwner) {
    if (lifecycleOwner == null) {
      return;
    }
    final Lifecycle.State state = lifecycleOwner.getLifecycle().getCurrentState();
    if (state.isAtLeast(Lifecycle.State.STARTED)) {
      // commitNow runs synchronously, so both children sit in their own containers by the time
      // this returns.
      getChildFragmentManager()
        .beginTransaction()
        .replace(R.id.route_preview_top_fragment_container, topFragment)
        .replace(R.id.route_preview_bottom_fragment_container, bottomFragment)
        .show(topFragment)
        .show(bottomFragment)
        .commitNow();
    }
  }

  @Override
  public void onDestroy() {

    // Undoes onResume, clearing every drawn route and re-enabling entity selection, before the
    // listener hears of the teardown.
    mapApi.wayfinding().clearAllRoutes();
    mapApi.mapView().data().enableEntitySelection(true);

    if (listener != null) {
      listener.onRoutePreviewDestroyed();
    }
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // Restores the follow-user state captured in onViewCreated before it was stopped, unless the
    // activity, and with it the map view, is going away.
    if (wasFollowingUser && !requireActivity().isFinishing() && !requireActivity().isChangingConfigurations()) {
      mViewModel.getMapApi().getCalvitiaMapManager().startFollowingUser();
    }
    // Also clears the routes of whichever property is selected when the view goes away.
    // onDestroy's clearAllRoutes removes the rest.
    final Number propertyId = mapApi.mapView().data().getSelectedPropertyId();
    if (propertyId != null) {
      mapApi.wayfinding().clearPropertyRoutes(propertyId.intValue());
    }
    super.onDestroyView();
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onViewStateRestored(final Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The state is read before following is stopped, since stopping it would change what
    // isCameraFollowUser reports.
    wasFollowingUser = mapApi.mapView().camera().isCameraFollowUser();
    mapApi.getCalvitiaMapManager().stopFollowingUser();

  }

  /**
   * Forwards to the parent listener that onAttach required.
   */
  @Override
  public void showAlertsList(@NonNull List<String> images) {
    alertsListener.showAlertsList(images);
  }

  /**
   * onRoutePreviewCreated is called from onCreate and onRoutePreviewDestroyed from onDestroy.
   */
  public interface Listener {
    void onRoutePreviewCreated();
    void onRoutePreviewDestroyed();
  }

  /**
   * Serialized to JSON by newInstance and read back in onCreate. onResume hands both labels to
   * RoutePreviewTopFragment.
   */
  public static class Options {
    @Expose
    String fromLabel;
    @Expose
    String toLabel;

    public void setFromLabel(final String fromLabel) {
      this.fromLabel = fromLabel;
    }

    public void setToLabel(final String toLabel) {
      this.toLabel = toLabel;
    }
  }
}
