/*
 * Shows and edits the route's list of stops. A RecyclerView adapter draws the stops from the
 * itinerary manager's LiveData, while taps, drags and swipes go to the activity-scoped
 * MapViewModel, which owns the list. The Directions button asks the view model for a route and
 * stays disabled until the completion callback runs. Routing errors come from the view model as
 * events. When the user's position is unknown, the fragment builds a list of nearby or
 * property-wide locations and opens a LocationChooserDialog, and the user's pick starts a new
 * routing request. onAttach must pass its checks on the host activity and parent fragment before
 * any of this.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;
import com.calvitia.corepositioning.cppObjects.swig.EntityZoneDistanceVector;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.EntityZoneDistance;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.CalvitiaSdkController;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.MapItineraryFragmentBinding;
import com.calvitia.ui.map.adapters.ItineraryAdapter;
import com.calvitia.ui.map.adapters.ItineraryDecorationAdapter;
import com.calvitia.ui.models.beans.map.ItineraryStop;
import com.calvitia.ui.models.internal.LocationChooserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ItineraryFragment extends BaseFragment<MapViewModel> {

    public static final String TAG = ItineraryFragment.class.getSimpleName();

    private MapUiApi mapUiApi;
    private MapApi mapApi;
    private CoreApi coreApi;
    /**
     * Set in onAttach to the parent fragment. It receives blocking-alert errors and the request to
     * choose a location manually.
     */
    private RoutingErrorHandler routingErrorHandler = null;
    private ItineraryDecorationAdapter decorationAdapter;
    /**
     * Package-private, unlike the other fields. Its item count decides where a new destination is
     * placed and whether a row may be swiped.
     */
    ItineraryAdapter itineraryAdapter;
    private MapItineraryFragmentBinding binding;

    /**
     * The host activity must implement CalvitiaMapUiApiProvider and the parent fragment must
     * implement RoutingErrorHandler. Either mismatch throws IllegalStateException at attach time,
     * before any routing error can arrive.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CalvitiaMapUiApiProvider) {
        } else {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }

        if (getParentFragment() instanceof RoutingErrorHandler) {
            routingErrorHandler = (RoutingErrorHandler) getParentFragment();
        } else {
            throw new IllegalStateException("parent fragment must be " + MapFragment.class.getSimpleName());
        }
    }

    /**
     * The arguments bundle is empty; the fragment reads all its state from the shared view model.
     */
    public static ItineraryFragment newInstance() {
        Bundle args = new Bundle();
        ItineraryFragment fragment = new ItineraryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createViewModel() {
        ViewModelProvider.Factory provider = MapViewModel
                .createProvider(
                        requireActivity().getApplication(),
                        ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi()
                );
        // Scoped to the activity, so this fragment shares one MapViewModel with any other fragment
        // of the same activity that requests it this way.
        mViewModel = new ViewModelProvider(requireActivity(), provider).get(MapViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.map_itinerary_fragment,
                container,
                false
        );
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // coreApi is reached through mapApi, which is reached through mapUiApi, so all three come
        // from the same provider call.
        mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();

        this.itineraryAdapter = new ItineraryAdapter(new ItineraryAdapter.Listener() {
            @Override
            public void onStopRemoved(ItineraryStop stop, int position) {
                mViewModel.onStopRemoved(stop);
            }

            @Override
            public void onChooseDestinationClicked(ItineraryStop stop, int position) {
                mViewModel.showChooseDestinationSearchDialogFragment(stop, position);
            }
        });
        binding.itinerarySwapButton.setOnClickListener(this::onSwapClicked);
        binding.itineraryAddDestinationButton.setOnClickListener(this::onAddDestinationClicked);
        binding.itineraryRouteOptionsButton.setOnClickListener(this::onRouteOptionsClicked);
        binding.setAdapter(itineraryAdapter);

        // The decoration column is sized from the stop adapter and must be resized whenever the
        // stop list changes, as onItineraryStopsChanged does.
        decorationAdapter = new ItineraryDecorationAdapter(mViewModel);
        decorationAdapter.setSize(itineraryAdapter.getItemCount());
        binding.itineraryDestinationsDecoration.setAdapter(decorationAdapter);

        mViewModel.getRoutingRequestErrorEvent().observe(getViewLifecycleOwner(), this::onRoutingRequestError);

        binding.itineraryDirectionsButton.setOnClickListener(this::onDirectionsClicked);

        // Stops are reordered by dragging up/down and removed by swiping towards the end.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.END) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int source = viewHolder.getAdapterPosition();
                int target1 = target.getAdapterPosition();
                // A drag only moves between rows of the same view type, and a drop onto its own
                // position is refused. The view model reorders the list, and the LiveData update
                // redraws it.
                if (viewHolder.getItemViewType() != target.getItemViewType() || source == target1) {
                    return false;
                }

                mViewModel.moveItineraryStop(source, target1);
                return true;
            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Returning 0 disables swiping for the row. With two or fewer rows no stop can be
                // swiped away; otherwise the END direction set above applies.
                if (viewHolder.getAdapterPosition() > (itineraryAdapter.getItemCount()) ||
                        itineraryAdapter.getItemCount() <= 2) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The view model removes the stop at this adapter position, and the new list comes
                // back through the LiveData observer.
                int swipedPosition = viewHolder.getAdapterPosition();
                mViewModel.swipeItineraryStop(swipedPosition);
            }
        }).attachToRecyclerView(binding.itineraryDestinations);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CalvitiaAnalyticsApi.getInstance().updateScreen("MAP:ITINERARY");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Observation is tied to the view lifecycle, so updates stop reaching this fragment once
        // its view is destroyed.
        mViewModel.getItineraryManager().getItineraryStopsLiveData().observe(getViewLifecycleOwner(), this::onItineraryStopsChanged);
    }

    private void onItineraryStopsChanged(@NonNull List<ItineraryStop> stops) {
        final Predicate<ItineraryStop> onlyNotEmptyStops = ItineraryFragment::isNotEmptyStop;

        List<ItineraryStop> nonEmptyStopsList = stops.stream().filter(onlyNotEmptyStops).collect(Collectors.toList());

        // The swap button shows only for exactly two filled stops. For example, stops [A, empty,
        // B] count 2 and show it, while [A, B, C] count 3 and hide it. INVISIBLE keeps the
        // button's space in the layout.
        if (nonEmptyStopsList.size() == 2) {
            binding.itinerarySwapButton.setVisibility(View.VISIBLE);
        } else {
            binding.itinerarySwapButton.setVisibility(View.INVISIBLE);
        }
        // The adapter gets the full list, empty stops included; only the swap decision uses the
        // filtered list.
        itineraryAdapter.updateList(stops);

        decorationAdapter.setSize(itineraryAdapter.getItemCount());
    }

    private static boolean isNotEmptyStop(@NonNull ItineraryStop toCheck) {
        return !toCheck.isEmptyStop();
    }

    private void onSwapClicked(View view) {
        mViewModel.onSwapItineraryItemsClicked();
    }

    private void onAddDestinationClicked(View view) {
        // A null stop with the current item count as its position means the chosen destination is
        // added after the last row.
        mViewModel.showChooseDestinationSearchDialogFragment(null, itineraryAdapter.getItemCount());
    }

    private void onRouteOptionsClicked(View view) {
        mViewModel.onRouteOptionsButtonClicked();
    }

    /**
     * Null events and null payloads are ignored. An unknown user position opens a location
     * chooser, blocking alerts go to the parent's dialog, and any other error shows its message as
     * a short toast.
     */
    private void onRoutingRequestError(ConsumableEvents.Event event) {
        if (event == null) {
            return;
        }
        final MapViewModel.RouteRequestError error = (MapViewModel.RouteRequestError) event.get();
        if (error == null) {
            return;
        }

        if (routingErrorHandler != null) {
            if (error.errorType == CppRouteResponse.SDKErrorType.UNKNOWN_USER_POSITION_WAYFINDING) {
                CppRouteResponse.SDKErrorType type = error.errorType;
                // Building and property ids are read from the map's selected location.
                final int buildingId = mapApi.mapView().data().getSelectedLocation().getBuildingId();
                final int propertyId = mapApi.mapView().data().getSelectedLocation().getPropertyId();
                // With a building id other than View.NO_ID, nearby zones from assisted positioning
                // are offered. With no building, or no nearby list, the property's search entities
                // are used instead.
                if (buildingId != View.NO_ID) {
                    SelectNearbyEntityList selectNearbyEntityList = getSelectNearbyEntityList(buildingId);
                    if (selectNearbyEntityList != null) {
                        List<EntityZoneDistance> nearbyEntityZonesDistance = getNearbyEntityZoneDistances(selectNearbyEntityList);
                        // If the nearby vector is empty, getNearbyEntityZoneDistances returns
                        // null, from then returns null, and no dialog opens.
                        showLocationChooserDialog(LocationChooserDialog.from(nearbyEntityZonesDistance,coreApi), type);
                    } else {
                        showPropertyDestinations(propertyId,type);
                    }
                } else {
                    showPropertyDestinations(propertyId,type);
                }
            } else if (error.errorType == CppRouteResponse.SDKErrorType.ALERT_BLOCKING_ROUTE) {
                routingErrorHandler.showErrorDialogDueToBlockingAlerts(error.alertsBlockingThisRequest);
            } else {
                Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
            }
            CppRouteResponse.SDKErrorType errorType = error.errorType;
            String errorMessage = error.errorMessage;
        }
    }

    @Nullable
    private static List<EntityZoneDistance> getNearbyEntityZoneDistances(SelectNearbyEntityList selectNearbyEntityList) {
        if (selectNearbyEntityList != null) {
            EntityZoneDistanceVector entityZoneDistances = selectNearbyEntityList.getEntityZoneDistances();
            if (entityZoneDistances != null && !entityZoneDistances.isEmpty()) {
                return entityZoneDistances.stream().map(EntityZoneDistance::new).collect(Collectors.toList());
            }
        }
        return null;
    }

    @Nullable
    private SelectNearbyEntityList getSelectNearbyEntityList(int mBuildingId) {
        // Casts to CalvitiaCoreApi, so coreApi must be that implementation.
        return ((CalvitiaCoreApi) coreApi)
                .assistedPositioning()
                .getSelectNearbyEntityList(mBuildingId);
    }

    private void onDirectionsClicked(View view) {
        // Casts to CalvitiaSdkController, so mapUiApi must be that implementation.
        final List<ItineraryStop> allStops = ((CalvitiaSdkController)mapUiApi).itineraryManager().getItineraryStopsLiveData().getValue();

        // Re-enabled only by onRoutingFinished, the callback passed to requestRouting below.
        binding.itineraryDirectionsButton.setEnabled(false);

        // allStops may hold empty stops; requestRouting receives the list unchanged.
        mViewModel.requestRouting(allStops, this::onRoutingFinished);
    }

    private void onRoutingFinished(Void aVoid) {
        // Only touches the button when a binding exists.
        if(binding != null) {
            binding.itineraryDirectionsButton.setEnabled(true);
        }
    }

    private void showPropertyDestinations(int propertyId, CppRouteResponse.SDKErrorType type) {
        // The search entities arrive through a callback, so the dialog opens only after the
        // property manager answers.
        coreApi.propertyManager().getSearchEntityListByPropertyId(propertyId,searchEntities -> {
            showLocationChooser(type, searchEntities);
        });
    }


    private void showLocationChooser(CppRouteResponse.SDKErrorType type, List<SearchEntity> searchEntities) {
        showLocationChooserDialog(LocationChooserDialog.from(searchEntities), type);
    }

    private void showLocationChooserDialog(
            List<LocationChooserModel> locations, CppRouteResponse.SDKErrorType type
    ) {
        // A null or empty list opens no dialog.
        if (locations != null && !locations.isEmpty()) {
            // If a chooser is already attached under this tag, no second one opens and these
            // locations are not shown.
            LocationChooserDialog chooserDialogue = (LocationChooserDialog) getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG);
            if (chooserDialogue == null) {
                // On a pick, the listener sets the assisted position and makes a start tag at the
                // zone's location. It then routes from that tag to the selected entity, or else to
                // the selected tag. If neither is set, it puts the start tag into the itinerary
                // and reruns its navigation request. These routing requests pass no completion
                // callback.
                chooserDialogue = LocationChooserDialog.newInstance(coreApi, type, new LocationChooserDialog.EventListener() {
                    @Override
                    public void onLocationSelected(EntityZone entityZone) {
                        ((CalvitiaCoreApi) coreApi).assistedPositioning().setAssistPosSelectedNearbyEntity(entityZone);
                        Tag startTag = new Tag("default",  getString(R.string.startLocation),entityZone.getLocation());
                        startTag.setSetAsStartPoint(true);
                        if(mViewModel.getSelectedEntity()!=null){
                            List<ItineraryStop> itineraryStops = new ArrayList<>();
                            itineraryStops.add(ItineraryStop.createFromTag(startTag));
                            itineraryStops.add(ItineraryStop.createFromSearchEntity(mViewModel.getSelectedEntity().getSearchEntity()));
                            mViewModel.requestRouting(itineraryStops, null);
                        } else if (mViewModel.getSelectedTag() != null) {
                            List<ItineraryStop> itineraryStops = new ArrayList<>();
                            itineraryStops.add(ItineraryStop.createFromTag(startTag));
                            itineraryStops.add(ItineraryStop.createFromTag(mViewModel.getSelectedTag()));
                            mViewModel.requestRouting(itineraryStops, null);
                        } else{
                            mViewModel.setStartTagToItinerary(startTag);
                            mViewModel.processItineraryNavigationRequest();
                        }
                    }

                    @Override
                    public void onSelectLocationManually() {
                        if (routingErrorHandler != null) {
                            // Passes this fragment's class to the parent, which handles the manual
                            // choice.
                            routingErrorHandler.onShowChooseMercatorThenLaunchFragment(ItineraryFragment.class);
                        }

                    }
                });

                // Locations must be set before show, because the dialog hands them to its adapter
                // when it builds its view.
                chooserDialogue.setLocations(locations);
                chooserDialogue.show(getChildFragmentManager(), LocationChooserDialog.TAG);
            }
        }
    }
}
