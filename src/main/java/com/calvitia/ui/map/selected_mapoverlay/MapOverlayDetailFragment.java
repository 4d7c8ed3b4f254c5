/*
 * Shows the details of one map overlay item and lets the user route to it or add it to the
 * itinerary. newInstance stores the item as Gson JSON in the arguments. onViewCreated decodes it,
 * hands it to MapOverlayDetailViewModel and binds that model's LiveData to the title, subtitle and
 * distance views. The navigate button requests a route from the user's location to the item
 * through the activity-scoped MapViewModel. If that request fails because the user position is
 * unknown, a LocationChooserDialog lets the user choose a start point, and routing is requested
 * again from there. onAttach must pass first: the activity has to provide the UI API and the
 * parent fragment has to be a RoutingErrorHandler.
 */
package com.calvitia.ui.map.selected_mapoverlay;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;
import com.calvitia.corepositioning.cppObjects.swig.EntityZoneDistanceVector;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.map.MapApi;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.EntityZoneDistance;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.MapOverlayDetailFragmentBinding;
import com.calvitia.ui.map.LocationChooserDialog;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.RoutingErrorHandler;
import com.calvitia.ui.map.selected_entity.EntityDetailFragment;
import com.calvitia.ui.models.beans.map.ItineraryStop;
import com.calvitia.ui.models.internal.LocationChooserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class MapOverlayDetailFragment extends Fragment {
    public static final String TAG = MapOverlayDetailFragment.class.getSimpleName();
    /**
     * Bundle key for the overlay item serialized as JSON by newInstance and read back in
     * onViewCreated.
     */
    private final static String ARG_MAP_OVERLAY_JSON = "ARG_MAP_OVERLAY_JSON";
    protected CoreApi coreApi;
    protected MapApi mapApi;
    protected MapUiApi mapUiApi;
    private MapOverlayDetailFragmentBinding binding;
    private MapOverlayDetailViewModel viewModel;
    private MapViewModel mapViewModel;

    private Listener listener;

    /**
     * The item travels as a JSON string in the arguments. The listener is only assigned to the
     * field, and onResume and onStop check it for null before calling it.
     */
    public static MapOverlayDetailFragment newInstance(MapOverlayItem mapOverlayItem, Listener listener) {

        Bundle args = new Bundle();
        args.putString(ARG_MAP_OVERLAY_JSON, new Gson().toJson(mapOverlayItem));
        MapOverlayDetailFragment fragment = new MapOverlayDetailFragment();
        fragment.listener = listener;
        fragment.setArguments(args);

        return fragment;
    }

    private RoutingErrorHandler routingErrorHandler = null;

    /**
     * Checks the activity first and then the parent fragment, throwing IllegalStateException if
     * either lacks the interface. onCreate's cast of the activity relies on this check having
     * passed.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CalvitiaMapUiApiProvider) {
            if (getParentFragment() instanceof RoutingErrorHandler) {
                this.routingErrorHandler = (RoutingErrorHandler) getParentFragment();
            } else {
                throw new IllegalStateException("parent fragment must implement " +
                        RoutingErrorHandler.class.getSimpleName());
            }
        } else {
            throw new IllegalStateException("activity must implement " +
                    CalvitiaMapUiApiProvider.class);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast is valid because onAttach already confirmed the activity implements
        // CalvitiaMapUiApiProvider; coreApi and mapApi are both reached through the returned UI
        // API.
        mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();

        Application application = requireActivity().getApplication();
        ViewModelProvider.Factory factory = MapOverlayDetailViewModel.createProvider(application, coreApi);
        // This model is scoped to the fragment, so each detail fragment gets its own. The
        // MapViewModel below is scoped to the activity, so every requester in that activity
        // receives the same instance.
        viewModel = new ViewModelProvider(this, factory).get(MapOverlayDetailViewModel.class);

        ViewModelProvider.Factory mapViewModel = MapViewModel.createProvider(application, mapUiApi);
        this.mapViewModel = new ViewModelProvider(requireActivity(), mapViewModel).get(MapViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.listener != null) {
            this.listener.onResume();
        }
    }

    @Override
    public void onStop() {
        // The listener is notified before super.onStop runs.
        if (this.listener != null) {
            this.listener.onStop();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = MapOverlayDetailFragmentBinding.inflate(inflater, container, false);
        // The view lifecycle owner is given to the binding so data-bound expressions follow the
        // view's lifetime rather than the fragment's.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the fragment was built with newInstance; without arguments getArguments returns
        // null and this line throws.
        String json = getArguments().getString(ARG_MAP_OVERLAY_JSON);
        MapOverlayItem item = new Gson().fromJson(json, MapOverlayItem.class);

        // init posts its values from a background thread. The observers registered below still
        // receive them, because LiveData hands the latest value to any observer that attaches
        // later.
        this.viewModel.init(item);
        CalvitiaAnalyticsApi.getInstance().updateScreen("MAP:SELECT_TAG",
                new CalvitiaAnalyticsApi.AnalyticsBundleBuilder().build());

        this.viewModel.getMercatorZoneLiveData().observe(getViewLifecycleOwner(),
                this::moveMapToZone);
        this.binding.btnNavigate.setOnClickListener(v -> navigateToItem(item, view, v));
        this.mapViewModel.getRoutingRequestErrorEvent().observe(getViewLifecycleOwner(),
                this::handleRoutingError);
        this.binding.btnAddToItinerary.setOnClickListener(v -> onAddToItinerary(item, v));
        this.viewModel.getTitleLiveData().observe(getViewLifecycleOwner(), this::setTitle);
        this.viewModel.getBuildingNameLiveData().observe(getViewLifecycleOwner(), this::setBuildingName);
        this.viewModel.getRelativeTimeSpanStringLiveData().observe(getViewLifecycleOwner(), this::setSubTitle2b);
        this.viewModel.getDistanceLiveData().observe(getViewLifecycleOwner(), this::setDistance);

    }

    /**
     * Turns off camera follow-user mode first, then sends a 0.3 duration camera update that moves
     * the map to the given zone.
     */
    private void moveMapToZone(MercatorZone mercatorZone) {
        mapUiApi.getMapApi().mapView().camera().setCameraFollowUser(false);
        UpdateMapEvent updateMapEvent = new UpdateMapEvent();
        updateMapEvent.setDuration(0.3f);
        updateMapEvent.setNewMapPos(mercatorZone);
        mapUiApi.getMapApi().mapView().camera().onUpdateMapEvent(updateMapEvent);
    }

    /**
     * Builds a two-stop itinerary, the user's location first and the item second. It disables the
     * navigate button so the route cannot be requested twice; onRoutingFinished re-enables it.
     */
    private void navigateToItem(MapOverlayItem item, View root, View v) {
        if (item != null) {
            List<ItineraryStop> itinerary = new ArrayList<>();
            ItineraryStop myLocation = ItineraryStop.createFromMyLocation(root.getResources());
            itinerary.add(myLocation);

            ItineraryStop destinationStop = ItineraryStop.createFromMapOverlayItem(item);
            itinerary.add(destinationStop);

            binding.btnNavigate.setEnabled(false);

            this.mapViewModel.requestRouting(itinerary, this::onRoutingFinished);
        }
    }

    /**
     * Callback from requestRouting. The binding check skips the button update when no view binding
     * exists.
     */
    private void onRoutingFinished(Void unused) {
        if (binding != null) {
            binding.btnNavigate.setEnabled(true);
        }
    }


    /**
     * Only UNKNOWN_USER_POSITION_WAYFINDING is handled, and only when a RoutingErrorHandler was
     * found in onAttach. A null event, a null payload or any other error type returns without
     * action.
     */
    private void handleRoutingError(ConsumableEvents.Event<MapViewModel.RouteRequestError> event) {
        if (event == null) return;
        MapViewModel.RouteRequestError error = event.get();
        if (error == null) return;

        if (error.errorType == CppRouteResponse.SDKErrorType.UNKNOWN_USER_POSITION_WAYFINDING &&
                this.routingErrorHandler != null) {

            CppRouteResponse.SDKErrorType errorType = error.errorType;
            // Both ids come from the map's currently selected location, not from the overlay item.
            int buildingId = mapApi.mapView().data().getSelectedLocation().getBuildingId();
            int propertyId = mapApi.mapView().data().getSelectedLocation().getPropertyId();
            // A building id of -1 skips the nearby-entity lookup and goes straight to the
            // property's search entities.
            if (buildingId != -1) {
                // The cast requires coreApi to be a CalvitiaCoreApi; any other CoreApi
                // implementation throws ClassCastException here.
                SelectNearbyEntityList selectNearbyEntityList =
                        ((CalvitiaCoreApi) coreApi).assistedPositioning().getSelectNearbyEntityList(buildingId);
                if (selectNearbyEntityList != null) {
                    if (selectNearbyEntityList != null) {
                        EntityZoneDistanceVector entityZoneDistances = selectNearbyEntityList.getEntityZoneDistances();
                        // If the building returns an empty or null distance vector, nothing is
                        // shown. The property fallback is used only when the list object itself is
                        // null or the building id is -1.
                        if (entityZoneDistances != null && !entityZoneDistances.isEmpty()) {
                            // Wraps each native zone-distance entry in the Java EntityZoneDistance
                            // type before LocationChooserDialog converts them to chooser rows.
                            List<EntityZoneDistance> zones = entityZoneDistances.stream()
                                    .map(EntityZoneDistance::new)
                                    .collect(Collectors.toList());
                            List<LocationChooserModel> models = LocationChooserDialog.from(zones, coreApi);
                            showLocationChooserDialog(models, errorType);
                        }
                    }
                } else {
                    showLocationsForProperty(propertyId, errorType);
                }
            } else {
                showLocationsForProperty(propertyId, errorType);
            }
        }
    }

    /**
     * Adds the item as a single stop through MapViewModel without starting routing; a null item is
     * ignored.
     */
    private void onAddToItinerary(MapOverlayItem item, View v) {
        if (item != null) {
            ItineraryStop itineraryStop = ItineraryStop.createFromMapOverlayItem(item);
            this.mapViewModel.onAddToItineraryClicked(itineraryStop);
        }
    }

    private void setTitle(String v) {
        binding.tvTitle.setText(v);
    }

    /**
     * A null or empty name hides the first subtitle. The view model posts null when the property
     * or building is unknown.
     */
    private void setBuildingName(String v) {
        if (TextUtils.isEmpty(v)) {
            binding.tvSubtitle1.setVisibility(View.GONE);
        } else {
            binding.tvSubtitle1.setVisibility(View.VISIBLE);
            binding.tvSubtitle1.setText(v);
        }
    }

    private void setSubTitle2b(String v) {
        binding.tvSubTitle2b.setText(v);
    }

    /**
     * An empty value hides the field.
     */
    private void setDistance(String v) {
        if (!TextUtils.isEmpty(v)) {

            // Inserts the unit-formatted value from the view model, such as "120 m", into the
            // distance_1arg template in the default locale.
            v = String.format(Locale.getDefault(), getString(R.string.distance_1arg), v);

            binding.tvSubTitle2a.setText(v);
            binding.tvSubTitle2a.setVisibility(View.VISIBLE);
        } else {
            binding.tvSubTitle2a.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the property manager for all search entities of the property and shows the chooser from
     * its callback.
     */
    private void showLocationsForProperty(int propertyId, CppRouteResponse.SDKErrorType errorType) {
        Integer finalMapId = propertyId;
        coreApi.propertyManager().getSearchEntityListByPropertyId(
                finalMapId,
                (searchEntities -> showLocationChooser(errorType, searchEntities))
        );
    }

    /**
     * The list is raw because it comes straight from the property manager callback;
     * LocationChooserDialog.from converts it to chooser rows.
     */
    private void showLocationChooser(CppRouteResponse.SDKErrorType errorType, List searchEntityList) {
        List<LocationChooserModel> models = LocationChooserDialog.from(searchEntityList);
        this.showLocationChooserDialog(models, errorType);
    }

    /**
     * The dialog is shown only for a non-null, non-empty list. If a dialog with this tag is
     * already attached, no second one is created.
     */
    private void showLocationChooserDialog(List<LocationChooserModel> models, CppRouteResponse.SDKErrorType errorType) {
        if (models == null || models.isEmpty()) {
            return;
        }

        // Looks up an existing dialog by tag so that repeated error events do not stack a second
        // chooser on top of the first.
        LocationChooserDialog fragment =
                (LocationChooserDialog) getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG);

        if (fragment == null) {
            // On selection, the chosen zone becomes the assisted-positioning entity and a start
            // tag at its location. The route then goes to the selected entity if there is one,
            // otherwise to the selected tag, otherwise through the full itinerary with the tag as
            // its start. The first two branches pass a null callback to requestRouting.
            fragment = LocationChooserDialog.newInstance(coreApi, errorType, new LocationChooserDialog.EventListener() {
                @Override
                public void onLocationSelected(EntityZone entityZone) {
                    ((CalvitiaCoreApi) coreApi).assistedPositioning().setAssistPosSelectedNearbyEntity(entityZone);
                    Tag tag = new Tag("default", getString(R.string.startLocation), entityZone.getLocation());
                    // Marks the tag as the route's start point so ItineraryStop.createFromTag and
                    // setStartTagToItinerary treat it as the origin.
                    tag.setSetAsStartPoint(true);

                    if (mapViewModel.getSelectedEntity() != null) {
                        List<ItineraryStop> itineraryStops = new ArrayList<>();
                        itineraryStops.add(ItineraryStop.createFromTag(tag));
                        itineraryStops.add(ItineraryStop.createFromSearchEntity(mapViewModel.getSelectedEntity().getSearchEntity()));
                        mapViewModel.requestRouting(itineraryStops, null);
                    } else if (mapViewModel.getSelectedTag() != null) {
                        List<ItineraryStop> itineraryStops = new ArrayList<>();
                        itineraryStops.add(ItineraryStop.createFromTag(tag));
                        itineraryStops.add(ItineraryStop.createFromTag(mapViewModel.getSelectedTag()));
                        mapViewModel.requestRouting(itineraryStops, null);
                    } else {
                        mapViewModel.setStartTagToItinerary(tag);
                        mapViewModel.processItineraryNavigationRequest();
                    }
                }

                // Hands control to the parent fragment, which first lets the user choose a
                // position and then opens EntityDetailFragment.
                @Override
                public void onSelectLocationManually() {
                    if (routingErrorHandler != null) {
                        routingErrorHandler.onShowChooseMercatorThenLaunchFragment(EntityDetailFragment.class);
                    }
                }
            });
            // Locations are set before show so the dialog has its rows when it is attached under
            // the same tag checked above.
            fragment.setLocations(models);
            fragment.show(getChildFragmentManager(), LocationChooserDialog.TAG);
        }
    }


    /**
     * Receives this fragment's onResume and onStop so the creator can react to the detail panel
     * becoming active or inactive.
     */
    public interface Listener {
        void onResume();

        void onStop();
    }
}
