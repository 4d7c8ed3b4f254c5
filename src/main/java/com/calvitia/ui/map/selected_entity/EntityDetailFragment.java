/*
 * Shows the details of one selected map entity in a bottom sheet hosted by a parent fragment, and
 * turns taps into routing, itinerary, favorite, dialing and link actions. Setup runs in a fixed
 * order: onAttach checks the activity and the parent fragment for the listener interfaces,
 * onCreate fetches the map and core APIs and both view models, and onViewCreated wires every
 * observer and click listener before calling onCollapse. Selection events from the shared
 * MapViewModel hand the entity to EntityDetailViewModel, whose LiveData then fill the views one
 * field at a time. Many setters call scheduleHeightUpdate, which waits, measures the header and
 * reports its height in dp to the BottomSheetListener. Routing errors either open a location
 * chooser dialog, go to the parent's blocking-alerts dialog, or appear as a toast.
 */
package com.calvitia.ui.map.selected_entity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;
import com.calvitia.corepositioning.cppObjects.swig.EntityZoneDistanceVector;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.EntityZoneDistance;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.CustomBindingAdapters;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.EntityDetailFragmentBinding;
import com.calvitia.ui.map.LocationChooserDialog;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.RoutingErrorHandler;
import com.calvitia.ui.map.adapters.ImageListAdapter;
import com.calvitia.ui.models.beans.map.ItineraryStop;
import com.calvitia.ui.models.internal.LocationChooserModel;
import com.calvitia.map.utils.UnitsConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Must be added as a child of a fragment that implements RoutingErrorHandler and
 * BottomSheetListener, inside an activity that implements CalvitiaMapUiApiProvider; onAttach
 * throws IllegalStateException otherwise.
 */
public class EntityDetailFragment extends Fragment {

    public static final String TAG = "EntityDetailFragment";

    /**
     * Set in onAttach to the parent fragment; the null checks in the routing error paths return
     * early when it is not set.
     */
    private RoutingErrorHandler routingErrorHandler = null;
    /**
     * Optional: stays null when the parent does not implement AdditionalFunctionListener, and then
     * the alerts button, the alerts section and the promotions section are never set up.
     */
    private AdditionalFunctionListener additionalFunctionListener;
    /**
     * Created in onCreateView; the setters, onExpand and onCollapse all read views through it, so
     * they need the view to exist.
     */
    private EntityDetailFragmentBinding binding;

    private CoreApi coreApi;

    private MapUiApi mapUiApi;
    private EntityDetailViewModel viewModel;
    private MapViewModel mapViewModel;
    private BottomSheetListener bottomSheetListener;

    private MapApi mapApi;

    private Context context;
    private Entity entity;

    /**
     * Set by setFavoriteChecked just before a programmatic setChecked, so that
     * onFavoriteCheckedChanged skips its toast once and clears the flag.
     */
    private boolean suppressFavoriteToast = false;

    /**
     * Header height in dp that is reported to the bottom sheet; it starts at 312 and is replaced
     * by the measured height once updateCollapsedHeight gets a positive value that differs from
     * it.
     */
    int collapsedHeight = 312;

    /**
     * The last runnable posted by scheduleHeightUpdate, kept so that the next call can cancel it
     * before posting a new one.
     */
    private Runnable pendingHeightUpdate;

    /**
     * Attaches an empty arguments Bundle; the entity arrives later through MapViewModel selection
     * events, not through arguments.
     */
    public static EntityDetailFragment newInstance() {
        Bundle args = new Bundle();
        EntityDetailFragment fragment = new EntityDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /* =================
       fragment lifecycle
       ================= */

    @Override
    public void onAttach(@NonNull Context context) {
        // The host checks run here, so a wrong host fails when the fragment attaches instead of at
        // the first listener call.
        super.onAttach(context);
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }
        if (!(getParentFragment() instanceof RoutingErrorHandler)) {
            throw new IllegalStateException("parent fragment must implement " + RoutingErrorHandler.class.getSimpleName());
        }
        routingErrorHandler = (RoutingErrorHandler) getParentFragment();
        if (!(getParentFragment() instanceof BottomSheetListener)) {
            throw new IllegalStateException("parent fragment must implement " + BottomSheetListener.class.getSimpleName());
        }
        bottomSheetListener = (BottomSheetListener) getParentFragment();
        // AdditionalFunctionListener is optional, so a parent without it makes the method return
        // and leaves the field null.
        if (!(getParentFragment() instanceof AdditionalFunctionListener)) {
            return;
        }
        additionalFunctionListener = (AdditionalFunctionListener) getParentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already checked that the context is a CalvitiaMapUiApiProvider, so this
        // cast holds for the activity.
        mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();
        Application application = requireActivity().getApplication();
        ViewModelProvider.Factory factory = EntityDetailViewModel.createProvider(application, mapUiApi.getMapApi());
        // The detail view model is scoped to this fragment, while the MapViewModel below is scoped
        // to the activity, so it is the same instance that any other fragment of this activity
        // obtains.
        viewModel = new ViewModelProvider(this, factory).get(EntityDetailViewModel.class);
        factory = MapViewModel.createProvider(application, mapUiApi);
        mapViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
        // Cached for the dp conversion in onExpand.
        context = getContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = EntityDetailFragmentBinding.inflate(inflater, container, /* attachToRoot = */ false);
        // Makes data-binding expressions in the layout follow the view lifecycle rather than the
        // fragment's.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    /**
     * Called by the host when the sheet opens; it shows the minimize button and hides the Details
     * and Alerts buttons, which only the collapsed state shows.
     */
    public void onExpand() {
        binding.btnMinimize.setVisibility(View.VISIBLE);

        // When the cover container is not visible, 36 dp is added to the saved top padding; when
        // it is visible, the saved padding from onViewCreated is used unchanged. Example: a saved
        // top of 24 px and 36 dp converted to 72 px give 96 px.
        if (binding.layoutSelectedEntityFragment.coverImagesSubContainer.getVisibility() != View.VISIBLE) {
            // paddings is captured in onViewCreated, so onExpand must not be called before the
            // view is created.
            int paddingTop = paddings.top + UnitsConverter.dpToPx(36.0f, context);
            binding.layoutSelectedEntityFragment.selectedEntityName.setPaddingRelative(
                    paddings.start,
                    paddingTop,
                    paddings.end,
                    paddings.bottom);
        } else {
            binding.layoutSelectedEntityFragment.selectedEntityName.setPaddingRelative(
                    paddings.start,
                    paddings.top,
                    paddings.end,
                    paddings.bottom);
        }

        binding.layoutSelectedEntityFragment.btnDetails.setVisibility(View.GONE);
        binding.layoutSelectedEntityFragment.btnAlerts.setVisibility(View.GONE);
        // Nested scrolling is on only while expanded; the touch listener returns false so the
        // scroll view handles touches itself.
        binding.nestedScrollView.setNestedScrollingEnabled(true);
        binding.nestedScrollView.setOnTouchListener(EntityDetailFragment::passTouchThroughWhenExpanded);
    }

    /**
     * Restores the collapsed header: the saved name padding, the Details button, and the Alerts
     * button only when the listener reports alerts.
     */
    public void onCollapse() {
        // INVISIBLE rather than GONE keeps the button's space, so the header does not shift
        // between states.
        binding.btnMinimize.setVisibility(View.INVISIBLE);

        binding.layoutSelectedEntityFragment.selectedEntityName.setPaddingRelative(
                paddings.start,
                paddings.top,
                paddings.end,
                paddings.bottom);


        binding.layoutSelectedEntityFragment.btnDetails.setVisibility(View.VISIBLE);

        // The alerts state comes from the map's current selection, not from the entity field; with
        // no selection the Alerts button keeps its previous visibility.
        Entity entity = mapUiApi.getMapApi().data().getSelectedEntity();
        if (entity != null) {
            boolean hasAlerts = false;
            if (additionalFunctionListener != null) {
                hasAlerts = additionalFunctionListener.hasAlerts(entity);
            }
            if (hasAlerts) {
                binding.layoutSelectedEntityFragment.btnAlerts.setVisibility(View.VISIBLE);
            } else {
                binding.layoutSelectedEntityFragment.btnAlerts.setVisibility(View.GONE);
            }
        }

        // Scrolls back to the top before nested scrolling is turned off; blockTouch then consumes
        // every touch, so the collapsed content cannot be scrolled.
        binding.nestedScrollView.scrollTo(0, 0);
        binding.nestedScrollView.setNestedScrollingEnabled(false);
        binding.nestedScrollView.setOnTouchListener(EntityDetailFragment::blockTouch);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The entity name's original paddings, saved once in onViewCreated so that onExpand and
     * onCollapse can rebuild the padding from them after adding extra top space.
     */
    private Paddings paddings;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observers are bound to the view lifecycle owner, so they go away with the view and are
        // registered again when a new view is created.
        mapViewModel.getShowSelectedEntityDetailLiveData().observe(getViewLifecycleOwner(), this::onEntitySelected);
        viewModel.getShouldShowHeaderButtonsLiveData().observe(getViewLifecycleOwner(), this::onShouldShowHeaderButtons);

        // One shared listener: a tap on any of these header parts expands the sheet.
        View.OnClickListener listener = this::onExpandClicked;

        binding.layoutSelectedEntityFragment.dragControl.setOnClickListener(listener);
        binding.layoutSelectedEntityFragment.coverImagesSubContainer.setOnClickListener(listener);
        binding.layoutSelectedEntityFragment.ivEntityLogo.setOnClickListener(listener);
        binding.layoutSelectedEntityFragment.selectedEntityName.setOnClickListener(listener);
        binding.layoutSelectedEntityFragment.selectedEntityCategory.setOnClickListener(listener);
        binding.layoutSelectedEntityFragment.openCloseContainer.setOnClickListener(listener);
        binding.layoutSelectedEntityFragment.btnAlerts.setOnClickListener(listener);

        binding.btnMinimize.setOnClickListener(this::onMinimizeClicked);

        // Captured before onCollapse runs at the end of this method, because onCollapse and
        // onExpand set the name's padding from these values.
        paddings = new Paddings(
                binding.layoutSelectedEntityFragment.selectedEntityName.getPaddingTop(),
                binding.layoutSelectedEntityFragment.selectedEntityName.getPaddingBottom(),
                binding.layoutSelectedEntityFragment.selectedEntityName.getPaddingStart(),
                binding.layoutSelectedEntityFragment.selectedEntityName.getPaddingEnd()
        );
        binding.layoutSelectedEntityFragment.ivSingleCover.setClipToOutline(true);
        binding.layoutSelectedEntityFragment.rvEntityBackground.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.layoutSelectedEntityFragment.rvEntityBackground.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
        // Values from the view model go through setFavoriteChecked, which sets the suppress flag,
        // so the checkbox listener below saves without showing a toast.
        viewModel.isFavoriteLiveData().observe(getViewLifecycleOwner(), this::setFavoriteChecked);
        binding.layoutSelectedEntityFragment.cbFavorite.setOnCheckedChangeListener(this::onFavoriteCheckedChanged);
        mapViewModel.getRoutingRequestErrorEvent().observe(getViewLifecycleOwner(), this::onRoutingRequestError);
        binding.layoutSelectedEntityFragment.btnNavigate.setOnClickListener(this::onNavigateClicked);
        binding.layoutSelectedEntityFragment.btnAddToItinerary.setOnClickListener(this::onAddToItineraryClicked);
        binding.layoutSelectedEntityFragment.btnDetails.setOnClickListener(this::onDetailsClicked);
        binding.layoutSelectedEntityFragment.btnPromotion.setOnClickListener(this::onPromotionClicked);
        // This replaces the expand listener set on btnAlerts above, since a view holds a single
        // click listener; onAlertsClicked also expands the sheet and then scrolls.
        binding.layoutSelectedEntityFragment.btnAlerts.setOnClickListener(this::onAlertsClicked);

        // The view is passed along so that Glide's progress placeholder can use its context.
        viewModel.getCoverImageUrlsLiveData().observe(getViewLifecycleOwner(), images -> setCoverImages(view, images));
        viewModel.getEntityNameLiveData().observe(getViewLifecycleOwner(), this::setEntityName);
        viewModel.getEntityRegionLiveData().observe(getViewLifecycleOwner(), this::setBuildingName);
        viewModel.getCategoryNameLiveData().observe(getViewLifecycleOwner(), this::setCategoryName);
        // A non-empty number sets up both the header call button and the telephone row with the
        // same dial action. An empty one hides the row but only makes the call button INVISIBLE,
        // which keeps its space in the header.
        viewModel.getTelephoneLiveData().observe(getViewLifecycleOwner(), value -> {
            if (!TextUtils.isEmpty(value)) {
                binding.layoutSelectedEntityFragment.btnCall.setOnClickListener(v -> dialNumber(value));
                binding.layoutSelectedEntityFragment.btnCall.setVisibility(View.VISIBLE);

                binding.telephone.setText(value);
                binding.telephone.setOnClickListener(v -> dialNumber(value));
                binding.telephoneGroup.setVisibility(View.VISIBLE);
            } else {
                binding.layoutSelectedEntityFragment.btnCall.setVisibility(View.INVISIBLE);
                binding.telephoneGroup.setVisibility(View.GONE);
            }
        });
        viewModel.getSocialLinksLiveData().observe(getViewLifecycleOwner(), this::setSocialLinks);
        viewModel.getLogoUrlLiveData().observe(getViewLifecycleOwner(), this::setLogoUrl);
        viewModel.getOpenCloseStatusLiveData().observe(getViewLifecycleOwner(), this::setOpenCloseStatus);
        viewModel.getDistanceLiveData().observe(getViewLifecycleOwner(), this::setDistance);
        viewModel.getDescriptionLiveData().observe(getViewLifecycleOwner(), this::setAbout);
        viewModel.getWorkingHoursLiveData().observe(getViewLifecycleOwner(), this::setWorkingHours);
        viewModel.getWebsiteLiveData().observe(getViewLifecycleOwner(), this::setWebsite);
        viewModel.getTagsLiveData().observe(getViewLifecycleOwner(), this::setTags);

        // Promotions are set up only when the parent implements AdditionalFunctionListener and
        // returns a fragment; the sheet is then marked draggable.
        if (additionalFunctionListener != null) {
            Fragment promotionsFragment = additionalFunctionListener.getPromotionsFragment();
            if (promotionsFragment != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // replace rather than add, so that whatever fragment the container already holds
                // is swapped out instead of stacked.
                ft.replace(binding.promotionsContainer.getId(), promotionsFragment);
                ft.commit();
                binding.promotionsTitle.setVisibility(View.VISIBLE);
                bottomSheetListener.setBottomSheetDraggable(true);
            } else {
                binding.promotionsTitle.setVisibility(View.GONE);
            }
        }
        // Every new view starts in the collapsed presentation, which also installs the blocking
        // touch listener until setAbout replaces it.
        onCollapse();
    }

    private void onEntitySelected(@Nullable ConsumableEvents.Event consumable) {
        // A null event or a null payload leaves the current entity and views unchanged.
        if (consumable == null) return;
        Entity entity = (Entity) consumable.get();
        if (entity == null) return;
        this.entity = entity;
        // init makes the view model publish the entity's fields, which arrive through the
        // observers registered in onViewCreated.
        viewModel.init(this.entity);

        if (additionalFunctionListener != null) {
            // The alerts section is rebuilt for each selected entity by replacing whatever
            // fragment the container held.
            Fragment alertsPartialFragment = additionalFunctionListener.getAlertsPartialFragment(this.entity);
            if (alertsPartialFragment != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(binding.alertsFragmentContainer.getId(), alertsPartialFragment);
                ft.commit();
                bottomSheetListener.setBottomSheetDraggable(true);
            }
        }
    }

    private void onShouldShowHeaderButtons(@Nullable Boolean aBoolean) {
        // The Boolean is unboxed here, so the LiveData must emit non-null values.
        if (aBoolean) {
            binding.layoutSelectedEntityFragment.buttonsContainer.setVisibility(View.VISIBLE);
            // When the buttons show, the current height is pushed at once, and the delayed measure
            // below corrects it after layout.
            bottomSheetListener.setCollapsedEntityDetailViewHeight(collapsedHeight);
        } else {
            binding.layoutSelectedEntityFragment.buttonsContainer.setVisibility(View.INVISIBLE);
        }
        scheduleHeightUpdate();
    }

    private void onMinimizeClicked(View view) {
        bottomSheetListener.collapseEntityDetailView();
    }

    @UiThread
    private void setFavoriteChecked(Boolean favorite) {
        // Make sure that we don't generate a toast.
        if (binding.layoutSelectedEntityFragment.cbFavorite.isChecked() != favorite) {
            // Set only when the value differs, because setChecked with an unchanged value calls no
            // listener, and the flag would then swallow the toast of the user's next tap.
            suppressFavoriteToast = true;
            binding.layoutSelectedEntityFragment.cbFavorite.setChecked(favorite);
        }
    }

    private void onFavoriteCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saving runs for every change, user or programmatic; only the toast depends on the flag.
        viewModel.saveAsFavorite(isChecked);
        // The flag is cleared whichever way the box went, so a programmatic change shows no toast.
        if (suppressFavoriteToast) {
            suppressFavoriteToast = false;
        } else {
            Toast.makeText(getContext(), getString(isChecked ? R.string.saved : R.string.removed), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Picks a branch by error type: an unknown user position opens a chooser of nearby or property
     * entities, blocking alerts go to the parent's dialog, and any other error is shown as a
     * toast.
     */
    private void onRoutingRequestError(@Nullable ConsumableEvents.Event consumable) {
        if (consumable == null) return;
        MapViewModel.RouteRequestError routeRequestError = (MapViewModel.RouteRequestError) consumable.get();
        if (routeRequestError == null) return;

        if (routeRequestError.errorType == CppRouteResponse.SDKErrorType.UNKNOWN_USER_POSITION_WAYFINDING) {
            if (routingErrorHandler == null) return;

            CppRouteResponse.SDKErrorType errorType = routeRequestError.errorType;

            int propertyId;

            // Both ids come from the map's selected location; a building id of -1 sends the
            // chooser straight to the property-wide entity list.
            int buildingId = mapApi.mapView().data().getSelectedLocation().getBuildingId();
            propertyId = mapApi.mapView().data().getSelectedLocation().getPropertyId();

            if (buildingId != -1) {
                // Nearby entities in the building are used first; a null list falls back to the
                // property-wide search.
                SelectNearbyEntityList selectNearbyEntityList = ((CalvitiaCoreApi) coreApi).assistedPositioning().getSelectNearbyEntityList(buildingId);
                if (selectNearbyEntityList == null) {
                    requestPropertyEntities(propertyId, errorType);
                } else {
                    if (selectNearbyEntityList == null) return;

                    EntityZoneDistanceVector vector = selectNearbyEntityList.getEntityZoneDistances();
                    // A null or empty distance vector shows nothing and does not try the property
                    // fallback.
                    if (vector == null || vector.isEmpty()) return;

                    // Each element of the SWIG vector is wrapped by the EntityZoneDistance
                    // constructor before chooser rows are built from it.
                    List<EntityZoneDistance> entityZoneDistances = vector.stream().map(EntityZoneDistance::new).collect(Collectors.toList());

                    List<LocationChooserModel> locationChooserModels = LocationChooserDialog.from(entityZoneDistances, coreApi);
                    showLocationChooser(locationChooserModels, errorType);
                }
            } else {
                requestPropertyEntities(propertyId, errorType);
            }
        } else if (routeRequestError.errorType == CppRouteResponse.SDKErrorType.ALERT_BLOCKING_ROUTE) {
            // Takes no null check: onAttach assigns this handler or throws, so it is set whenever
            // events are observed.
            routingErrorHandler.showErrorDialogDueToBlockingAlerts(routeRequestError.alertsBlockingThisRequest);
        } else {
            String message;
            // A null or empty message falls back to the error type's toString, so the toast always
            // has text.
            if (!TextUtils.isEmpty(routeRequestError.errorMessage)) {
                message = routeRequestError.errorMessage;
            } else {
                message = routeRequestError.errorType.toString();
            }
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void onNavigateClicked(View view) {
        // Does nothing until an entity has arrived. The button stays disabled until
        // onRoutingFinished re-enables it, which keeps repeated taps from sending more requests
        // meanwhile.
        if (entity != null) {
            binding.layoutSelectedEntityFragment.btnNavigate.setEnabled(false);

            List<ItineraryStop> stops = new ArrayList<>();
            // The route has two stops: the user's current location first and this entity second.
            stops.add(ItineraryStop.createFromMyLocation(view.getResources()));

            ItineraryStop itineraryStop = ItineraryStop.createFromSearchEntity(SearchEntity.from(entity));

            stops.add(itineraryStop);
            this.mapViewModel.requestRouting(stops, this::onRoutingFinished);
        }
    }

    private void onRoutingFinished(Void unused) {
        // Re-enables Navigate only when a binding exists to hold the button.
        if (binding != null) {
            binding.layoutSelectedEntityFragment.btnNavigate.setEnabled(true);
        }
    }

    private void onAddToItineraryClicked(View view) {
        // Hands this entity to MapViewModel as one itinerary stop; unlike Navigate, no routing is
        // requested here.
        ItineraryStop itineraryStop = ItineraryStop.createFromSearchEntity(SearchEntity.from(entity));
        mapViewModel.onAddToItineraryClicked(itineraryStop);
    }

    private void onDetailsClicked(View view) {
        bottomSheetListener.expandEntityDetailView();
    }

    private void onPromotionClicked(View view) {
        bottomSheetListener.expandEntityDetailView();
        // The 500 ms delay lets the expand start before the scroll runs.
        binding.nestedScrollView.postDelayed(this::scrollToBottom, 500);
    }

    private void scrollToBottom() {
        // A target of Integer.MAX_VALUE is clamped by the scroll view to its bottom, and the
        // scroll is animated over 500 ms.
        binding.nestedScrollView.smoothScrollTo(0, Integer.MAX_VALUE, 500);
    }

    private void onAlertsClicked(View view) {
        bottomSheetListener.expandEntityDetailView();
        // Uses the same 500 ms delay as the promotion button, then scrolls to 100 px from the top.
        binding.nestedScrollView.postDelayed(this::scrollNearTop, 500);
    }

    private void scrollNearTop() {
        binding.nestedScrollView.smoothScrollTo(0, 100, 500);
    }

    /**
     * Zero images hide the cover area, two or more go into the horizontal list, and exactly one is
     * loaded into the single image view. Example: ["a"] shows ivSingleCover with "a", while
     * ["a","b"] hides it and lists both. The list must be non-null.
     */
    private void setCoverImages(View view, List<String> images) {
        int imagesCount = images.size();
        if (imagesCount == 0) {
            binding.layoutSelectedEntityFragment.coverImagesSubContainer.setVisibility(View.GONE);
        } else if (imagesCount >= 2) {
            binding.layoutSelectedEntityFragment.coverImagesSubContainer.setVisibility(View.VISIBLE);
            binding.layoutSelectedEntityFragment.ivSingleCover.setVisibility(View.GONE);
            binding.layoutSelectedEntityFragment.rvEntityBackground.setVisibility(View.VISIBLE);

            ImageListAdapter adapter = new ImageListAdapter(getContext(), images);
            binding.layoutSelectedEntityFragment.rvEntityBackground.setAdapter(adapter);
            bottomSheetListener.setCollapsedEntityDetailViewHeight(collapsedHeight);
        } else {
            // Only a count of exactly one reaches this branch, so the first URL is always the one
            // taken.
            String imageUrl = imagesCount > 0 ? images.get(0) : "";
            binding.layoutSelectedEntityFragment.coverImagesSubContainer.setVisibility(View.VISIBLE);
            binding.layoutSelectedEntityFragment.rvEntityBackground.setVisibility(View.GONE);
            binding.layoutSelectedEntityFragment.ivSingleCover.setVisibility(View.VISIBLE);
            // Shows a circular progress drawable while loading and the 3x1 cover placeholder on
            // failure; FitCenter scales the whole image to fit inside the view.
            Glide
                    .with(getContext())
                    .load(imageUrl)
                    .placeholder(CustomBindingAdapters.getCircularProgressDrawable(view.getContext()))
                    .error(R.drawable.entity_cover_image_placeholder_3x1)
                    .transform(new MultiTransformation(new FitCenter()))
                    .into(binding.layoutSelectedEntityFragment.ivSingleCover);
            bottomSheetListener.setCollapsedEntityDetailViewHeight(collapsedHeight);
        }

        // The visibility changes above alter the header height, so a new measure is scheduled.
        scheduleHeightUpdate();
    }

    private void setEntityName(String entityName) {
        binding.layoutSelectedEntityFragment.selectedEntityName.setText(entityName);
    }

    /**
     * Fed by the entity region LiveData; an empty value sets the line to GONE, which changes the
     * header height.
     */
    private void setBuildingName(String buildingName) {
        if (!TextUtils.isEmpty(buildingName)) {
            binding.layoutSelectedEntityFragment.tvBuildingName.setText(buildingName);
            binding.layoutSelectedEntityFragment.tvBuildingName.setVisibility(View.VISIBLE);
        } else {
            binding.layoutSelectedEntityFragment.tvBuildingName.setVisibility(View.GONE);
        }

        scheduleHeightUpdate();
    }

    private void setCategoryName(String categoryName) {
        if (!TextUtils.isEmpty(categoryName)) {
            binding.layoutSelectedEntityFragment.selectedEntityCategory.setVisibility(View.VISIBLE);
            binding.layoutSelectedEntityFragment.selectedEntityCategory.setText(categoryName);
        } else {
            binding.layoutSelectedEntityFragment.selectedEntityCategory.setVisibility(View.GONE);
        }

        scheduleHeightUpdate();
    }

    /**
     * Only the keys "facebook", "instagram" and "twitter" are read. A map holding only other keys
     * still shows the group, with all three icons hidden. The map must be non-null.
     */
    private void setSocialLinks(Map<String, String> socialLinks) {
        if (socialLinks.isEmpty()) {
            binding.socialGroup.setVisibility(View.GONE);
        } else {
            binding.socialGroup.setVisibility(View.VISIBLE);
            String facebookUrl = socialLinks.get("facebook");
            if (!TextUtils.isEmpty(facebookUrl)) {
                binding.facebook.setVisibility(View.VISIBLE);
                binding.facebook.setOnClickListener((v) -> openFacebook(facebookUrl, v));
            } else {
                binding.facebook.setVisibility(View.GONE);
            }

            String instagramUrl = socialLinks.get("instagram");
            if (!TextUtils.isEmpty(instagramUrl)) {
                binding.instagram.setVisibility(View.VISIBLE);
                binding.instagram.setOnClickListener((v) -> openInstagram(instagramUrl, v));
            } else {
                binding.instagram.setVisibility(View.GONE);
            }

            String twitterUrl = socialLinks.get("twitter");
            if (!TextUtils.isEmpty(twitterUrl)) {
                binding.twitter.setVisibility(View.VISIBLE);
                binding.twitter.setOnClickListener((v) -> openTwitter(twitterUrl, v));
            } else {
                binding.twitter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty URL hides the logo with INVISIBLE, keeping its space; the store icon is shown while
     * loading and on failure.
     */
    private void setLogoUrl(String logoUrl) {
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(getContext())
                    .load(logoUrl)
                    .placeholder(R.drawable.ic_no_internet_store_icon)
                    .error(R.drawable.ic_no_internet_store_icon)
                    .into(binding.layoutSelectedEntityFragment.ivEntityLogo);

            binding.layoutSelectedEntityFragment.ivEntityLogo.setVisibility(View.VISIBLE);
        } else {
            binding.layoutSelectedEntityFragment.ivEntityLogo.setVisibility(View.INVISIBLE);
        }
    }

    private void setOpenCloseStatus(Spannable openCloseStatus) {
        // Text that is blank after trimming counts as empty. The text is also cleared, because
        // setDistance reads its length to choose a separator.
        if (openCloseStatus == null || openCloseStatus.toString().trim().length() == 0) {
            binding.layoutSelectedEntityFragment.openCloseStatus.setText("");
            binding.layoutSelectedEntityFragment.openCloseStatus.setVisibility(View.GONE);
        } else {
            binding.layoutSelectedEntityFragment.openCloseStatus.setVisibility(View.VISIBLE);
            binding.layoutSelectedEntityFragment.openCloseStatus.setText(openCloseStatus);
        }

        scheduleHeightUpdate();
    }

    /**
     * Example: with status text showing, a distance of "50 m" gives " | " followed by the
     * formatted distance; with no status text, the formatted string alone. The separator reflects
     * the status text when this runs, and a later status change does not rewrite it.
     */
    private void setDistance(String distance) {
        if (!TextUtils.isEmpty(distance)) {
            String distanceTemp = String.format(Locale.getDefault(), getString(R.string.distance_1arg), distance);
            String spacer = "";
            if (binding.layoutSelectedEntityFragment.openCloseStatus.getText().length() > 0) {
                spacer = " | ";
            }
            String distanceString = spacer + distanceTemp;
            binding.layoutSelectedEntityFragment.tvDistance.setText(distanceString);
            binding.layoutSelectedEntityFragment.tvDistance.setVisibility(View.VISIBLE);
        } else {
            binding.layoutSelectedEntityFragment.tvDistance.setVisibility(View.GONE);
        }

        scheduleHeightUpdate();
    }

    /**
     * With a description, the sheet becomes draggable and the scroll view gets a pass-through
     * touch listener in place of the blocking one from onCollapse. Without one, the Details button
     * and drag handle are removed, the sheet is locked, and every touch on the scroll view is
     * consumed.
     */
    private void setAbout(String about) {
        if (!TextUtils.isEmpty(about)) {
            binding.about.setText(about);
            binding.aboutGroup.setVisibility(View.VISIBLE);
            bottomSheetListener.setBottomSheetDraggable(true);
            binding.nestedScrollView.setOnTouchListener(EntityDetailFragment::passTouchThrough);
        } else {
            binding.layoutSelectedEntityFragment.btnDetails.setVisibility(View.GONE);
            binding.aboutGroup.setVisibility(View.GONE);
            binding.layoutSelectedEntityFragment.btnDetails.setVisibility(View.GONE);
            binding.layoutSelectedEntityFragment.dragControl.setVisibility(View.GONE);
            bottomSheetListener.setBottomSheetDraggable(false);
            binding.nestedScrollView.setOnTouchListener(EntityDetailFragment::consumeTouch);
        }
    }

    /**
     * An empty value hides the whole working-hours group, label included.
     */
    private void setWorkingHours(String workingHours) {
        if (!TextUtils.isEmpty(workingHours)) {
            binding.workingHours.setText(workingHours);
            binding.workingHoursGroup.setVisibility(View.VISIBLE);
        } else {
            binding.workingHoursGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the shown address opens it as a URI through openWebsite.
     */
    private void setWebsite(String website) {
        if (!TextUtils.isEmpty(website)) {
            binding.website.setText(website);
            binding.website.setOnClickListener((v) -> openWebsite(website, v));
            binding.websiteGroup.setVisibility(View.VISIBLE);
        } else {
            binding.websiteGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Each tag view is marked "tags" in addTagView; before the new views are added, every child of
     * the container's parent that carries this marker is removed, so repeated calls replace the
     * old tags rather than append to them. Example: ["Food", "", null] yields a single "Food"
     * view.
     */
    private void setTags(List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            binding.tagsGroup.setVisibility(View.GONE);
        } else {
            binding.tagsGroup.setVisibility(View.VISIBLE);
            List<TextView> views = tags.stream()
                    .filter(Objects::nonNull)
                    .filter(EntityDetailFragment::isNonEmpty)
                    .map(this::createTagView)
                    .collect(Collectors.toList());
            ViewGroup parent = ((ViewGroup) binding.tagsContainer.getParent());

            // Iterate backwards so removing a child does not skip the next one.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View v = parent.getChildAt(i);
                if (v.getTag()!=null && v.getTag().equals("tags")) {
                    parent.removeView(v);
                    binding.tagsContainer.removeView(v);
                }
            }
            views.forEach(v -> addTagView(parent, v));
        }
    }

    /**
     * Callers drop nulls first; a null string here would throw.
     */
    private static boolean isNonEmpty(String s) {
        return s.length() > 0;
    }

    private TextView createTagView(String tag) {
        // Inflated without a root, so the view gets no layout params from a parent until it is
        // added.
        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.widget_rounded_textview, null, false);
        textView.setId(View.generateViewId());
        textView.setText(tag);

        // Tags are for display only and take neither clicks nor focus.
        textView.setClickable(false);
        textView.setFocusable(false);
        return textView;
    }

    private void addTagView(ViewGroup parent, TextView textView) {
        // This marker is what setTags looks for when it removes the previous tags.
        textView.setTag("tags");
        parent.addView(textView);
        binding.tagsContainer.addView(textView);
    }

    /**
     * The lookup is asynchronous; the callback carries the original error type on to the chooser
     * dialog.
     */
    private void requestPropertyEntities(int propertyId, CppRouteResponse.SDKErrorType errorDialogToShow) {
        ((CalvitiaCoreApi) coreApi).propertyManager().getSearchEntityListByPropertyId(propertyId,
                searchEntities -> onPropertyEntitiesLoaded(errorDialogToShow, searchEntities));
    }

    private void onPropertyEntitiesLoaded(CppRouteResponse.SDKErrorType errorDialogToShow, List<SearchEntity> entities) {
        showLocationChooser(LocationChooserDialog.from(entities), errorDialogToShow);
    }

    private void showLocationChooser(final List<LocationChooserModel> locations, final CppRouteResponse.SDKErrorType errorDialogToShow) {
        // The chooser appears only when there are locations; with none or null, nothing is shown.
        // The lookup by tag keeps a second dialog from opening if one already exists.
        if (locations != null && !locations.isEmpty()) {
            LocationChooserDialog fragment = (LocationChooserDialog) getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG);
            if (fragment == null) {
                // When the user picks a location, the listener records the chosen zone for
                // assisted positioning and builds a start tag at that location. It then routes
                // from there to the selected entity, or failing that to the selected tag, or else
                // sets the tag as the itinerary start and processes the itinerary.
                fragment = LocationChooserDialog.newInstance(coreApi, errorDialogToShow, new LocationChooserDialog.EventListener() {
                    @Override
                    public void onLocationSelected(EntityZone entityZone) {
                        ((CalvitiaCoreApi) coreApi).assistedPositioning().setAssistPosSelectedNearbyEntity(entityZone);
                        Tag tag = new Tag("default", getString(R.string.startLocation), entityZone.getLocation());
                        tag.setSetAsStartPoint(true);
                        if (mapViewModel.getSelectedEntity() != null) {
                            List<ItineraryStop> stops = new ArrayList<>();
                            stops.add(ItineraryStop.createFromTag(tag));
                            stops.add(ItineraryStop.createFromSearchEntity(mapViewModel.getSelectedEntity().getSearchEntity()));
                            // Passes a null callback, since no button state needs restoring here,
                            // unlike onNavigateClicked.
                            mapViewModel.requestRouting(stops, null);
                        } else if (mapViewModel.getSelectedTag() != null) {
                            List<ItineraryStop> stops = new ArrayList<>();
                            stops.add(ItineraryStop.createFromTag(tag));
                            stops.add(ItineraryStop.createFromTag(mapViewModel.getSelectedTag()));
                            mapViewModel.requestRouting(stops, null);
                        } else {
                            mapViewModel.setStartTagToItinerary(tag);
                            mapViewModel.processItineraryNavigationRequest();
                        }

                    }


                    @Override
                    public void onSelectLocationManually() {
                        // Manual selection goes through the parent; with no handler, nothing
                        // happens.
                        if (routingErrorHandler == null) return;
                        routingErrorHandler.onShowChooseMercatorThenLaunchFragment(EntityDetailFragment.class);
                    }
                });
                // The locations are given to the dialog before show is called.
                fragment.setLocations(locations);
                fragment.show(getChildFragmentManager(), LocationChooserDialog.TAG);
            }
        }
    }

    /**
     * A main-looper handler, so the delayed measure runs on the UI thread, where views can be
     * read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each call cancels the pending measure and posts a new one 200 ms later, so a burst of
     * updates leads to one measure after the last. Example: calls at 0, 50 and 120 ms measure
     * once, at 320 ms.
     */
    private void scheduleHeightUpdate() {
        if (pendingHeightUpdate != null) {
            handler.removeCallbacks(pendingHeightUpdate);
        }
        pendingHeightUpdate = this::updateCollapsedHeight;
        handler.postDelayed(pendingHeightUpdate, 200);
    }

    private void updateCollapsedHeight() {
        // Skips the work when the view or context is gone, since the post may fire after the view
        // is destroyed.
        if (getView() == null) return;

        Context context = getContext();
        if (context == null) return;

        // The root height in px is converted to dp; zero or less means not laid out yet, and the
        // old value stays.
        int newHeight = UnitsConverter.pxToDp(binding.layoutSelectedEntityFragment.getRoot().getHeight(), context);

        if (newHeight <= 0) {
            return;
        }

        // The listener is called only when the value changes. Example: a measured 312 is not sent,
        // while 280 is stored and sent.
        if (newHeight != collapsedHeight) {
            collapsedHeight = newHeight;
            bottomSheetListener.setCollapsedEntityDetailViewHeight(collapsedHeight);
        }
    }

    private void onExpandClicked(View view) {
        bottomSheetListener.expandEntityDetailView();
    }

    /**
     * Opens the dialer with the number filled in; ACTION_DIAL does not place the call itself.
     */
    final void dialNumber(String phoneNumber) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    private void openWebsite(String website, View view) {
        // Any failure, such as no app to handle the URI, is caught, so a bad link does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
            getContext().startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    private void openTwitter(String twitterAccount, View view) {
        // Same handling as openWebsite. The value is parsed as a whole URI, so the map entry must
        // hold a link for an app to open it.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterAccount));
            getContext().startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    private void openInstagram(String instagramAccount, View view) {
        // Same handling as openWebsite; the stored value is opened as a full URI.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagramAccount));
            getContext().startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    private void openFacebook(String facebookAccount, View view) {
        // Same handling as openWebsite; the stored value is opened as a full URI.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookAccount));
            getContext().startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Returning false lets the scroll view handle the touch itself; setAbout installs this when a
     * description exists.
     */
    private static boolean passTouchThrough(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Returning true consumes every touch, so the scroll view never scrolls; setAbout installs
     * this when there is no description.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Consumes every touch like consumeTouch; onCollapse installs it.
     */
    private static boolean blockTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Passes touches on like passTouchThrough; onExpand installs it.
     */
    private static boolean passTouchThroughWhenExpanded(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Hiding also removes the promotions child fragment, but only when the activity is not
     * finishing and the view exists.
     */
    public void showPromotions(boolean show) {
        if (show) {
            binding.promotionsTitle.setVisibility(View.VISIBLE);
            binding.layoutSelectedEntityFragment.btnPromotion.setVisibility(View.VISIBLE);
        } else {
            binding.promotionsTitle.setVisibility(View.GONE);

            binding.layoutSelectedEntityFragment.btnPromotion.setVisibility(View.GONE);
            Fragment fragment = getChildFragmentManager().findFragmentById(binding.promotionsContainer.getId());
            if (fragment != null) {
                if (getActivity() != null && !getActivity().isFinishing() && getView() != null) {
                    // The removal waits on the view lifecycle owner LiveData, which delivers to
                    // this observer only while the owner is active.
                    getViewLifecycleOwnerLiveData().observe(getViewLifecycleOwner(), (lifecycleOwner) -> removePromotionsFragment(fragment, lifecycleOwner));
                }
            }
        }
        // Called in both branches, since the promotion button's visibility changes the header
        // height.
        scheduleHeightUpdate();
    }

    private void removePromotionsFragment(Fragment fragment, LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner == null) return;
        // The STARTED check skips removal when the view is not active; commitAllowingStateLoss
        // lets the removal go through even after state has been saved.
        if (lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Optional parent hooks for the alerts check and for the promotions and alerts child
     * fragments; a null from either fragment getter leaves that section empty.
     */
    public interface AdditionalFunctionListener {
        boolean hasAlerts(@NonNull Entity entity);

        void showAlertDialogForEntity(@NonNull Entity entity);

        @Nullable
        Fragment getPromotionsFragment();

        @Nullable
        Fragment getAlertsPartialFragment(Entity ent);
    }


    /**
     * Listener for this bottom bar events.
     */
    public interface BottomSheetListener {
        /**
         * Heights are given in dp, as measured by updateCollapsedHeight, starting from 312.
         */
        void setCollapsedEntityDetailViewHeight(int height);

        /**
         * Called with false when the entity has no description, and with true when description,
         * promotions or alerts content exists.
         */
        void setBottomSheetDraggable(boolean draggable);

        void collapseEntityDetailView();

        void expandEntityDetailView();
    }

    /**
     * A fixed snapshot of the entity name's four relative paddings, in px as returned by the view
     * getters.
     */
    final static class Paddings {
        Paddings(int top, int bottom, int start, int end) {
            this.top = top;
            this.bottom = bottom;
            this.start = start;
            this.end = end;
        }

        final int top;
        final int bottom;
        final int start;
        final int end;

    }
}
