/*
 * Shows the routes of a routing response as ViewPager pages and the segments of the selected route
 * in a list, with arrow buttons to step between routes. Selecting a page refreshes the segment
 * list, the arrow visibility and a building/floor label, then reports the route to the Listener.
 * Selecting a segment redraws it through MapApi wayfinding and reports it too. The response and
 * Listener live only in memory from newInstance, and the from/to labels must be set before
 * createViewModel copies them into the pager adapter. While resumed, the fragment hides tag map
 * pins and restores their earlier visibility on pause.
 */
package com.calvitia.ui.map.routing.preview;

import android.content.Context;
import android.os.Bundle;
import android.util.LayoutDirection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.text.TextUtilsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.FloorLayer;
import com.calvitia.map.models.layers.FloorVars;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.RoutePreviewTopFragmentBinding;
import com.calvitia.ui.map.MapViewModel;

import java.util.List;
import java.util.Locale;

public class RoutePreviewTopFragment extends BaseFragment<MapViewModel> {

  public static final String TAG = "RoutePreviewTopFragment";

  private RoutePreviewTopFragmentBinding binding;
  private Listener listener;
  private MapUiApi mapUiApi;
  private RoutePreviewTopPagerAdapter pagerAdapter;
  /**
   * Boxed, so it can hold whatever the LiveData held, null included, and hand it back unchanged in
   * onPause.
   */
  private Boolean tagsMapPinsVisible;
  private String fromLabel;
  private String toLabel;

  public RoutePreviewTopFragment() {}

  public static RoutePreviewTopFragment newInstance(
      final RoutingResponse routingResponse,
      final Listener listener) {
    final Bundle args = new Bundle();
    final RoutePreviewTopFragment fragment = new RoutePreviewTopFragment();
    fragment.routingResponse = routingResponse;
    fragment.listener = listener;
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Set only by newInstance. The arguments bundle stays empty, so a fragment recreated by the
   * system has null here.
   */
  private RoutingResponse routingResponse;

  @Override
  public void onAttach(@NonNull final Context context) {
    super.onAttach(context);

    // Fails at attach time, because createViewModel casts the activity to this provider.
    if (!(context instanceof CalvitiaMapUiApiProvider)) {
      throw new IllegalStateException(
          "activity must implement " + CalvitiaMapUiApiProvider.class);
    }
  }

  @Override
  public void createViewModel() {
    mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
    final ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(), mapUiApi);
    mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
    // The adapter is built here and receives the labels at once. fromLabel or toLabel calls made
    // after this point never reach it.
    pagerAdapter = new RoutePreviewTopPagerAdapter();
    pagerAdapter.setLabels(fromLabel, toLabel);
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater,
      final ViewGroup container,
      final Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.route_preview_top_fragment, container, false);

    return binding.getRoot();
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A fragment the system recreated has no routes, and shows none.
    if (routingResponse == null) {
      return;
    }

    binding.setLifecycleOwner(getViewLifecycleOwner());

    // The arrow icons follow the locale's layout direction. With LTR, previous shows the right
    // arrow turned 180 degrees to point left. With RTL, next is the turned one, so each button
    // points toward its own side.
    final int direction = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
    if (direction == LayoutDirection.LTR) {
      binding.ibPrev.setImageResource(R.drawable.ic_arrow_right);
      binding.ibPrev.setRotation(180);
      binding.ibNext.setImageResource(R.drawable.ic_arrow_right);
    } else {
      binding.ibNext.setImageResource(R.drawable.ic_arrow_right);
      binding.ibNext.setRotation(180);
      binding.ibPrev.setImageResource(R.drawable.ic_arrow_right);
    }

    binding.viewPagerRoutes.addOnPageChangeListener(pageChangeListener);
    binding.rvSegments.setAdapter(segmentAdapter);
    binding.viewPagerRoutes.setAdapter(pagerAdapter);
    final List<Route> routes = routingResponse.getRoutes();

    pagerAdapter.setItems(routes, mViewModel.getRoutingStartMsg());
    // Only the next arrow is set here, and only when there is more than one route. The previous
    // arrow keeps its layout state until a page is selected.
    if (routes.size() > 1) {
      binding.ibNext.setVisibility(View.VISIBLE);
    }

    final RoutePreviewTopFragment fragment = this;
    binding.ibPrev.setOnClickListener(view1 -> fragment.onPrevClicked(view1));
    binding.ibNext.setOnClickListener(view1 -> fragment.onNextClicked(view1));

    // Posted so it runs after the pager has taken its items. It shows route 0's segments directly
    // instead of relying on pageChangeListener.
    binding.viewPagerRoutes.post(() -> showRoutes(routes));
  }

  private void onPrevClicked(final View view) {
    // The index is read now, but the move is posted. ViewPager clamps the target, so pressing
    // previous on index 0 asks for -1 and stays on 0.
    final int cur = binding.viewPagerRoutes.getCurrentItem();
    binding.viewPagerRoutes.post(() -> moveToPrevious(cur));
  }

  private void moveToPrevious(final int cur) {
    binding.viewPagerRoutes.setCurrentItem(cur - 1);
  }

  private void onNextClicked(final View view) {
    final int cur = binding.viewPagerRoutes.getCurrentItem();
    // On the last page, cur + 1 is past the end and ViewPager clamps it to the last index.
    binding.viewPagerRoutes.post(() -> moveToNext(cur));
  }

  private void moveToNext(final int cur) {
    binding.viewPagerRoutes.setCurrentItem(cur + 1);
  }

  private void showRoutes(final List<Route> routes) {
    // Assumes at least one route; get(0) throws on an empty list.
    final Route route = routes.get(0);
    final List<RouteSegment> segments = route.getSegments();
    showSegments(segments);
    binding.viewPagerRoutes.setCurrentItem(0);
    // display label for first segment of first route
  }

  private void showSegments(final List<RouteSegment> segments) {
    // An empty segment list hides the list and its container but leaves tvInfo showing whatever
    // label it had.
    if (segments.size() <= 0) {
      binding.rvSegments.setVisibility(View.GONE);
      binding.clSegmentsContainer.setVisibility(View.GONE);
      return;
    }
    binding.rvSegments.setVisibility(View.VISIBLE);
    binding.clSegmentsContainer.setVisibility(View.VISIBLE);
    segmentAdapter.setSegments(segments);
    // The label starts as that of the first segment. segmentAdapter's listener replaces it when
    // another segment is chosen.
    final RouteSegment firstSegment = segments.get(0);
    final String label = buildSegmentLabel(firstSegment);

    if (label.isEmpty()) {
      binding.tvInfo.setVisibility(View.GONE);
    } else {
      binding.tvInfo.setVisibility(View.VISIBLE);
      binding.tvInfo.setText(label);
    }
  }

  private final ViewPager.OnPageChangeListener pageChangeListener =
    new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(final int position) {
        final Route route = pagerAdapter.getItem(position);
        final List<RouteSegment> segments = route.getSegments();
        showSegments(segments);

        // With three routes, position 0 hides previous and shows next, 1 shows both, and 2 shows
        // previous and hides next. INVISIBLE keeps each button's space in the layout.
        if (position > 0) {
          binding.ibPrev.setVisibility(View.VISIBLE);
        } else {
          binding.ibPrev.setVisibility(View.INVISIBLE);
        }

        if (position < (binding.viewPagerRoutes.getAdapter().getCount() - 1)) {
          binding.ibNext.setVisibility(View.VISIBLE);
        } else {
          binding.ibNext.setVisibility(View.INVISIBLE);
        }

        // listener is set only in newInstance, so this relies on the fragment having been made
        // there.
        listener.onRouteChanged(position, route);
      }
    };

  private final RouteSegmentAdapter segmentAdapter =
    new RouteSegmentAdapter(new RouteSegmentAdapter.Listener() {
      @Override
      public void onSegmentChanged(
        @NonNull
        final RouteSegment item,
        final int position) {
        final String label = buildSegmentLabel(item);
        if (label.isEmpty()) {
          binding.tvInfo.setVisibility(View.GONE);
        } else {
          binding.tvInfo.setVisibility(View.VISIBLE);
          binding.tvInfo.setText(label);
        }
        // The segment is drawn on the map here and then passed on to the host listener as well.
        mapUiApi.getMapApi().wayfinding().switchRouteSegment(item);
        listener.onSegmentChange(item, position);
      }
    });

  @Override
  public void onResume() {
    super.onResume();
    // Remembers the current tag pin visibility and hides the pins while resumed. onPause writes
    // the remembered value back.
    tagsMapPinsVisible = mViewModel.getTagsMapPinsVisibilityLiveData().getValue();
    mViewModel.setTagsMapPinsVisibilityLiveData(false);
  }

  @Override
  public void onPause() {
    mViewModel.setTagsMapPinsVisibilityLiveData(tagsMapPinsVisible);
    super.onPause();
  }

  public interface Listener {
    void onRouteChanged(final int routeIndex, final Route route);
    void onSegmentChange(final RouteSegment item, final int position);
    void onCloseInstructionsButtonClicked();
  }

  public void fromLabel(final String label) {
    fromLabel = label;
  }

  public void toLabel(final String label) {
    toLabel = label;
  }
  /**
   * Joins the building short name and the floor short name with ", " only when both exist.
   * Building B on floor 2 gives "B, 2", a floor without building info gives "2", and neither gives
   * an empty string, which callers use to hide tvInfo.
   */
  private String buildSegmentLabel(final RouteSegment item) {
    final StringBuilder sb = new StringBuilder();
    final BuildingLayers layers =
      mapUiApi.getMapApi()
        .mapView()
        .layers()
        .getBuildingLayers(item.getBuildingId());

    final BuildingInfo buildingInfo =
      mapUiApi.getMapApi().getCoreApi().buildingManager().getBuildingInfo(item.getBuildingId());
    if (buildingInfo != null) {
      sb.append(buildingInfo.getShortName());
    }
    if (layers != null) {
      final FloorLayer floorLayer = layers.getFloorLayer(item.getFloorId());
      if (floorLayer != null) {
        final FloorVars fvs = floorLayer.getFloorVars();
        if (fvs != null) {
          if (sb.length() > 0) {
            sb.append(", ");
          }
          sb.append(fvs.getShortName());
        }
      }
    }
    return sb.toString();
  }
}
