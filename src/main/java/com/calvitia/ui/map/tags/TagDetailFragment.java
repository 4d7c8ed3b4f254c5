/*
 * Shows the details of one stored tag, found by the id in its arguments, and lets the user edit,
 * delete, favourite or navigate to it, or add it to an itinerary. onAttach requires the activity
 * to provide the map UI API and the parent fragment to handle routing errors. onCreate builds this
 * fragment's view model and the activity-scoped map view model, and onViewCreated starts the view
 * model and connects observers to the views. Edit and delete are handed to the Listener, which
 * also hears about creation and destruction. When routing fails because the user's position is
 * unknown, the fragment offers a chooser of nearby places, taken from the building's
 * assisted-positioning list or the property's entities, and routes from the place the user picks.
 */
package com.calvitia.ui.map.tags;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;
import com.calvitia.corepositioning.cppObjects.swig.EntityZoneDistanceVector;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.map.MapApi;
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
import com.calvitia.ui.databinding.TagDetailFragmentBinding;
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

public class TagDetailFragment extends Fragment {
    public static final String TAG = "TagDetailFragment";
    private static final String ARG_TAG_ID = "ARG_TAG_ID";

    private TagDetailViewModel viewModel;
    private MapUiApi mapUiApi;
    private MapViewModel mapViewModel;
    private TagDetailFragmentBinding binding;
    private CoreApi coreApi;
    private MapApi mapApi;
    private Listener listener;
    /**
     * Set in onAttach from the parent fragment, which onAttach requires to implement
     * RoutingErrorHandler.
     */
    private RoutingErrorHandler routingErrorHandler = null;

    /**
     * The listener lives only in a field, not in the arguments. A fragment the system recreates
     * has a null listener, and each call to it checks for null first.
     */
    public static TagDetailFragment newInstance(int tagId, Listener listener) {
        Bundle b = new Bundle();
        b.putInt(ARG_TAG_ID, tagId);

        TagDetailFragment f = new TagDetailFragment();
        f.listener = listener;
        f.setArguments(b);
        return f;
    }

    /**
     * Only the id is stored. The view model reloads the tag from that id.
     */
    public static TagDetailFragment newInstance(Tag tag, Listener listener) {
        Bundle b = new Bundle();
        b.putInt(ARG_TAG_ID, tag.getId());

        TagDetailFragment f = new TagDetailFragment();
        f.listener = listener;
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Failing here, at attach time, means the provider cast in onCreate cannot fail.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }

        if (!(getParentFragment() instanceof RoutingErrorHandler)) {
            throw new IllegalStateException("parent fragment must implement " + RoutingErrorHandler.class.getSimpleName());
        }

        // Kept for onRoutingError and the manual-selection path of the location chooser.
        routingErrorHandler = (RoutingErrorHandler) getParentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map API and core API are both reached through the UI API the activity provides.
        mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();
        Application application = requireActivity().getApplication();

        ViewModelProvider.Factory viewModelFactory = TagDetailViewModel.createProvider(application, mapUiApi.getMapApi());
        viewModel = new ViewModelProvider(this, viewModelFactory).get(TagDetailViewModel.class);
        // Scoped to the activity, so routing requests, the itinerary and routing error events are
        // shared with other fragments of the same activity.
        mapViewModel = new ViewModelProvider(requireActivity(), MapViewModel.createProvider(application, mapUiApi)).get(MapViewModel.class);

        // Runs only after both view models exist.
        if (listener != null) listener.onTagDetailFragmentCreated();
    }

    @Override
    public void onDestroy() {
        if (listener != null) listener.onTagDetailFragmentDestroyed();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = TagDetailFragmentBinding.inflate(inflater, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Both factories always set the arguments. A missing id falls back to -1.
        int tagId = args.getInt(ARG_TAG_ID, -1);
        // Loads the tag's data. The observers below render what the view model publishes.
        viewModel.init(tagId);

        CalvitiaAnalyticsApi.getInstance().updateScreen("MAP:SELECT_TAG", new CalvitiaAnalyticsApi.AnalyticsBundleBuilder().build());
        binding.ivSingleCover.setClipToOutline(true);
        binding.btnEdit.setOnClickListener(this::onEditClick);
        binding.btnDelete.setOnClickListener(this::onDeleteClick);

        // Every zone the view model publishes moves the camera to the tag.
        viewModel.getMercatorZoneLiveData().observe(getViewLifecycleOwner(), this::moveMapToZone);
        viewModel.isFavoriteLiveData().observe(getViewLifecycleOwner(), this::updateFavoriteCheckbox);
        // The checkbox listener is attached after the favourite observer is registered, and
        // updateFavoriteCheckbox swaps it out while it syncs the box.
        binding.cbFavorite.setOnCheckedChangeListener(this::onFavoriteChanged);
        // The lambda captures the root view so onNavigateClick can reach its resources.
        binding.btnNavigate.setOnClickListener(v -> onNavigateClick(view, v));
        // Routing errors come through the shared map view model, not from the requestRouting
        // callback.
        mapViewModel.getRoutingRequestErrorEvent().observe(getViewLifecycleOwner(), this::onRoutingError);
        binding.btnAddToItinerary.setOnClickListener(this::onAddToItineraryClick);

        viewModel.getTitleLiveData().observe(getViewLifecycleOwner(), this::showTitle);
        viewModel.getTagTypeLiveData().observe(getViewLifecycleOwner(), this::updateTagTypeImages);
        viewModel.getBuildingNameLiveData().observe(getViewLifecycleOwner(), this::showSubtitle1);
        viewModel.getRelativeTimeSpanStringLiveData().observe(getViewLifecycleOwner(), this::showSubtitle2b);
        viewModel.getDistanceLiveData().observe(getViewLifecycleOwner(), this::showDistance);
    }

    private void onEditClick(View v) {
        // The listener gets null if the tag has not loaded yet.
        if (listener != null) listener.editTag(viewModel.getTagLiveData().getValue());
    }

    private void onDeleteClick(View v) {
        // The tag is null until the view model has loaded it; in that case only a generic error
        // toast is shown.
        Tag tag = viewModel.getTagLiveData().getValue();
        if (tag == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.delete_tag_title))
                .setMessage(getString(R.string.delete_tag_message, tag.getName()) + "?")
                .setNegativeButton(R.string.cancel, (dialog, which) -> onDeleteCancel(dialog, which))
                .setPositiveButton(R.string.delete, (dialog, which) -> onDeleteConfirmed(tag, dialog, which))
                .show();
    }

    private static void onDeleteCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDeleteConfirmed(Tag tag, DialogInterface dialog, int which) {
        // The fragment does not delete anything itself; without a listener, confirming does
        // nothing.
        if (listener != null) listener.deleteTag(tag);
    }

    private void moveMapToZone(MercatorZone mercatorZone) {
        // Camera following is turned off first, so the camera stays on the tag instead of
        // returning to the user.
        mapUiApi.getMapApi().mapView().camera().setCameraFollowUser(false);

        UpdateMapEvent event = new UpdateMapEvent();
        event.setDuration(0.3f);
        event.setNewMapPos(mercatorZone);
        // The event moves the camera to the zone over a duration of 0.3.
        mapUiApi.getMapApi().mapView().camera().onUpdateMapEvent(event);
    }

    private void updateFavoriteCheckbox(Boolean isFavorite) {
        // Only pushes the value when it differs from the box. A change made this way does not reach
        // onFavoriteChanged.
        if (binding.cbFavorite.isChecked() != isFavorite) {
            binding.cbFavorite.setOnCheckedChangeListener(null);
            binding.cbFavorite.setChecked(isFavorite);
            // The listener is restored straight away, so later taps still save.
            binding.cbFavorite.setOnCheckedChangeListener(this::onFavoriteChanged);
        }
    }

    /**
     * Runs for user taps. Each one saves the state and shows a toast.
     */
    private void onFavoriteChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // Both branches save the new state and toast at once, without waiting for the save
            // result.
            viewModel.saveAsFavorite(true);
            Toast.makeText(getContext(), getContext().getString(R.string.saved), Toast.LENGTH_SHORT).show();
        } else {
            viewModel.saveAsFavorite(false);
            Toast.makeText(getContext(), getContext().getString(R.string.removed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request routing APIs to calculate the route from the user's location to the tag
     */
    private void onNavigateClick(View rootView, View v) {
        Tag tag = viewModel.getTagLiveData().getValue();
        if (tag != null) {
            List<ItineraryStop> stops = new ArrayList<>();
            // Stop order matters: the user's location is the start and the tag is the destination.
            stops.add(ItineraryStop.createFromMyLocation(rootView.getResources()));
            stops.add(ItineraryStop.createFromTag(tag));

            // Disabled until onRoutingFinished runs, which keeps the user from sending a second
            // request while one is pending.
            binding.btnNavigate.setEnabled(false);
            mapViewModel.requestRouting(stops, this::onRoutingFinished);
        }
    }

    private void onRoutingFinished(Void unused) {
        if (binding != null) {
            // Turns the button back on for the next request.
            binding.btnNavigate.setEnabled(true);
        }
    }

    /**
     * A null event, or an event whose get() returns null, ends the handling.
     */
    private void onRoutingError(ConsumableEvents.Event<MapViewModel.RouteRequestError> event) {
        if (event == null) {
            return;
        }

        MapViewModel.RouteRequestError error = event.get();
        if (error == null) {
            return;
        }

        // Only the unknown-user-position error is handled here, and only when a parent handler is
        // present; every other error type is ignored.
        if (error.errorType != CppRouteResponse.SDKErrorType.UNKNOWN_USER_POSITION_WAYFINDING || routingErrorHandler == null) {
            return;
        }

        CppRouteResponse.SDKErrorType errorType = error.errorType;
        // Both ids come from the map's selected location. A building id of -1 sends the lookup to
        // property level.
        int buildingId = mapApi.mapView().data().getSelectedLocation().getBuildingId();
        int propertyId = mapApi.mapView().data().getSelectedLocation().getPropertyId();

        // Example: building 12 with a nearby list of three distances shows a chooser of three
        // places. A null list for building 12 loads property entities instead. An empty vector
        // shows nothing.
        if (buildingId != -1) {
            SelectNearbyEntityList selectNearbyEntityList =
                    ((CalvitiaCoreApi) coreApi).assistedPositioning().getSelectNearbyEntityList(buildingId);
            if (selectNearbyEntityList != null) {
                if (selectNearbyEntityList != null) {
                    EntityZoneDistanceVector entityZoneDistanceVector = selectNearbyEntityList.getEntityZoneDistances();
                    if (entityZoneDistanceVector != null && !entityZoneDistanceVector.isEmpty()) {
                        List<EntityZoneDistance> entities =
                                entityZoneDistanceVector.stream().map(EntityZoneDistance::new).collect(Collectors.toList());
                        List<LocationChooserModel> from = LocationChooserDialog.from(entities, coreApi);
                        showLocationChooser(from, errorType);
                    }
                }
            } else {
                // load entities on property level
                loadEntitiesForProperty(propertyId, errorType);
            }
        } else {
            // load entities on property level
            loadEntitiesForProperty(propertyId, errorType);
        }
    }

    private void onAddToItineraryClick(View v) {
        Tag tag = viewModel.getTagLiveData().getValue();
        if (tag != null) {
            mapViewModel.addTagToItinerary(tag);
        }
    }

    private void showTitle(String title) {
        binding.tvTitle.setText(title);
    }

    private void updateTagTypeImages(String type) {
        // Every non-empty type, known or not, gets the same placeholder cover and tag icon. An
        // empty or null type leaves the images unchanged.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "type1":
                case "type2":
                case "type3":
                case "type4":
                    binding.ivSingleCover.setImageResource(R.drawable.placeholder3x1);
                    binding.ivLogo.setImageResource(R.drawable.ic_icon_tag);
                    break;

                case "default":
                default:
                    binding.ivSingleCover.setImageResource(R.drawable.placeholder3x1);
                    binding.ivLogo.setImageResource(R.drawable.ic_icon_tag);
                    break;
            }
        }
    }

    private void showSubtitle1(String subtitle) {
        // An empty subtitle hides the view, so no blank line is left.
        if (TextUtils.isEmpty(subtitle)) {
            binding.tvSubtitle1.setVisibility(View.GONE);
        } else {
            binding.tvSubtitle1.setVisibility(View.VISIBLE);
            binding.tvSubtitle1.setText(subtitle);
        }
    }

    private void showSubtitle2b(String elapsedTime) {
        // The text is set as given, even when it is empty.
        binding.tvSubTitle2b.setText(elapsedTime);
    }

    private void showDistance(String distanceInMeters) {
        if (!TextUtils.isEmpty(distanceInMeters)) {
            // The distance string is inserted into the distance_1arg format using the default
            // locale.
            String distance = String.format(Locale.getDefault(), getString(R.string.distance_1arg), distanceInMeters);
            binding.tvSubTitle2a.setText(distance);
            binding.tvSubTitle2a.setVisibility(View.VISIBLE);
        } else {
            // Hidden when empty.
            binding.tvSubTitle2a.setVisibility(View.GONE);
        }
    }

    private void loadEntitiesForProperty(int propertyId,
                                         CppRouteResponse.SDKErrorType errorType) {
        // The load is asynchronous: the chooser appears only when the callback passes the list to
        // onEntitiesLoaded.
        coreApi.propertyManager().getSearchEntityListByPropertyId(propertyId,
                l -> onEntitiesLoaded(errorType, l));
    }

    private void onEntitiesLoaded(CppRouteResponse.SDKErrorType errorType,
                                  List l) {
        // The raw list goes to the one-argument overload of LocationChooserDialog.from, unlike the
        // building path.
        List<LocationChooserModel> from = LocationChooserDialog.from(l);
        showLocationChooser(from, errorType);
    }

    private void showLocationChooser(List<LocationChooserModel> models,
                                     CppRouteResponse.SDKErrorType errorType) {
        // With null or no choices, no chooser is shown.
        if (models == null || models.isEmpty()) {
            return;
        }

        // If a chooser is already showing under this tag, nothing new is created, so repeated
        // errors do not stack dialogs, and the open dialog keeps its old locations.
        LocationChooserDialog dialog = (LocationChooserDialog) getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG);
        if (dialog == null) {
            LocationChooserDialog.EventListener listener = new LocationChooserDialog.EventListener() {
                @Override
                public void onLocationSelected(EntityZone entityZone) {
                    ((CalvitiaCoreApi) coreApi).assistedPositioning().setAssistPosSelectedNearbyEntity(entityZone);
                    // entity selected to improve positioning. Now we'd like to route from there to the target.
                    Tag dummyStart = new Tag("default", getString(R.string.startLocation), entityZone.getLocation());
                    dummyStart.setSetAsStartPoint(true);

                    // requesting routing for dummy location -> target
                    if (mapViewModel.getSelectedEntity() != null) {
                        List<ItineraryStop> stops = new ArrayList<>();
                        stops.add(ItineraryStop.createFromTag(dummyStart));
                        stops.add(ItineraryStop.createFromSearchEntity(mapViewModel.getSelectedEntity().getSearchEntity()));
                        mapViewModel.requestRouting(stops, null);
                    } else if (mapViewModel.getSelectedTag() != null) {
                        List<ItineraryStop> stops = new ArrayList<>();
                        stops.add(ItineraryStop.createFromTag(dummyStart));
                        stops.add(ItineraryStop.createFromTag(mapViewModel.getSelectedTag()));
                        mapViewModel.requestRouting(stops, null);
                    } else {
                        // default behavior via Itinerary
                        mapViewModel.setStartTagToItinerary(dummyStart);
                        // The start tag is set on the itinerary before the navigation request is
                        // processed.
                        mapViewModel.processItineraryNavigationRequest();
                    }
                }

                @Override
                public void onSelectLocationManually() {
                    if (routingErrorHandler != null) {
                        // Lets the parent handle a manual choice on the map, passing
                        // EntityDetailFragment's class.
                        routingErrorHandler.onShowChooseMercatorThenLaunchFragment(EntityDetailFragment.class);
                    }
                }
            };

            // The dialog is shown in the child fragment manager under LocationChooserDialog.TAG,
            // which is what the lookup above searches for.
            dialog = LocationChooserDialog.newInstance(coreApi, errorType, listener);
            dialog.setLocations(models);
            dialog.show(getChildFragmentManager(), LocationChooserDialog.TAG);
        }
    }
    
    /**
     * The host implements this to carry out edits and deletes and to track when this fragment is
     * created and destroyed.
     */
    public interface Listener {
        void editTag(Tag tag);
        void deleteTag(Tag tag);
        void onTagDetailFragmentCreated();
        void onTagDetailFragmentDestroyed();
    }
}
