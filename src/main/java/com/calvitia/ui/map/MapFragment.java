/*
 * Runs the map screen: it gets the map, core and UI APIs from the host activity and shares an
 * activity-scoped MapViewModel. It turns that view model's live data events into bottom sheets,
 * full-screen overlays, dialogs and map pins. Map events, map clicks, selection changes, blue dot
 * status changes and map notifications arrive through listeners kept in fields, added during view
 * setup and removed in onDestroy and onDestroyView. The default sheet hosts fragments pushed on
 * the child back stack, the entity detail sheet shows the selected entity, and one back callback
 * walks them down in stages. onCreateView and onViewCreated rely on mapUiApi and mViewModel from
 * createViewModel, so that call must come first.
 */
package com.calvitia.ui.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.ValidBlueDotCallback;
import com.calvitia.corepositioning.cppObjects.swig.AnalyticsBundleContent;
import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.corepositioning.cppObjects.swig.BuildingInfoMapIterator;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.CppBuildingInfo;
import com.calvitia.corepositioning.cppObjects.swig.EntityZoneDistanceVector;
import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.corepositioning.cppObjects.swig.ValidBlueDotErrorType;
import com.calvitia.corepositioning.cppObjects.swig.Zone;
import com.calvitia.corepositioning.cppObjects.swig.ZoneChangeConfirmationRequest;
import com.calvitia.corepositioning.cppObjects.swig.ZoneChangeConfirmationResponse;
import com.calvitia.map.MapApi;
import com.calvitia.map.MapSelectionChangeListener;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.listeners.CalvitiaMapNotification;
import com.calvitia.map.listeners.interfaces.OnMapNotifiedListener;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.map.map_overlay.datasource.MapOverlayResponseItem;
import com.calvitia.map.map_overlay.datasource.MapOverlayResponseItem.DynamicOverlaySettings;
import com.calvitia.map.models.events.UpdateMapViewEvent;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.FloorLayer;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.map.views.MapParams;
import com.calvitia.map.views.MapPin;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.SdkPermissionsWrapper;
import com.calvitia.positioning.core.network.property_metadata.StringsHelper;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.EntityZoneDistance;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.PropertyData;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.coreObjects.ZoneChangeConfirmation;
import com.calvitia.positioning.interfaces.SelectNearbyEntityListCallback;
import com.calvitia.positioning.util.CalvitiaDialog;
import com.calvitia.positioning.util.interfaces.DialogListener;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagInfo;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;
import com.calvitia.ui.databinding.MapFragmentBinding;
import com.calvitia.ui.fragments.property_list.SimplePropertyListFragment;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.map.arbitrary_location.ArbitraryLocation;
import com.calvitia.ui.map.arbitrary_location.ArbitraryLocationFragment;
import com.calvitia.ui.map.dialog.ReachedDestinationOnMapFragment;
import com.calvitia.ui.map.explore.MultiLocationsSearchableDialogFragment;
import com.calvitia.ui.map.floorselector.FloorSelectorManager;
import com.calvitia.ui.map.interfaces.IMapUserActions;
import com.calvitia.ui.map.routing.navigation.NavigationModeFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;
import com.calvitia.ui.map.routing.steps.StepsFragment;
import com.calvitia.ui.map.selected_entity.EntityDetailFragment;
import com.calvitia.ui.map.selected_mapoverlay.MapOverlayDetailFragment;
import com.calvitia.ui.map.tags.TagCreationDialogFragment;
import com.calvitia.ui.map.tags.TagDetailFragment;
import com.calvitia.ui.map.tags.TagsListFragment;
import com.calvitia.ui.mapwidget.CustomMapWidget;
import com.calvitia.ui.models.beans.map.ItineraryStop;
import com.calvitia.ui.models.beans.map.SearchResult;
import com.calvitia.ui.models.internal.LocationChooserModel;
import com.calvitia.ui.models.widget.FloatingCircularSubItemModel;
import com.calvitia.ui.search.SearchDialogFragment;
import com.calvitia.map.utils.UnitsConverter;
import com.calvitia.ui.utils.helpers.TextToSpeechHelper;
import com.calvitia.ui.views.widgets.FloatingCircularSubItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Map screen that hosts the map view, the default and entity detail bottom sheets, and the
 * full-screen overlays. Its host activity must implement CalvitiaMapUiApiProvider.
 */
@SuppressWarnings("ConstantConditions")
public class MapFragment extends BaseFragment<MapViewModel>
        implements ChooseUserPositionFragment.CenterMercatorPin, RoutingErrorHandler, ShowAlertsListListener,
        MultiLocationsSearchableDialogFragment.Listener, IMapUserActions, EntityDetailFragment.BottomSheetListener {
    public static final String TAG = "MapFragment";

    /**
     * Application context taken in onCreateView and used for strings, drawables, preferences and
     * permission checks; it outlives the activity, so it is still usable in onDestroyView.
     */
    private Context context;
    /**
     * Fragment placed in propertyInfoContainer by setupInitialViews and set to null in onDestroy;
     * the selection listener updates it only while it is non-null.
     */
    private PropertyInfoFragment propertyInfoFragment;
    private ReachedDestinationOnMapFragment reachedDestinationOnMapFragment;

    /**
     * Behavior of the default sheet that hosts fragments pushed by showFragmentInBottomSheet;
     * created in setupUI as hideable but not draggable, so only code changes its state.
     */
    private BottomSheetBehavior defaultBottomSheetBehavior;
    /**
     * Behavior of the sheet holding EntityDetailFragment; its state drives the first steps of the
     * back handler, and its callback forwards collapse and expand to that fragment.
     */
    protected BottomSheetBehavior<ConstraintLayout> entityDetailBottomSheetBehavior;
    MapFragmentBinding mBinding;

    /**
     * Background thread used only to time the hiding of the tag subtitle; one that is still
     * running is quit before a new one replaces it.
     */
    private HandlerThread tagStatusHandlerThread;

    /**
     * Set from the isEmergency launch argument in processArguments and false when that argument is
     * missing.
     */
    private boolean isEmergency = false;
    /**
     * Selected property id read once in onCreateView and passed to search, the tags list and the
     * initial floor selector; it is not refreshed when the map selection changes.
     */
    protected int selectedPropertyId;
    /**
     * Guards processArguments so launch arguments act only once per fragment instance, however
     * many map events follow.
     */
    private boolean bundleHandled;

    /**
     * Pins currently drawn for tags; every entry was placed successfully, and removeAllTagMarkers
     * takes each off the map before clearing the set.
     */
    private final Set<MapPin> tagMapPins = new HashSet<>();
    private MapUiApi mapUiApi;
    private MapApi mapApi;
    private CoreApi coreApi;

    /**
     * The listeners are built once in the constructor and kept final, so the same instances can be
     * added during view setup and removed in onDestroy.
     */
    private final ValidBlueDotCallback validBlueDotCallback;
    private final MapApi.MapEventListener mapEventListener;
    private final MapApi.MapClickListener mapClickListener;

    private final MapSelectionChangeListener mapSelectionChangeListener;
    /**
     * Last floor chooser created; kept so showChooseFloorDialog does not open a second one while
     * it is showing.
     */
    private FloorChooserDialog floorChooserDialog;

    /**
     * Rebuilt by initFloorSelectorManager for each building and null until a building with info is
     * found, so every user checks it for null first.
     */
    private FloorSelectorManager floorSelectorManager;

    /**
     * Starts disabled. It is enabled while the entity sheet is open, so back first collapses and
     * then hides that sheet, and disabled when an overlay or sheet fragment should receive back
     * through the fragment back stack.
     */
    private final OnBackPressedCallback onBackPressedCallback;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // Fails fast on attach, because createViewModel later casts the activity to this provider
        // to get the UI API.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
        }
    }

    public MapFragment() {
        super();
        // Later blue dot status changes go through the same once-only dialog logic as the initial
        // check in onViewCreated; requireActivity throws if a change arrives while the fragment is
        // detached.
        this.validBlueDotCallback = type -> showDialogueIfBlueDotIsUnavailable(requireActivity(), type);
        mapEventListener = event -> {
            // arguments are handled once, on the first map event that is not of type 10
            if ((!bundleHandled) && (event.getEventType() != 10)) {
                this.bundleHandled = true;
                final Bundle args = getArguments();
                processArguments(args);
            }
        };
        // A null event is ignored; otherwise the view model handles the click and the floor
        // selector is told about a click outside it.
        mapClickListener = event -> {
            if (event != null) {
                mViewModel.handleMapClickEvents(event);
                if (floorSelectorManager != null) {
                    floorSelectorManager.emptyClick();
                }
            }
        };

        // Keeps the property info fragment and the floor selector in step with the map's
        // selection; added at the end of setupObservers and removed in onDestroy.
        mapSelectionChangeListener = new MapSelectionChangeListener() {
            @Override
            public void onPropertySelectionChange(int propertyId, int previousPropertyId) {
                if (propertyInfoFragment != null) {
                    propertyInfoFragment.updateWithPropertyInfo(getPropertyName(propertyId));
                }
            }

            @Override
            public void onBuildingSelectionChange(int propertyId, int buildingId, int previousBuildingId) {
                // Building info is looked up through the property, so nothing happens when either
                // id is unknown; a found building rebuilds the floor selector.
                coreApi.propertyManager().getInfoOptional(propertyId).flatMap(info -> info.getBuildingInfoOptional(buildingId))
                        .ifPresent(this::initFloorSelector);

                if (propertyInfoFragment != null) {
                    propertyInfoFragment.updateWithFloorInfo(getPropertyName(propertyId),
                                                             getBuildingName(buildingId),
                                                             getDefaultFloorName(buildingId));
                }
            }

            private void initFloorSelector(BuildingInfo buildingInfoOptional) {
                // getView is checked because initFloorSelectorManager needs the binding and the
                // view lifecycle owner, which exist only while the view does.
                if (getView() != null) {
                    initFloorSelectorManager(buildingInfoOptional);
                }
            }

            @Override
            public void onFloorSelectionChange(int propertyId, int buildingId, int floorId) {
                // Any exception while resolving the building or updating the selector is printed
                // and swallowed, so the selection callback itself never ends with an error.
                try {
                    BuildingInfo buildingInfo =
                            coreApi.buildingManager().getBuildingInfo(buildingId);

                    // Creates the selector lazily when no building change has built one yet;
                    // initFloorSelectorManager returns without one for null building info, hence
                    // the second null check.
                    if (floorSelectorManager == null) {
                        initFloorSelectorManager(buildingInfo);
                    }
                    if (floorSelectorManager != null) {
                        floorSelectorManager.updateCurrentFloor(floorId);
                    }
                    if (propertyInfoFragment != null) {
                        String floorName = "";
                        if (buildingInfo != null) {
                            final FloorInfo floorInfo = buildingInfo.getFloorInfo(floorId);
                            if (floorInfo != null) {
                                // The short floor name is preferred and the long name used when it
                                // is empty, e.g. short "L2" with long "Level 2" gives "L2", while
                                // short "" gives "Level 2".
                                floorName = TextUtils.isEmpty(floorInfo.getShortName()) ? floorInfo.getLongName() : floorInfo.getShortName();
                            }
                        }
                        propertyInfoFragment.updateWithFloorInfo(getPropertyName(propertyId),
                                                                 getBuildingName(buildingId),
                                                                 floorName);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEntitySelectionChange(final Entity newEntity) {
            }
        };
        // Back is handled in stages: an expanded entity sheet collapses; a collapsed one hides and
        // its back stack entry is popped; after that the default sheet's child back stack is
        // walked; and in any other default sheet state the whole map screen is popped from the
        // parent.
        onBackPressedCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                @NonNull final String sheetState = StringsHelper.BottomSheetBehaviorStateAsString(entityDetailBottomSheetBehavior.getState());
                final String defaultSheetState = StringsHelper.BottomSheetBehaviorStateAsString(defaultBottomSheetBehavior.getState());
                final Boolean entityHandled;
                // Collapsing leaves the callback enabled, so the next back press reaches the hide
                // step below.
                if (entityDetailBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    collapseEntityDetailView();
                    this.setEnabled(true);
                    entityHandled = true;
                } else if (entityDetailBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Hiding also fires the sheet callback, which posts deselection of the entity;
                    // popBackStackImmediate removes at once the entry added by
                    // showEntitySelectedBottomSheet.
                    setBottomSheetBehaviorState(entityDetailBottomSheetBehavior, BottomSheetBehavior.STATE_HIDDEN);
                    getChildFragmentManager().popBackStackImmediate();
                    this.setEnabled(false);
                    entityHandled = true;
                } else {
                    entityHandled = false;
                }

                if (entityHandled) {
                    return;
                }

                // With the default sheet collapsed, back pops one child entry but never the last
                // one, and the callback stays enabled only while the count read afterwards is
                // above one.
                if (defaultBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    {
                        final int count = getChildFragmentManager().getBackStackEntryCount();
                        if (count > 1) {
                            getChildFragmentManager().popBackStack();

                            final int propertyCount = getChildFragmentManager().getBackStackEntryCount();
                            this.setEnabled(propertyCount > 1);
                        } else {
                            this.setEnabled(false);
                        }
                    }

                } else {
                    // Any other default sheet state pops the parent back stack inclusively up to
                    // the entry named after this class, closing the map screen; nothing is popped
                    // if no entry has that name.
                    getParentFragmentManager().popBackStackImmediate(MapFragment.this.getClass().getName(),
                                                                     FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        };
        Logger.dStacktrace("MapFragment: Stack trace");
    }

    /**
     * Reads the launch Bundle and picks one action by priority: an arbitrary location given as
     * JSON, then a tag detail, then a search entity name or an entity zone, and otherwise a camera
     * move. View model actions are posted to the main looper 500 ms later and skipped if the view
     * model is null by then.
     */
    private void processArguments(@Nullable Bundle args) {
        if (args != null) {
            final Handler uiHandler = new Handler(Looper.getMainLooper());
            final String searchEntityName = args.getString("searchEntityNameKey", null);
            final int tagId = args.getInt("tagId", -1);
            final boolean showTag = args.getBoolean("isTag", false);
            final boolean isAddItinerary = args.getBoolean("isAddItinerary", false);
            isEmergency = args.getBoolean("isEmergency", false);
            // Parsed with Gson into ArbitraryLocation; a missing or empty string skips this
            // branch.
            String arbitraryLocationJson = args.getString("arbitraryLocationJson", null);
            if (!TextUtils.isEmpty(arbitraryLocationJson)) {
                final Gson gson = new Gson();
                final ArbitraryLocation arbitraryLocation = gson.fromJson(arbitraryLocationJson, ArbitraryLocation.class);
                uiHandler.postDelayed(() -> {
                    if (mViewModel != null) {
                        mViewModel.showArbitraryLocationLiveData(arbitraryLocation);
                    }
                }, 500);
            } else if (showTag && tagId >= 0) {
                uiHandler.postDelayed(() -> {
                    if (mViewModel != null) {
                        mViewModel.showTagDetail(tagId);
                    }
                }, 500);
            } else {
                // Missing ids default to -1, and a zone is built only for a propertyId of 0 or
                // more, e.g. propertyId 4 with no other keys gives EntityZone(4, -1, -1, -1).
                final int propertyId = args.getInt("propertyId", -1);
                final int buildingId = args.getInt("buildingId", -1);
                final int floorId = args.getInt("floorId", -1);
                final int entityId = args.getInt("entityId", -1);

                EntityZone zone = null;
                if (propertyId >= 0) {
                    zone = new EntityZone(propertyId, buildingId, floorId, entityId);
                }

                if (!showTag) {
                    // A search entity name takes priority over a zone built from the ids.
                    if (!TextUtils.isEmpty(searchEntityName)) {
                        uiHandler.postDelayed(() -> {
                            if (mViewModel != null) {
                                mViewModel.selectSearchEntityById(searchEntityName);
                            }
                        }, 500);
                    } else if (zone != null) {
                        final EntityZone entityZone = zone;
                        uiHandler.postDelayed(() -> {
                            if (mViewModel != null) {
                                mViewModel.selectEntity(entityZone);
                            }
                        }, 500);
                    } else {
                        // Without a name or a zone, the camera is centered on the property id read
                        // above and stops following the user.
                        if (mapApi != null) {
                            mapApi.mapView().camera().centerMapOnProperty(propertyId);
                            mapApi.mapView().camera().setCameraFollowUser(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every sheet state change in this class goes through this helper; setState is called whatever
     * the sheet's current state is.
     */
    private void setBottomSheetBehaviorState(final BottomSheetBehavior bottomSheetBehavior,
                                             final int state) {
        @NonNull final String sheetState = StringsHelper.BottomSheetBehaviorStateAsString(state);
        bottomSheetBehavior.setState(state);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the stored map style and perspective into the static MapParams before any view
        // exists, so setupUI applies them; onDestroyView writes them back.
        MapParams.baseMapStyle = PreferenceManager.getInstance(requireContext()).getMapTypeOption();
        MapParams.mapPerspective = PreferenceManager.getInstance(requireContext()).getMapPerspective();

        // Marking this fragment as the parent's primary navigation fragment lets its child
        // fragment manager take part in back stack handling.
        getParentFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
        getChildFragmentManager().addOnBackStackChangedListener(() -> {
            final StringBuilder stackBuilder = new StringBuilder();
            final int count = getChildFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < count; i++) {
                final String name = getChildFragmentManager().getBackStackEntryAt(i).getName();
                stackBuilder.append(name).append(", ");
            }
        });
    }

    @Override
    public void createViewModel() {
        // Must run before onCreateView, which reads mapUiApi.
        mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();

        ViewModelProvider.Factory qrScannerVMProvider =
                MapViewModel.createProvider(requireActivity().getApplication(), mapUiApi);
        // The view model comes from the activity's ViewModelProvider, so it is shared with other
        // fragments of that activity and outlives this fragment.
        mViewModel = new ViewModelProvider(requireActivity(), qrScannerVMProvider)
                .get(MapViewModel.class);

        // Registered with this fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewModel != null) {
            // The last routing response lives in the activity-scoped view model, which outlives
            // this fragment, so it is reset here.
            mViewModel.resetLastRoutingResponseLiveData();
        }
        onBackPressedCallback.setEnabled(false);
        propertyInfoFragment = null;
        // Removes the same listener instances that onViewCreated and setupObservers added; the
        // null checks cover a destroy that happens before createViewModel ran.
        if (mapApi != null) {
            mapApi.mapView().removeMapEventListener(mapEventListener);
            mapApi.mapView().removeMapClickListener(mapClickListener);
            mapApi.mapView().data().removeMapSelectionChangeListener(mapSelectionChangeListener);
        }
        if (coreApi != null) {
            coreApi.sensorManager().removeValidBlueDotStatusListener(validBlueDotCallback);
        }
    }

    @Override
    public void onDestroyView() {
        Logger.dStacktrace("onDestroyView: Stack trace");
        // Persists the current style and perspective, which the themes popup may have changed, for
        // the next onCreate.
        PreferenceManager.getInstance(context).setMapTypeOption(MapParams.baseMapStyle);
        PreferenceManager.getInstance(context).setMapPerspective(MapParams.mapPerspective);
        // Matches addListenerAndPost in setupObservers, so notifications stop reaching the view
        // model together with the view.
        CalvitiaMapNotification.removeListener(onMapNotifiedListener);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.map_fragment, container, false);
        mBinding.setListener(this);
        // The application context is kept rather than the activity for the rest of the fragment's
        // lifetime.
        context = getActivity().getApplicationContext();
        // Snapshot of the selected property, used later by search, tags and floor selector setup.
        selectedPropertyId = mapUiApi.getMapApi().mapView().data().getSelectedPropertyId();
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: setupUI creates the sheet behaviors that the observers and
        // setupInitialViews use, and the floor selector needs the binding, so each runs after the
        // view exists.
        super.onViewCreated(view, savedInstanceState);
        // The analytics screen event carries the property id only when a location is selected.
        final SelectedLocation selectedLocation = mapUiApi.getMapApi().mapView().data().getSelectedLocation();
        if (selectedLocation != null) {
            mViewModel.setPropertyId(selectedLocation.getPropertyId());
            CalvitiaAnalyticsApi.getInstance().updateScreen(
                    "MAP",
                    new CalvitiaAnalyticsApi.AnalyticsBundleBuilder().setPropertyId(selectedLocation.getPropertyId()).build());
        } else {
            CalvitiaAnalyticsApi.getInstance().updateScreen("MAP");
        }
        setupUI();
        // The map event listener that processes launch arguments is added only now, once the view
        // exists.
        mapApi.mapView().addMapEventListener(mapEventListener);
        setupObservers();
        // The floor selector is built here for the selected building, or the property's default
        // building when none is selected. Otherwise the selection change listener creates it later.
        coreApi.propertyManager().getInfoOptional(selectedPropertyId)
                .flatMap(info -> info.getBuildingInfoOptional(selectedLocation != null && selectedLocation.isBuildingSelected()
                        ? selectedLocation.getBuildingId() : info.getDefaultBuildingId()))
                .ifPresent(this::initFloorSelectorManager);
        setupInitialViews();
        // The current status is checked first and the listener added afterwards, so both the
        // present state and later changes can show the dialogs.
        ValidBlueDotErrorType status = coreApi.sensorManager().getValidBlueDotStatus();
        showDialogueIfBlueDotIsUnavailable(requireActivity(), status);
        coreApi.sensorManager().addValidBlueDotStatusListener(validBlueDotCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        mViewModel.detachMapFragment();
        super.onDetach();
    }

    @Override
    public void bottomSheetClick() {
        // Makes the container visible and expands the default sheet only from the collapsed state;
        // hidden or already expanded states are left as they are.
        mBinding.mapBottomSheetContainer.setVisibility(View.VISIBLE);
        if (defaultBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            setBottomSheetBehaviorState(defaultBottomSheetBehavior, BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Wires the map controls and builds both sheet behaviors; it must run before setupObservers
     * and setupInitialViews, which read those behaviors.
     */
    private void setupUI() {
        doTestForTags();
        mBinding.btnSearch.setOnClickListener(view -> showOverlaySearchFragment(false, -1));

        // Toggles the tags list: a visible TagsListFragment is popped, otherwise the view model is
        // asked to show the tags.
        mBinding.mapTags.setOnClickListener(view -> {

            final Fragment propertyFragment = getChildFragmentManager().findFragmentByTag(TagsListFragment.TAG);

            if (propertyFragment != null && propertyFragment.isVisible()) {
                getChildFragmentManager().popBackStack();
            } else {
                mViewModel.showMyTags();
            }
        });

        // Popup choices update the static MapParams as well as the map, so they reach the
        // preferences in onDestroyView.
        final MapThemesPopup mapTypePopup = new MapThemesPopup(mapApi, getActivity());
        mapTypePopup.setListener(new MapThemesPopupListener() {
            @Override
            public void onMapTypeSelected(int mapType) {
                MapParams.baseMapStyle = mapType;
                final Context context = getContext();
                // Applying a style needs a context, so the choice is not applied while the
                // fragment is detached.
                if (context != null) {
                    mapApi.mapView().config().applyMapStyle(mapType, context);
                }
            }

            @Override
            public void onMapPerspectiveSelected(int perspectiveType) {
                MapParams.mapPerspective = perspectiveType;
                mapApi.mapView().config().applyMapPerspective(perspectiveType);
            }
        });
        //Setting initial Map Type
        final Context context = getContext();
        if (context != null) {
            mapApi.mapView().config().applyMapStyle(MapParams.baseMapStyle, context);
        }
        mapApi.mapView().config().applyMapPerspective(MapParams.mapPerspective);

        mBinding.ibMapOptions.setOnClickListener(view -> mapTypePopup.showAsDropDown(mBinding.ibMapOptions));

        // The default sheet can be hidden but not dragged, so only code moves it between states.
        defaultBottomSheetBehavior = BottomSheetBehavior.from(mBinding.bottomSheetContainer);
        defaultBottomSheetBehavior.setHideable(true);
        defaultBottomSheetBehavior.setDraggable(false);

        entityDetailBottomSheetBehavior = BottomSheetBehavior.from(mBinding.entityDetailBottomSheet);
        entityDetailBottomSheetBehavior.setHideable(true);
        // Forwards collapse and expand to the EntityDetailFragment found by tag, and deselects the
        // map entity when the sheet is hidden.
        entityDetailBottomSheetBehavior.addBottomSheetCallback(
                new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Callbacks can still arrive after the fragment is removed, when
                        // getChildFragmentManager would throw, hence the isAdded check.
                        if (!isAdded()) {
                            return;
                        }
                        final EntityDetailFragment fragment =
                                (EntityDetailFragment) getChildFragmentManager().findFragmentByTag(EntityDetailFragment.TAG);
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            if (fragment != null) {
                                fragment.onCollapse();
                            }
                        } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            if (fragment != null) {
                                fragment.onExpand();
                            }
                        } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            // Deselection is posted to the main looper instead of being called
                            // inside the state callback.
                            new Handler(Looper.getMainLooper()).post(this::deselectCurrentEntity);
                        }
                    }

                    private void deselectCurrentEntity() {
                        mapApi.mapView().data().deselectEntity();
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet,
                                        float slideOffset) {
                        if (!isAdded()) {
                            return;
                        }
                        final EntityDetailFragment fragment =
                                (EntityDetailFragment) getChildFragmentManager().findFragmentByTag(EntityDetailFragment.TAG);

                        // While sliding, an offset strictly between 0.4 and 0.5 also counts as
                        // collapsing, e.g. 0.45 calls onCollapse and 0.5 does not.
                        if (slideOffset > 0.4 && slideOffset < 0.5) {
                            if (fragment != null) {
                                fragment.onCollapse();
                            }
                        }
                    }
                });

        // The property list button shows only when property list selection is enabled, and opening
        // the list is posted to the main looper.
        mBinding.ibGotoPropertyList.setVisibility(UiParams.enablePropertyListSelection.get() ? View.VISIBLE : View.GONE);
        mBinding.ibGotoPropertyList.setOnClickListener(v ->
                                                               new Handler(Looper.getMainLooper()).post(() -> showPropertyList(false)));


        if (!UiParams.enableTagUI.get()) {
            mBinding.mapTags.setVisibility(View.GONE);
        }
        if (!UiParams.enableSearchBar.get()) {
            mBinding.btnSearch.setVisibility(View.GONE);
        }
        // The popup is rebuilt on each click, so its items reflect the selection at that moment.
        mBinding.assistedPositioningBtn.setOnClickListener(v -> {
            FCBLocationPopupFloating pop = prepareFloatingPop();
            if (pop != null) {
                pop.show(mBinding.assistedPositioningBtn);
            }
        });

        // The checkbox starts from the stored speech preference; each change stores the new value
        // and flashes a status subtitle.
        mBinding.speechChkBox.setChecked(TextToSpeechHelper.getInstance().isSpeechPreferenceEnabled(getContext()));
        mBinding.speechChkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            TextToSpeechHelper.getInstance().setSpeechPreference(getContext(), isChecked);
            speechStatusToastMessageHandler(isChecked);
        });
    }

    /**
     * Builds a popup with an incorrect-floor item, added only when a building id above 0 is known,
     * and an incorrect-location item. The building id comes from the selected location's building
     * data, or from the user's current zone when that data is missing.
     */
    private FCBLocationPopupFloating prepareFloatingPop() {
        List<ConstraintLayout> constraintLayoutList = new ArrayList<>();

        FloatingCircularSubItem floatingCircularSubItem1 = new FloatingCircularSubItem(context,
                new FloatingCircularSubItemModel(R.drawable.ic_incorrect_floor, getString(R.string.incorrectFloor)));
        ConstraintLayout menuView1 = floatingCircularSubItem1.build();

        FloatingCircularSubItem floatingCircularSubItem2 = new FloatingCircularSubItem(context,
                new FloatingCircularSubItemModel(R.drawable.ic_incorrect_location, getString(R.string.incorrectLocation)));
        ConstraintLayout menuView2 = floatingCircularSubItem2.build();

        final SelectedLocation selectedLocation = mapApi.mapView().data().getSelectedLocation();
        int buildingId = -1;
        BuildingData buildingData = selectedLocation == null ? null : selectedLocation.getBuildingData();
        if (buildingData == null) {
            final IZone zone = coreApi.locationManager().getCurrentUserZone();
            if (zone != null) {
                buildingId = zone.getBuildingId();
            }
        } else {
            if (buildingData.getBuildingInfo() != null) {
                buildingId = buildingData.getBuildingInfo().getBuildingId();
            }
        }

        // e.g. building id 12 gives both items, while -1 or 0 gives only the incorrect-location
        // item.
        if (buildingId > 0) {
            constraintLayoutList.add(menuView1);
        }

        constraintLayoutList.add(menuView2);

        final FCBLocationPopupFloating popupFloating = new FCBLocationPopupFloating(getActivity(), constraintLayoutList);

        popupFloating.setListener(clickedItemId -> {
            // Items are matched by the ids of the built views; the floor item's id is compared
            // even when that item was not added.
            if (clickedItemId == menuView1.getId()) {
                showChooseFloorDialog();
            } else if (clickedItemId == menuView2.getId()) {
                // Incorrect location reads the building id from the selected location again; with
                // an id of 0 or less, or with no nearby entity chooser shown, the manual map
                // picker opens instead.
                final int buildingIdInt = mapApi.mapView().data().getSelectedLocation().getBuildingId();
                // Assisted positioning exists only on CalvitiaCoreApi. With another CoreApi, this
                // item does nothing.
                if (coreApi instanceof CalvitiaCoreApi) {
                    boolean entitySelected = false;
                    if (buildingIdInt > 0) {
                        entitySelected = processSelectNearbyEntityListEvent(
                                ((CalvitiaCoreApi) coreApi).assistedPositioning()
                                        .getSelectNearbyEntityList(buildingIdInt));
                    }
                    if (!entitySelected) {
                        processPickAPlaceOnMap();
                    }
                }

            } else {
                Toast.makeText(context, "Position " + clickedItemId + " is clicked.", Toast.LENGTH_SHORT).show();
            }

        });

        return popupFloating;
    }

    /**
     * Fades the subtitle in with the new speech state in upper case and, 2000 ms later, fades it
     * out if the view still exists.
     */
    private void speechStatusToastMessageHandler(boolean isSpeechPrefEnabled) {
        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        mBinding.speechSubtitle.setVisibility(View.VISIBLE);
        if (isSpeechPrefEnabled) {
            mBinding.speechSubtitle.setText(getString(R.string.speech_status_enabled).toUpperCase());
        } else {
            mBinding.speechSubtitle.setText(getString(R.string.speech_status_disabled).toUpperCase());
        }
        mBinding.speechSubtitle.setAnimation(fadeIn);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (getView() != null) {
                mBinding.speechSubtitle.setAnimation(fadeOut);
                mBinding.speechSubtitle.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    /**
     * Opens the position chooser; a chosen zone is sent to assisted positioning as user input, and
     * cancelling sends nothing. coreApi must be a CalvitiaCoreApi, as the cast throws
     * ClassCastException otherwise.
     */
    private void processPickAPlaceOnMap() {

        showUserPositionChooser(new ChooseUserPositionFragment.Listener() {
            @Override
            public void onUserPositionSet(@NonNull MercatorZone mercatorZone) {
                ((CalvitiaCoreApi) coreApi).assistedPositioning()
                        .setAssistPosSelectedCurrentLocation(AssistPosInputType.kUser, mercatorZone);
                Toast.makeText(getContext(), getString(R.string.updating_location), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Reports the floor picked in the floor chooser to assisted positioning, with the same
     * CalvitiaCoreApi requirement as above.
     */
    private void processAssistPosFloorChange(@NonNull final FloorInfo floorInfo) {
        ((CalvitiaCoreApi) coreApi).assistedPositioning()
                .setAssistPosSelectedFloor(floorInfo.getFloorId());
    }

    /**
     * Every observer uses the view lifecycle owner, so they stop at onDestroyView and are added
     * again with the next view. Most ignore null events and act only when the event holds true or
     * a non-null value.
     */
    private void setupObservers() {
        mViewModel.getShowArbitraryLocationLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            final ArbitraryLocation arbitraryLocation = event.peek();
            if (arbitraryLocation != null) {
                // The arbitrary location itself is not passed on here; ArbitraryLocationFragment
                // is created without arguments.
                showFragmentInBottomSheet(ArbitraryLocationFragment.newInstance(), ArbitraryLocationFragment.TAG, true);
            }
        });

        mViewModel.getShowItineraryLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            if (event.get()) {
                ItineraryFragment mpaItineraryFragment =
                        ItineraryFragment.newInstance();
                showFragmentInBottomSheet(mpaItineraryFragment, ItineraryFragment.TAG, true);
            }
        });

        mViewModel.getShowSelectedEntityDetailLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            final Entity entity = event.peek();
            // A null or non-searchable entity hides the entity sheet; a searchable one is shown
            // only when the entity selection view is enabled.
            if (entity == null || !entity.isSearchable()) {
                setBottomSheetBehaviorState(entityDetailBottomSheetBehavior, BottomSheetBehavior.STATE_HIDDEN);
            } else if (UiParams.enableEntitySelectionView.get()) {
                showEntitySelectedBottomSheet(entity);
            }
        });

        mViewModel.getShowSelectedTagLiveData().observe(getViewLifecycleOwner(), tag -> {
            if (tag == null) {
                return;
            }
            showTagDetailBottomSheet(tag);
        });

        mViewModel.getShowProgressBarEventLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                hideProgressBar();
                return;
            }

            Boolean show = event.get();
            if (show == null) {
                hideProgressBar();
                return;
            }

            // The progress bar hides by itself after 10000 ms if the view still exists, even when
            // no false event arrives.
            if (show) {
                showProgressBar();
                new Handler().postDelayed(() -> {
                    if (getView() != null) {
                        hideProgressBar();
                    }
                }, 10000);

            } else {
                hideProgressBar();
            }
        });

        mViewModel.getShowRoutePreviewLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            final RoutingResponse routingResponse = event.get();
            if (routingResponse == null) {
                return;
            }
            showRoutePreviewFragment(routingResponse);
        });

        mViewModel.getShowNavigationViewLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            if (event.get()) {
                showNavigatingViews();
            }
        });
        mViewModel.getShowRoutingStepsLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            if (event.get()) {
                showRoutingStepsFragment();
            }
        });


        // Non-empty alert id lists go to showAlertsList, whose body in this class is empty.
        mViewModel.getAlertsIdsList().observe(getViewLifecycleOwner(), alertIds -> {
            if (!alertIds.isEmpty()) {
                showAlertsList(alertIds);
            }
        });
        mViewModel.hasAlertAvailable().observe(getViewLifecycleOwner(), available -> {
            if (available) {
                mBinding.btnAlertsMapNew.setVisibility(View.VISIBLE);
            } else {
                mBinding.btnAlertsMapNew.setVisibility(View.GONE);
            }
        });

        // Registers and posts in one call; the listener is removed again in onDestroyView.
        CalvitiaMapNotification.addListenerAndPost(onMapNotifiedListener);

        // Zone updates refresh the floor selector: the floors and the default floor come from the
        // zone's building, an empty floor list hides the selector, and the zone's floor becomes
        // current when the building knows it.
        mViewModel.getZoneLiveData().observe(getViewLifecycleOwner(), zone -> {
            if (zone == null) {
                return;
            }

            final int buildingId = zone.getBuildingId();
            final PropertyInfo propertyInfo = coreApi.propertyManager().getInfo(zone.getPropertyId());
            if (propertyInfo == null) {
                return;
            }
            // Building info is looked up by id in the property's own map, so a building outside
            // the property ends the update here.
            final BuildingInfo buildingInfo = propertyInfo.getBuildingInfos().get(buildingId);
            if (buildingInfo == null) {
                return;
            }
            final List<FloorInfo> floors = buildingInfo.getOrderedFloorInfos();
            final FloorInfo defaultFloor = buildingInfo.getDefaultFloor();
            if (floors.isEmpty()) {
                mBinding.layoutFloorChanger.floorSelectorParent.setVisibility(View.GONE);
            } else {
                if (floorSelectorManager != null) {
                    floorSelectorManager.setFloors(floors, defaultFloor);
                }
                mBinding.layoutFloorChanger.floorSelectorParent.setVisibility(View.VISIBLE);
            }
            FloorInfo floorInfo = buildingInfo.getFloorInfo(zone.getFloorId());
            try {
                if (floorInfo != null) {
                    if (floorSelectorManager != null) {
                        floorSelectorManager.updateCurrentFloor(floorInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        mViewModel.getShowAssistedPositioningBtn().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }

            if (event) {
                mBinding.assistedPositioningBtn.setVisibility(View.VISIBLE);
            } else {
                mBinding.assistedPositioningBtn.setVisibility(View.INVISIBLE);
            }
        });

        // Map clicks reach the view model only when automated click processing is allowed at setup
        // time.
        if (MapParams.allowAutomatedClickProcessing.get()) {
            mapApi.mapView().addMapClickListener(mapClickListener);
        }

        mViewModel.getMessageToShow().observe(getViewLifecycleOwner(),
                messageEvent -> {
                    if (messageEvent == null) {
                        return;
                    }
                    final String message = messageEvent.get();
                    if (message != null) {
                        toast(message);
                    }
                    // Any message event also hides the progress bar, whether or not it carries
                    // text.
                    hideProgressBar();
                }
        );

        // A search with several locations opens a searchable dialog, with this fragment as
        // listener for navigateClosestLocationClicked and onViewClicked.
        mViewModel.getMultiLocationLiveData().observe(getViewLifecycleOwner(), searchResult -> {
            if (searchResult != null) {
                MultiLocationsSearchableDialogFragment dialog =
                        MultiLocationsSearchableDialogFragment.newInstance(searchResult.getSearchEntity(),
                                mapUiApi, this);
                dialog.show(getChildFragmentManager(), MultiLocationsSearchableDialogFragment.TAG);
            }
        });

        ((CalvitiaCoreApi) coreApi).assistedPositioning()
                .setSelectNearbyEntityListCallback(new SelectNearbyEntityListCallback(getViewLifecycleOwner()) {
                    @Override
                    public void selectNearByEntity(final SelectNearbyEntityList selectNearbyEntityList) {
                        if (selectNearbyEntityList == null) {
                            return;
                        }

                        if (!processSelectNearbyEntityListEvent(selectNearbyEntityList)) {
                            processPickAPlaceOnMap();
                        }
                    }
                });

        mViewModel.getShowChooseDestinationSearchDialogLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }

            Integer itineraryIndex = event.get();

            // Itinerary index 0 opens search flagged as choosing the start; any other index opens
            // it unflagged, e.g. 2 gives (false, 2).
            if (itineraryIndex != null) {
                if (itineraryIndex == 0) {
                    showOverlaySearchFragment(true, itineraryIndex);
                } else {
                    showOverlaySearchFragment(false, itineraryIndex);
                }
            }
        });

        mViewModel.getShowRouteOptionsLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }

            // The route options sheet opens only when the itinerary feature is enabled.
            if (event.get() && UiParams.enableItinerary.get()) {
                RouteOptionsBSDialogFragment routeOptionsBSDialogFragment =
                        new RouteOptionsBSDialogFragment();
                routeOptionsBSDialogFragment.show(getChildFragmentManager(), RouteOptionsBSDialogFragment.TAG);
            }
        });

        // Only shows or hides pins already in tagMapPins; nothing is fetched or removed.
        mViewModel.getTagsMapPinsVisibilityLiveData().observe(getViewLifecycleOwner(), isVisible -> {
            if (isVisible != null) {
                tagMapPins.forEach(it -> {
                    if (isVisible) {
                        it.show();
                    } else {
                        it.hide();
                    }
                });
            }
        });

        mViewModel.getShowTagOptionLiveData().observe(getViewLifecycleOwner(), isVisible -> {
            if (isVisible != null) {
                // true fetches all tags and redraws their pins; false removes every pin.
                if (isVisible) {
                    showTagPinOnMap();
                } else {
                    removeAllTagMarkers();
                }
            }
        });

        mViewModel.getZoneChangeConfirmationLiveData().observe(getViewLifecycleOwner(), this::showNewZoneConfirmation);

        mViewModel.getShowTagsLiveData().observe(getViewLifecycleOwner(), showTagsEvent -> {
            if (showTagsEvent == null) {
                return;
            }
            if (showTagsEvent.get()) {
                // Resets the map controls for tag mode, then opens the tags list, whose listener
                // shows the pins while it is open.
                hideProgressBar();
                clearRoutes();
                mBinding.layoutFloorChanger.floorSelectorParent.setVisibility(View.VISIBLE);
                if (UiParams.enableTagUI.get()) {
                    mBinding.mapTags.setVisibility(View.VISIBLE);
                }
                mBinding.speechChkBox.setVisibility(View.GONE);

                showFragmentInBottomSheet(TagsListFragment.newInstance(selectedPropertyId, new MapFragmentTagsListListener(this)), TagsListFragment.TAG, true);
            }
        });

        mViewModel.getCustomTagEvent().observe(getViewLifecycleOwner(), customTagEvent -> {
            if (customTagEvent == null) {
                return;
            }
            if (customTagEvent.get()) {
                // Show On Map and Remove All Custom Tags
                Boolean customTagDisplay = mViewModel.getCustomTagDisplay().getValue();
                if (customTagDisplay) {
                    showTagPinOnMap();
                } else {
                    removeAllTagMarkers();
                }
            }
        });

        mViewModel.getShowCreateTagLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            if (event.get()) {
                // Tag creation starts with picking a position, which
                // MapFragmentTagCreationListener receives.
                showUserPositionChooser(new MapFragmentTagCreationListener(this));
            }
        });

        mViewModel.getShowEditTagLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            final Tag tag = event.get();
            if (tag != null) {
                // Edits are saved through the view model's updateTag.
                TagCreationDialogFragment dialogFragment =
                        TagCreationDialogFragment.newInstance(tag,
                                tagInfo -> mViewModel.updateTag(tagInfo)
                                , mViewModel);
                dialogFragment.show(getChildFragmentManager(), TagCreationDialogFragment.TAG);
            }
        });

        mViewModel.getShowMapOverlayItemDetailLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            final MapOverlayItem mapOverlayItem = event.get();
            if (mapOverlayItem == null) {
                return;
            }
            // The detail sheet is shown first, then the map switches to the item's building and
            // floor.
            showMapOverlayDetailBottomSheet(mapOverlayItem);
            mapUiApi.getMapApi().data().switchFloor(mapOverlayItem.getBuildingId(), mapOverlayItem.getFloorId());
        });

        mViewModel.getShowTagDetailLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            final Tag tag = event.get();
            if (tag != null) {
                // A negative floor id keeps the current floor.
                if (tag.getFloorId() >= 0) {
                    mapApi.mapView().data().switchFloor(tag.getBuildingId(), tag.getFloorId());
                }
                showTagDetailBottomSheet(tag);
            }
        });
        // The selection listener is added last, once the observers and views are in place;
        // onDestroy removes it.
        mapApi.mapView().data().addMapSelectionChangeListener(mapSelectionChangeListener);
    }

    /**
     * The long name is preferred and the short name used when it is empty, e.g. long "" and short
     * "HQ" give "HQ"; an unknown property gives "".
     */
    private String getPropertyName(final int propertyId) {
        String propertyName = "";
        PropertyInfo propertyInfo = coreApi.propertyManager().getInfo(propertyId);
        if (propertyInfo != null) {
            propertyName = TextUtils.isEmpty(propertyInfo.getLongName()) ? propertyInfo.getShortName() : propertyInfo.getLongName();
        }
        return propertyName;
    }

    /**
     * Same long-then-short rule for buildings, looked up through the building manager; an unknown
     * building gives "".
     */
    private String getBuildingName(final int buildingId) {
        String buildingName = "";
        final BuildingInfo buildingInfo = coreApi.buildingManager().getBuildingInfo(buildingId);
        if (buildingInfo != null) {
            buildingName = TextUtils.isEmpty(buildingInfo.getLongName()) ? buildingInfo.getShortName() : buildingInfo.getLongName();

        }
        return buildingName;
    }

    /**
     * The default floor name uses the short-then-long rule of floors, the reverse of property and
     * building names; an unknown building or no default floor gives "".
     */
    private String getDefaultFloorName(final int buildingId) {
        String defaultFloorName = "";
        final BuildingInfo buildingInfo = coreApi.buildingManager().getBuildingInfo(buildingId);
        if (buildingInfo != null) {
            final FloorInfo defaultFloor = buildingInfo.getDefaultFloor();
            if (defaultFloor != null) {
                return TextUtils.isEmpty(defaultFloor.getShortName()) ? defaultFloor.getLongName() : defaultFloor.getShortName();
            }
        }
        return defaultFloorName;
    }

    /**
     * Replaces the floor selector with one for the given building; a pick turns off camera follow
     * and switches the map floor. The initial floor is the building's current floor layer when its
     * id is above 0 and present in the floor map, otherwise the default floor, e.g. a layer floor
     * 7 missing from the map gives the default.
     */
    private void initFloorSelectorManager(final BuildingInfo buildingInfo) {
        if (buildingInfo == null) {
            return;
        }
        floorSelectorManager = new FloorSelectorManager(mBinding.getRoot()
                .getContext(), getViewLifecycleOwner(),
                mBinding.layoutFloorChanger.grpFloorSelector, mBinding.layoutFloorChanger.floorChangerUp,
                mBinding.layoutFloorChanger.floorChangerDown, mBinding.layoutFloorChanger.floorSelectorParent,
                new FloorSelectorManager.SelectedFloorListener() {
                    @Override
                    public void onFloorItemSelected(final FloorInfo currentFloor, final FloorInfo selectedFloor) {
                        if (mViewModel != null) {
                            mapApi.mapView().camera().setCameraFollowUser(false);
                            mapApi.mapView().data().switchFloor(selectedFloor.getBuildingId(), selectedFloor.getFloorId());
                        }
                    }
                });
        final BuildingLayers buildingLayers = mapApi.mapView().layers().getBuildingLayers(buildingInfo.getBuildingId());
        int buildingFloorId = -1;
        if (buildingLayers != null) {
            final FloorLayer floorLayer = buildingLayers.getCurFloorLayer();
            if (floorLayer != null) {
                buildingFloorId = floorLayer.getFloorId();
            }
        }
        FloorInfo initialFloor = buildingFloorId > 0
                                 ? buildingInfo.getFloorInfos().getOrDefault(buildingFloorId,
                                buildingInfo.getDefaultFloor())
                                 :
                                 buildingInfo.getDefaultFloor();
        floorSelectorManager.setFloors(buildingInfo.getOrderedFloorInfos(),
                initialFloor);
    }

    /**
     * Redraws all tag pins from scratch. Icon and size live in atomic holders so the lambda can
     * change them, and they keep the last valid values, so a tag without a usable icon takes the
     * previous tag's: tag A with its own icon and size 1.5, then tag B with -1, draws B like A.
     * Leading tags without an icon use the green icon and size -1.
     */
    private void addTagsMapPinMarkers(final List<Tag> tags) {
        removeAllTagMarkers();
        AtomicInteger tagIcon = new AtomicInteger(R.drawable.ic_location_green);
        AtomicReference<Float> tagIconSize = new AtomicReference<>(-1f);
        tags.forEach(tag -> {
            try {
                if (tag.getTagIcon() != -1) {
                    // Resolved through the application context; an exception is printed and the
                    // previous icon kept.
                    Drawable drawable = context.getDrawable(tag.getTagIcon());
                    if (drawable != null) {
                        tagIcon.set(tag.getTagIcon());
                        tagIconSize.set(tag.getTagIconSize());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final MapPin mapPin = new MapPin(tagIcon.get(), tagIconSize.get(), (CalvitiaMapApi) mapApi);
            // Only pins that were placed are kept, so removeAllTagMarkers never touches failed
            // ones.
            final Boolean result = mapPin.setPinToMapPos(tag.toMercatorZone());
            if (result) {
                tagMapPins.add(mapPin);
            }
        });
    }

    final void removeAllTagMarkers() {
        tagMapPins.forEach(it -> it.removePin());
        tagMapPins.clear();
    }

    /**
     * Fetches tags from TagsRepository through a callback; a null result changes nothing, and a
     * list replaces every current pin.
     */
    final void showTagPinOnMap() {
        TagsRepository.getInstance(getContext()).fetchTags(tags -> {
            if (tags == null) {
                return;
            }
            addTagsMapPinMarkers(tags);
        });
    }

    /**
     * Asks the user to confirm a floor change proposed by the positioning core. Both zones and
     * both floors must resolve in the selected building's floor map, and the new floor needs a
     * long name, or no dialog is shown and no response is sent.
     */
    private void showNewZoneConfirmation(final ZoneChangeConfirmation zoneChangeConfirmation) {
        if (zoneChangeConfirmation == null) {
            return;
        }

        final ZoneChangeConfirmationRequest request = zoneChangeConfirmation.getRequest();
        final Zone prevZone = request.getPrev_zone();
        final Zone newZone = request.getNew_zone();
        if (prevZone == null || newZone == null) {
            return;
        }

        final BuildingData buildingData = mViewModel.getSelectedLocationBuildingData();
        final BuildingInfo buildingInfo = buildingData != null ? buildingData.getBuildingInfo() : null;
        FloorInfo newFloor = buildingInfo != null ? buildingInfo.getFloorInfo(newZone.getFloorId()) : null;
        String newFloorLongName = newFloor != null ? newFloor.getLongName() : "";

        final FloorInfo prevFloor = buildingInfo != null ? buildingInfo.getFloorInfo(prevZone.getFloorId()) : null;
        if (prevFloor == null || newFloor == null) {
            return;
        }
        // Direction comes from floor numbers, e.g. 2 to 3 is up, 3 to 1 is down, and equal numbers
        // leave it empty.
        String floorDirection = "";
        if (newFloor.getFloorNumber() > prevFloor.getFloorNumber()) {
            floorDirection = getString(R.string.up);
        } else if (newFloor.getFloorNumber() < prevFloor.getFloorNumber()) {
            floorDirection = getString(R.string.down);
        }

        if (newFloorLongName == null || newFloorLongName.isEmpty()) {
            return;
        }

        final TimerConfirmationFragment dialogFragment =
                TimerConfirmationFragment.newInstance(getString(R.string.change_floor_question, floorDirection, newFloorLongName),
                        getString(R.string.yes),
                        getString(R.string.no));
        // Yes confirms the new zone, a timeout reports the new zone as elapsed, and No reports the
        // previous zone as elapsed; each path sends one response through the confirmation.
        dialogFragment.setListener(new TimerConfirmationFragment.Listener() {
            @Override
            public void onResponsePositive() {
                final ZoneChangeConfirmationResponse zoneChangeResponse = new ZoneChangeConfirmationResponse();
                zoneChangeResponse.setConfirmed_zone(newZone);
                zoneChangeConfirmation.sendResponse(zoneChangeResponse);
            }

            @Override
            public void onResponseTimeoutPositive() {
                final ZoneChangeConfirmationResponse zoneChangeResponse = new ZoneChangeConfirmationResponse();
                zoneChangeResponse.setTimer_elapsed_zone(newZone);
                zoneChangeConfirmation.sendResponse(zoneChangeResponse);
            }

            @Override
            public void onResponseNegative() {
                final ZoneChangeConfirmationResponse zoneChangeResponse = new ZoneChangeConfirmationResponse();
                zoneChangeResponse.setTimer_elapsed_zone(prevZone);
                zoneChangeConfirmation.sendResponse(zoneChangeResponse);
            }
        });

        dialogFragment.show(getChildFragmentManager(), TimerConfirmationFragment.TAG);
    }

    /**
     * Kept in a field so onDestroyView can remove the same instance; notifications are forwarded
     * only while the view model exists.
     */
    private final OnMapNotifiedListener onMapNotifiedListener = (calvitiaMapNotificationType, notificationDataSet) -> {
        if (mViewModel != null) {
            mViewModel.processCalvitiaMapNotification(calvitiaMapNotificationType, notificationDataSet);
        }
    };

    /**
     * Opens the floor chooser only when none is showing, with floors from the selected building;
     * nothing opens without one. A pick updates assisted positioning first and then switches the
     * map floor.
     */
    private void showChooseFloorDialog() {
        if (floorChooserDialog == null
                || floorChooserDialog.getDialog() == null
                || !floorChooserDialog.getDialog().isShowing()) {
            Map<Integer, FloorInfo> floorInfos = null;
            SelectedLocation selectedLocation = mapApi.mapView().data().getSelectedLocation();
            final BuildingData buildingData = selectedLocation != null ? selectedLocation.getBuildingData() : null;
            final BuildingInfo buildingInfo = buildingData != null ? buildingData.getBuildingInfo() : null;
            if (buildingInfo != null) {
                floorInfos = buildingInfo.getFloorInfos();
            }
            if (floorInfos != null) {
                floorChooserDialog =
                        FloorChooserDialog.newInstance(floorInfos, selectedFloorInfo -> {
                            processAssistPosFloorChange(selectedFloorInfo);
                            mapApi.mapView().data().switchFloor(selectedFloorInfo.getBuildingId(), selectedFloorInfo.getFloorId());
                        });
                floorChooserDialog.show(getChildFragmentManager(), FloorChooserDialog.TAG);

            }
        }
    }

    /**
     * Returns false when the caller should fall back to picking a place manually: a null list, no
     * distances, or no locations. Also returns true when a chooser is already showing,
     * without replacing it.
     */
    private boolean processSelectNearbyEntityListEvent(@Nullable final SelectNearbyEntityList selectNearbyEntityList) {
        if (selectNearbyEntityList == null) {
            return false;
        }
        final EntityZoneDistanceVector entityZoneDistances = selectNearbyEntityList.getEntityZoneDistances();
        if (entityZoneDistances == null || entityZoneDistances.isEmpty()) {
            return false;
        }

        // Wraps each element of the native vector in a core EntityZoneDistance before the chooser
        // rows are built.
        final List<EntityZoneDistance> coreEntityZoneDistances = entityZoneDistances.stream()
                .map(EntityZoneDistance::new)
                .collect(Collectors.toList());

        final List<LocationChooserModel> locations = LocationChooserDialog.from(coreEntityZoneDistances, coreApi);
        // No locations return false, and the caller then opens the manual picker.
        if (locations == null || locations.isEmpty()) {
            return false;
        }

        // A chooser already in the child manager is left as it is; true is still returned, so the
        // caller does not open the manual picker.
        final LocationChooserDialog locationChooserDialog =
                (LocationChooserDialog) getChildFragmentManager()
                        .findFragmentByTag(LocationChooserDialog.TAG);
        if (locationChooserDialog == null) {
            final LocationChooserDialog dialog =
                    LocationChooserDialog.newInstance(coreApi, null, new LocationChooserDialog.EventListener() {
                        @Override
                        public void onLocationSelected(@NonNull EntityZone entityZone) {
                            ((CalvitiaCoreApi) coreApi).assistedPositioning()
                                    .setAssistPosSelectedNearbyEntity(entityZone);
                        }

                        @Override
                        public void onSelectLocationManually() {
                            processPickAPlaceOnMap();
                        }
                    });
            dialog.setLocations(locations);
            dialog.show(getChildFragmentManager(), LocationChooserDialog.TAG);
        }

        return true;
    }

    /**
     * A null status is ignored; any other status calls emptyClick on the floor selector when one
     * exists.
     */
    private void handleMapStatusChanges(final MapStatus mapStatus) {

        if (mapStatus == null) {
            return;
        }

        @NonNull final String statusFlag = mapStatus.name();
        if (floorSelectorManager != null) {
            floorSelectorManager.emptyClick();
        }
    }

    /**
     * Puts the property info fragment in place and sets the starting layout of the map controls
     * and sheets.
     */
    private void setupInitialViews() {
        final boolean positioningPermissionEnabled = SdkPermissionsWrapper.getInstance(context).isPositioning();
        if (!positioningPermissionEnabled) {
            final boolean enabled = SdkPermissionsWrapper.getInstance(context).isRouting();
        }

        final boolean showPropertyList = !UiParams.showPropertyListOnMapLaunch;
        final boolean hasSelectedLocation = mapApi.mapView().data().getSelectedLocation().isPropertySelected();

        // The info fragment's action opens the itinerary through the view model.
        propertyInfoFragment = PropertyInfoFragment.newInstance(() -> {
            mViewModel.showItinerary();
        });

        getChildFragmentManager().beginTransaction()
                .replace(R.id.propertyInfoContainer, propertyInfoFragment, PropertyInfoFragment.TAG)
                .commit();

        // With the launch flag off or a property already selected, routes are cleared, both sheets
        // hidden and the map controls shown; otherwise the property list opens after 500 ms when
        // property list selection is enabled.
        if (showPropertyList || hasSelectedLocation) {
            hideProgressBar();
            clearRoutes();
            setBottomSheetBehaviorState(defaultBottomSheetBehavior, BottomSheetBehavior.STATE_HIDDEN);
            setBottomSheetBehaviorState(entityDetailBottomSheetBehavior, BottomSheetBehavior.STATE_HIDDEN);
            if (UiParams.enableTagUI.get()) {
                mBinding.mapTags.setVisibility(View.VISIBLE);
            }
            if (UiParams.enablePropertyListSelection.get()) {
                mBinding.ibGotoPropertyList.setVisibility(View.VISIBLE);
            }
            mBinding.layoutFloorChanger.floorSelectorParent.setVisibility(View.VISIBLE);
            mBinding.ibMapOptions.setVisibility(View.VISIBLE);
            mBinding.speechChkBox.setVisibility(View.GONE);

        } else if (UiParams.enablePropertyListSelection.get()) {
            new Handler().postDelayed(() -> showPropertyList(true), 500);
        }
        final SelectedLocation selectedLocation = mapApi.mapView().data().getSelectedLocation();
        if (selectedLocation != null) {
            String propertyName = getPropertyName(selectedLocation.getPropertyId());
            String buildingName = getBuildingName(selectedLocation.getBuildingId());
            // Sent once the transaction above has given the property info fragment its view.
            final PropertyInfoFragment shownPropertyInfoFragment = propertyInfoFragment;
            getChildFragmentManager().beginTransaction()
                    .runOnCommit(() -> shownPropertyInfoFragment.updateWithBuildingInfo(propertyName, buildingName))
                    .commit();
        }
    }

    /**
     * Shows the route preview over the whole map. Sheet states are captured before anything
     * changes and restored when the preview is destroyed, together with the control visibilities
     * saved when it is created, and the routes are cleared then too.
     */
    public void showRoutePreviewFragment(@NonNull final RoutingResponse route) {
        hideProgressBar();
        final int defaultSheetState = defaultBottomSheetBehavior.getState();
        final int entitySheetState = entityDetailBottomSheetBehavior.getState();
        final RoutePreviewFragment fragment = RoutePreviewFragment.newInstance(route, new RoutePreviewFragment.Listener() {
            private int speechChkBoxVisibility;
            private int mapTagsVisibility;
            private int ibMapOptionsVisibility;
            private int assistedPositioningVisibility;

            @Override
            public void onRoutePreviewCreated() {
                speechChkBoxVisibility = mBinding.speechChkBox.getVisibility();
                mBinding.speechChkBox.setVisibility(View.GONE);
                mapTagsVisibility = mBinding.mapTags.getVisibility();
                mBinding.mapTags.setVisibility(View.GONE);
                ibMapOptionsVisibility = mBinding.ibMapOptions.getVisibility();
                mBinding.ibMapOptions.setVisibility(View.GONE);
                assistedPositioningVisibility = mBinding.assistedPositioningBtn.getVisibility();
                mBinding.assistedPositioningBtn.setVisibility(View.GONE);
                setBottomSheetBehaviorState(defaultBottomSheetBehavior, BottomSheetBehavior.STATE_HIDDEN);
                setBottomSheetBehaviorState(entityDetailBottomSheetBehavior, BottomSheetBehavior.STATE_HIDDEN);
            }

            @Override
            public void onRoutePreviewDestroyed() {
                mBinding.speechChkBox.setVisibility(speechChkBoxVisibility);
                mBinding.mapTags.setVisibility(mapTagsVisibility);
                mBinding.ibMapOptions.setVisibility(ibMapOptionsVisibility);
                mBinding.assistedPositioningBtn.setVisibility(assistedPositioningVisibility);
                setBottomSheetBehaviorState(defaultBottomSheetBehavior, defaultSheetState);
                setBottomSheetBehaviorState(entityDetailBottomSheetBehavior, entitySheetState);
                clearRoutes();
            }
        });
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fullScreenOverlayContainer,
                        fragment, RoutePreviewFragment.TAG)
                .show(fragment)
                .addToBackStack(RoutePreviewFragment.TAG)
                .commit();
        // Disabled so back pops the preview entry from the child back stack instead of driving the
        // sheets.
        onBackPressedCallback.setEnabled(false);

        mBinding.speechChkBox.setVisibility(View.GONE);
        mBinding.layoutFloorChanger.floorSelectorParent.setVisibility(View.VISIBLE);
        if (floorSelectorManager != null) {
            // The floor selector stays usable during the preview.
            floorSelectorManager.showChangerButtonsByParent(floorSelectorManager.getCurrentFloor());
        }

        // Restoration returns the sheet to the state captured at the top, not to this collapsed
        // state.
        setBottomSheetBehaviorState(defaultBottomSheetBehavior,
                BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void showOverlaySearchFragment(final boolean startEntityFlag,
                                          final int itineraryIndex) {
        // Search opens in the parent fragment manager, so it is not on this fragment's child back
        // stack.
        final SearchDialogFragment dialogSearchFragment = SearchDialogFragment.newInstance(selectedPropertyId, startEntityFlag, itineraryIndex);
        dialogSearchFragment.show(getParentFragmentManager(), SearchDialogFragment.TAG);
    }

    private void showMapOverlayDetailBottomSheet(final MapOverlayItem mapOverlayItem) {

        // The overlay detail drops a pin at the item while resumed and clears the pin when
        // stopped.
        final MapOverlayDetailFragment fragment =
                MapOverlayDetailFragment.newInstance(mapOverlayItem, new MapOverlayDetailFragment.Listener() {

                    @Override
                    public void onResume() {
                        final MercatorZone mercatorZone = new MercatorZone.Builder()
                                .setMercator(mapOverlayItem.getPosition())
                                .setZone(new Zone(mapOverlayItem.getPropertyId(), mapOverlayItem.getBuildingId(), mapOverlayItem.getFloorId())).build();
                        mapApi.mapView().customPlot().setMapPin(mercatorZone);
                        //Zoom level can be set depending on DynamicOverlaySettings
                        final MapOverlayResponseItem mapOverlayResponseItem = mapOverlayItem.getMapOverlayResponseItem();
                        if (mapOverlayResponseItem != null) {
                            UpdateMapViewEvent viewEvent = null;
                            DynamicOverlaySettings dynamicOverlaySettings = mapOverlayResponseItem.dynamicOverlaySettings;
                            // Zoom comes from the overlay's zoom levels: the end with the higher
                            // fill opacity wins, e.g. first {value 16, opacity 0.8} and last
                            // {value 19, opacity 0.3} give 16, while equal opacities give the last
                            // value. Without zoom levels the camera is left alone.
                            if (dynamicOverlaySettings.zoomLevels != null && !dynamicOverlaySettings.zoomLevels.isEmpty()) {
                                DynamicOverlaySettings.Zoom firstZoom = dynamicOverlaySettings.zoomLevels.get(0);
                                DynamicOverlaySettings.Zoom lastZoom =
                                        dynamicOverlaySettings.zoomLevels.get(dynamicOverlaySettings.zoomLevels.size() - 1);
                                if (firstZoom != null && lastZoom != null) {
                                    final float zoomLevel = firstZoom.fillOpacity > lastZoom.fillOpacity ?
                                            firstZoom.value
                                            : lastZoom.value;
                                    viewEvent = new UpdateMapViewEvent((short) 1, zoomLevel);
                                } else if (firstZoom != null && firstZoom.fillOpacity > 0) {
                                    viewEvent = new UpdateMapViewEvent((short) 1, firstZoom.value);
                                } else if (lastZoom != null && lastZoom.fillOpacity > 0) {
                                    viewEvent = new UpdateMapViewEvent((short) 1, lastZoom.value);
                                }
                            }
                            if (viewEvent != null) {
                                ArrayList<UpdateMapViewEvent> eventList = new ArrayList<>();
                                eventList.add(viewEvent);
                                final UpdateMapEvent mOverlayZoomLevelEvent = new UpdateMapEvent();
                                mOverlayZoomLevelEvent.setUpdateMapViewEvents(eventList);
                                mapUiApi.getMapApi().mapView().camera().onUpdateMapEvent(mOverlayZoomLevelEvent);
                            }
                        }
                    }

                    @Override
                    public void onStop() {
                        mapApi.mapView().customPlot().setMapPin(null);
                    }
                });
        showFragmentInBottomSheet(fragment, MapOverlayDetailFragment.TAG, true);
    }

    private void showTagDetailBottomSheet(final Tag tag) {

        // Tag pins are drawn while the detail exists and removed when it goes, unless show-on-map
        // mode is on, which keeps them.
        final TagDetailFragment fragment =
                TagDetailFragment.newInstance(tag, new TagDetailFragment.Listener() {

                    @Override
                    public void onTagDetailFragmentCreated() {
                        showTagPinOnMap();
                    }

                    @Override
                    public void onTagDetailFragmentDestroyed() {
                        Boolean showTagOptionMode = mViewModel.getShowTagOptionLiveData().getValue();
                        // removeAllTagMarkers using flag for displaying/removing Tags via 'Show on Map' option
                        if (showTagOptionMode == null || !showTagOptionMode) {
                            removeAllTagMarkers();
                        }
                    }

                    @Override
                    public void editTag(Tag tag) {
                        if (tag != null) {
                            mViewModel.showEditTag(tag);
                        }
                    }

                    @Override
                    public void deleteTag(Tag tag) {
                        mViewModel.deleteTag(tag);
                    }
                });
        showFragmentInBottomSheet(fragment, TagDetailFragment.TAG, true);
    }

    /**
     * Replaces the default sheet's content. A resumed fragment with the same tag is popped
     * inclusively first, so one entry per tag stays on the back stack. Back is left to the
     * fragment back stack, the entity sheet is hidden, and the default sheet is collapsed, then
     * expanded 280 ms later unless already expanded.
     */
    private void showFragmentInBottomSheet(final Fragment fragment,
                                           final String fragmentTag,
                                           final boolean addToBackStack) {
        onBackPressedCallback.setEnabled(false);

        setBottomSheetBehaviorState(entityDetailBottomSheetBehavior, BottomSheetBehavior.STATE_HIDDEN);
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment showingFragment = this.getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (showingFragment != null && showingFragment.isResumed()) {
            this.getChildFragmentManager().popBackStackImmediate(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragmentTag);
        }
        fragmentTransaction.replace(R.id.map_bottom_sheet_container, fragment, fragmentTag);
        fragmentTransaction.commit();
        setBottomSheetBehaviorState(defaultBottomSheetBehavior, BottomSheetBehavior.STATE_COLLAPSED);

        if (!isBottomSheetVisible()) {
            bottomSheetDelayedChangeOfState();
        }
    }

    /**
     * Hides the default sheet and shows the entity detail; an existing detail fragment is detached
     * and reattached so its view is rebuilt, while a new one gets a back stack entry that the back
     * handler pops later.
     */
    protected void showEntitySelectedBottomSheet(final Entity entity) {
        setBottomSheetBehaviorState(defaultBottomSheetBehavior, BottomSheetBehavior.STATE_HIDDEN);
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment chosenFragment = getChildFragmentManager().findFragmentById(R.id.selectedEntityFragmentContainer);

        if (chosenFragment instanceof EntityDetailFragment) {
            // Reset the existing detail fragment by detaching and re-attaching it
            fragmentTransaction.detach(chosenFragment).attach(chosenFragment);
        } else {
            fragmentTransaction.addToBackStack(EntityDetailFragment.TAG);
            fragmentTransaction.replace(R.id.selectedEntityFragmentContainer, EntityDetailFragment.newInstance(), EntityDetailFragment.TAG);
        }
        fragmentTransaction.commit();

        collapseEntityDetailView();

        // Enabled so the back handler first collapses, then hides this sheet.
        onBackPressedCallback.setEnabled(true);
    }

    protected void expandEntitySelectionBottomSheet() {
        // Expands only when not already expanded, then enables the back handler so back collapses
        // it again.
        if (entityDetailBottomSheetBehavior != null
                && entityDetailBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            setBottomSheetBehaviorState(entityDetailBottomSheetBehavior, BottomSheetBehavior.STATE_EXPANDED);
            onBackPressedCallback.setEnabled(true);
        }
    }

    @Override
    public void showCenterMercatorPin(final boolean show) {
        // Center pin overlay used while choosing a position; false removes it from the layout.
        if (show) {
            mBinding.chooseMercatorPin.setVisibility(View.VISIBLE);
        } else {
            mBinding.chooseMercatorPin.setVisibility(View.GONE);
        }
    }

    /**
     * Retry counter shared by showPropertyList and its pop runnable; reset to 0 after a successful
     * show.
     */
    int propertyListRetryCount = 0;
    /**
     * The tenth failure raises the count to 10 and posts no further retry, so at most 10 attempts
     * run.
     */
    final int maxPropertyListRetries = 10;

    /**
     * Opens the property list over the map with a back stack entry, and a selection in the list
     * pops it on the main looper. An IllegalStateException retries on the next main loop turn up
     * to the limit; other errors are reported and dropped.
     */
    private void showPropertyList(boolean centerOnUser) {
        try {
            final SimplePropertyListFragment propertyListFragment = new SimplePropertyListFragment();
            if (mViewModel != null) {
                propertyListFragment.setItineraryManager(mViewModel.getItineraryManager());
            }
            final Runnable popRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        getChildFragmentManager().popBackStackImmediate(SimplePropertyListFragment.TAG,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    } catch (IllegalStateException ise) {
                        ErrorHelper.getError(ise);
                        propertyListRetryCount++;
                        if (propertyListRetryCount < maxPropertyListRetries) {
                            new Handler(Looper.getMainLooper())
                                    .post(this);
                        }
                    } catch (Exception e) {
                        ErrorHelper.getError(e);
                    }
                }
            };

            propertyListFragment.setMapDataSelectionListener(
                    () -> new Handler(Looper.getMainLooper()).post(popRunnable));

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fullScreenOverlayContainer,
                            propertyListFragment)
                    .addToBackStack(SimplePropertyListFragment.TAG)
                    .commit();

            // When asked to center on the user and no user zone is known yet, a position listener
            // waits for a position with property id above 0, selects and draws that property, then
            // pops the list and unregisters. Positions seen before plotting succeeds leave the
            // listener registered.
            if (centerOnUser) {
                if (coreApi.locationManager().getCurrentUserZone() == null) {
                    final CoreApi.LocationManager.PositionChangeListener positionChangeListener = new CoreApi.LocationManager.PositionChangeListener() {
                        @Override
                        public void accept(final Position position) {
                            if (position.getPropertyId() > 0) {
                                new Handler(Looper.getMainLooper())
                                        .post(() -> selectPropertyAndPlot(position, popRunnable, this));
                            }
                        }

                        private void selectPropertyAndPlot(final Position position,
                                                           final Runnable popRunnable,
                                                           final CoreApi.LocationManager.PositionChangeListener positionChangeListener) {
                            mapApi.mapView().data().selectPropertyAndDrawIfNeeded(position.getPropertyId(), new MapApi.DefaultSelectPropertyListener() {
                                @Override
                                public void onPlotted(boolean plotted, int propertyId) {
                                    super.onPlotted(plotted, propertyId);
                                    if (plotted) {
                                        new Handler(Looper.getMainLooper()).post(popRunnable);
                                        coreApi.locationManager().removePositionChangeListener(positionChangeListener);
                                    }
                                }
                            });
                        }
                    };
                    coreApi.locationManager().addPositionChangeListener(positionChangeListener);
                }
            }
            // Reset only after the whole show succeeds, so a later call starts a fresh count.
            propertyListRetryCount = 0;
        } catch (IllegalStateException ise) {
            ErrorHelper.getError(ise);
            propertyListRetryCount++;
            if (propertyListRetryCount < maxPropertyListRetries) {
                new Handler(Looper.getMainLooper()).post(() -> showPropertyList(centerOnUser));
            }
        } catch (Exception e) {
            ErrorHelper.getError(e);
        }
    }

    private boolean isBottomSheetVisible() {
        // Only the expanded state counts as visible; collapsed does not.
        return defaultBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    private void bottomSheetDelayedChangeOfState() {
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> setBottomSheetBehaviorState(defaultBottomSheetBehavior, BottomSheetBehavior.STATE_EXPANDED),
                280);
    }

    /**
     * Works like the route preview, except the speech checkbox is shown during navigation and set
     * to gone afterwards rather than restored.
     */
    public void showNavigatingViews() {
        mBinding.speechChkBox.setVisibility(View.VISIBLE);
        final int defaultSheetState = defaultBottomSheetBehavior.getState();
        final int entitySheetState = entityDetailBottomSheetBehavior.getState();
        final NavigationModeFragment fragment = NavigationModeFragment.newInstance(new NavigationModeFragment.Listener() {
            private int mapTagsVisibility;
            private int ibMapOptionsVisibility;
            private int assistedPositioningVisibility;

            @Override
            public void onNavigationModeCreated() {
                mBinding.speechChkBox.setVisibility(View.VISIBLE);
                mapTagsVisibility = mBinding.mapTags.getVisibility();
                mBinding.mapTags.setVisibility(View.GONE);
                ibMapOptionsVisibility = mBinding.ibMapOptions.getVisibility();
                mBinding.ibMapOptions.setVisibility(View.GONE);
                assistedPositioningVisibility = mBinding.assistedPositioningBtn.getVisibility();
                mBinding.assistedPositioningBtn.setVisibility(View.GONE);
                setBottomSheetBehaviorState(defaultBottomSheetBehavior, BottomSheetBehavior.STATE_HIDDEN);
                setBottomSheetBehaviorState(entityDetailBottomSheetBehavior, BottomSheetBehavior.STATE_HIDDEN);
            }

            @Override
            public void onNavigationModeDestroyed() {
                mBinding.speechChkBox.setVisibility(View.GONE);
                mBinding.mapTags.setVisibility(mapTagsVisibility);
                mBinding.ibMapOptions.setVisibility(ibMapOptionsVisibility);
                mBinding.assistedPositioningBtn.setVisibility(assistedPositioningVisibility);
                setBottomSheetBehaviorState(defaultBottomSheetBehavior, defaultSheetState);
                setBottomSheetBehaviorState(entityDetailBottomSheetBehavior, entitySheetState);
            }
        });
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fullScreenOverlayContainer, fragment, NavigationModeFragment.TAG)
                .addToBackStack(NavigationModeFragment.TAG)
                .commit();
        onBackPressedCallback.setEnabled(false);
    }

    /**
     * Steps are added on top of the overlay container with slide animations instead of replacing
     * it, so the fragment beneath stays. The map status is then cleared and the steps request
     * reset in the view model.
     */
    private void showRoutingStepsFragment() {
        final StepsFragment fragment = StepsFragment.newInstance();
        setShowAlertsListListener(fragment);
        getChildFragmentManager().beginTransaction()
                .addToBackStack(StepsFragment.TAG)
                .setCustomAnimations(com.calvitia.ui.R.anim.enter_from_bottom, com.calvitia.ui.R.anim.exit_to_bottom,
                        com.calvitia.ui.R.anim.enter_from_bottom, com.calvitia.ui.R.anim.exit_to_bottom)
                .add(R.id.fullScreenOverlayContainer, fragment)
                .commit();
        mViewModel.mapStatusLiveData.postValue(null);
        mViewModel.resetShowViewStepsLiveData();
        onBackPressedCallback.setEnabled(false);
    }

    /**
     * Empty in this class; it is protected and called with each new StepsFragment, so a subclass
     * override receives that fragment.
     */
    protected void setShowAlertsListListener(final StepsFragment fragment) {

    }

    @Override
    public void onShowChooseMercatorThenLaunchFragment(final Class<? extends Fragment> fragmentClass) {
        // Picks a start position, then routes from it to the selected entity, else to the selected
        // tag; with neither, the start is put into the itinerary and itinerary navigation is
        // processed.
        showUserPositionChooser(new ChooseUserPositionFragment.Listener() {
            @Override
            public void onUserPositionSet(final MercatorZone mercatorZone) {
                // A null zone posts an error toast. The chooser is popped by showUserPositionChooser.
                if (mercatorZone == null) {
                    new Handler(Looper.getMainLooper()).post(this::showLocationError);
                    return;
                }
                final Tag startPointTag = new Tag("default",
                        getString(R.string.startLocation),
                        mercatorZone);
                startPointTag.setSetAsStartPoint(true);

                if (mViewModel != null) {
                    if (mViewModel.getSelectedEntity() != null) {
                        final List<ItineraryStop> stops = new ArrayList<>();
                        stops.add(ItineraryStop.createFromTag(startPointTag));
                        stops.add(ItineraryStop.createFromSearchEntity(mViewModel.getSelectedEntity().getSearchEntity()));
                        mViewModel.requestRouting(stops, null);

                    } else if (mViewModel.getSelectedTag() != null) {
                        final List<ItineraryStop> stops = new ArrayList<>();
                        stops.add(ItineraryStop.createFromTag(startPointTag));
                        stops.add(ItineraryStop.createFromTag(mViewModel.getSelectedTag()));
                        mViewModel.requestRouting(stops, null);
                    } else {
                        mViewModel.setStartTagToItinerary(startPointTag);
                        mViewModel.processItineraryNavigationRequest();
                    }
                }
            }

            @Override
            public void onCancel() {
            }

            private void showLocationError() {
                final String errorMessage = "An error occurred setting the location. Please try again.";
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showErrorDialogDueToBlockingAlerts(@NonNull final List<String> blockingAlertIds) {
        // Posted to the main looper and shown only while the view exists. The message is a plural
        // chosen by the number of blocking alerts, and a second button lists them when any are
        // given.
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    if (getView() != null) {
                        final String title = getString(R.string.err_routing_alert);
                        final String defaultMessage = getResources().getQuantityString(R.plurals.err_routing_dialog_alert_blocking_route_message, blockingAlertIds.size());
                        AlertDialog.Builder alert =
                                new AlertDialog.Builder(getContext()).
                                        setCancelable(true)
                                        .setTitle(title)
                                        .setMessage(defaultMessage)
                                        .setPositiveButton(R.string.close, (dialog, which) -> dialog.dismiss());
                        if (blockingAlertIds != null && !blockingAlertIds.isEmpty()) {
                            alert = alert.setNegativeButton(R.string.show_alerts, (dialog, which) -> {
                                showAlertsList(blockingAlertIds);
                            });
                        }
                        alert.show();
                    }
                });
    }

    @Override
    public void showAlertsList(@NonNull List<String> blockingAlertIds) {
    }

    @Override
    public void showMiscellaneousErrorDialog(@Nullable final String statusError) {
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    if (getView() != null) {
                        final String title = getString(R.string.err_routing_miscellaneous);
                        final String defaultMessage = getString(R.string.err_routing_dialog_miscellaneous_error_message);
                        // Uses the given status text when it is non-empty, otherwise the default
                        // message.
                        final String errorMessage = (statusError != null && !TextUtils.isEmpty(statusError))
                                ? statusError
                                : defaultMessage;

                        new AlertDialog.Builder(getContext()).setCancelable(true).setTitle(title).setMessage(errorMessage).setPositiveButton(R.string.close,
                                (dialog, which) -> dialog.dismiss()).show();
                    }
                });
    }

    private void showUserPositionChooser(final ChooseUserPositionFragment.Listener listener) {

        // Visibilities are snapshotted before hiding the controls and restored in both callbacks,
        // after the caller's listener has run; then the chooser is popped.
        final int speechChkBoxVisibility = mBinding.speechChkBox.getVisibility();
        final int ibMapOptionsVisibility = mBinding.ibMapOptions.getVisibility();
        final int mapTagsVisibility = mBinding.mapTags.getVisibility();
        final int assistedPositioningVisibility = mBinding.assistedPositioningBtn.getVisibility();
        final int searchVisibility = mBinding.btnSearch.getVisibility();
        final int alertsVisibility = mBinding.btnAlertsMapNew.getVisibility();

        mBinding.speechChkBox.setVisibility(View.GONE);
        mBinding.ibMapOptions.setVisibility(View.GONE);
        mBinding.mapTags.setVisibility(View.GONE);
        mBinding.assistedPositioningBtn.setVisibility(View.GONE);
        mBinding.btnSearch.setVisibility(View.GONE);
        mBinding.btnAlertsMapNew.setVisibility(View.GONE);

        // The chooser is created on the next main loop turn, after the controls are hidden, and
        // shown in the default sheet with a back stack entry.
        new Handler(Looper.getMainLooper()).post(() -> {
            final ChooseUserPositionFragment chooseUserPositionFragment = ChooseUserPositionFragment.newInstance(true);
            chooseUserPositionFragment.setCallback(new MapFragmentUserPositionListener(this, listener,
                    speechChkBoxVisibility, ibMapOptionsVisibility, mapTagsVisibility,
                    assistedPositioningVisibility, searchVisibility, alertsVisibility));
            showFragmentInBottomSheet(chooseUserPositionFragment, ChooseUserPositionFragment.TAG, true);
        });
    }

    /**
     * Clears the drawn routes of the selected property and of each of its buildings.
     */
    private synchronized void clearRoutes() {
        // The selected location must be non-null here; property routes are cleared first, then
        // those of each building in the property's native map.
        SelectedLocation selectedLocation = mapUiApi.getMapApi().data().getSelectedLocation();
        mapUiApi.getMapApi().wayfinding().clearPropertyRoutes(selectedLocation.getPropertyId());
        PropertyInfo propertyInfo = selectedLocation.getPropertyInfo();
        if (propertyInfo != null) {
            BuildingInfoMapIterator buildingInfoMapIterator = propertyInfo.getBuildingInfoMap().getIterator();
            // The native iterator is advanced with next() before getValue() reads the entry, and a
            // null value is skipped.
            while (buildingInfoMapIterator != null && buildingInfoMapIterator.hasNext()) {
                buildingInfoMapIterator.next();
                CppBuildingInfo buildingInfo = buildingInfoMapIterator.getValue();
                if (buildingInfo != null) {
                    mapUiApi.getMapApi().wayfinding().clearBuildingRoutes(buildingInfo.getBuildingId());
                }
            }
        }
    }

    public void doTestForTags() {
    }

    private void showProgressBar() {
        // Brought to front so it draws above sheets and overlays added later.
        mBinding.progressBar.bringToFront();
        mBinding.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        mBinding.progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the tag status subtitle and hides it again after a delay that is timed on a
     * background handler thread.
     */
    private void tagStatusToastMessageHandler() {
        // The activity is captured now so the delayed hide can run on its UI thread without
        // calling getActivity later.
        final Activity threadActivity = getActivity();
        if (threadActivity == null) {
            return;
        }

        final Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        final Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        // Quit a still running previous handler thread before starting a new one
        if (tagStatusHandlerThread != null && tagStatusHandlerThread.getState() != Thread.State.TERMINATED) {
            tagStatusHandlerThread.quit();
        }
        tagStatusHandlerThread = new HandlerThread("tag_status_toast_message");
        tagStatusHandlerThread.start();

        mBinding.tagSubtitle.setVisibility(View.VISIBLE);
        // The text reflects whether the tag UI is enabled.
        if (UiParams.enableTagUI.get()) {
            mBinding.tagSubtitle.setText(getString(R.string.tag_status_enabled).toUpperCase());
        } else {
            mBinding.tagSubtitle.setText(getString(R.string.tag_status_disabled).toUpperCase());
        }
        mBinding.tagSubtitle.setAnimation(fadeInAnim);

        // After 3000 ms on the background thread, the hide moves back to the UI thread, since
        // views may only be changed there.
        new Handler(tagStatusHandlerThread.getLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                threadActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mBinding.tagSubtitle.setAnimation(fadeOutAnim);
                        mBinding.tagSubtitle.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }, 3000);
    }

    @Override
    public void navigateClosestLocationClicked(@NonNull final MultiLocationsSearchableDialogFragment dialogFragment,
                                               @NonNull final String entityType,
                                               @NonNull final EntityZone entityZone) {
        // Closes the dialog, then fetches the entity; in the callback the nearest-entity status is
        // set, a map_search analytics event is sent with the search text and type, and the
        // multi-location state is reset.
        dialogFragment.dismiss();
        coreApi.propertyManager().getEntity(entityZone, entity -> {
            mViewModel.updateMapStatusEntityNearest(entity);

            final AnalyticsBundleContent bundleContent = new AnalyticsBundleContent();
            CalvitiaAnalyticsApi.getInstance()
                    .addSearchEvent(
                            "map_search",
                            mViewModel.getmSearchQueryText(),
                            entityType,
                            bundleContent
                    );
            mViewModel.resetMultiLocationLiveData();
        });
    }

    @Override
    public void onViewClicked(@NonNull final EntityZone entityZone, @NonNull final SearchEntity entity) {
        // Looks the entity up in the selected property's data or in the cached building data, by
        // its map data type. The status is updated even with a null entity, but the multi-location
        // state is reset only when one is found.
        final PropertyData propertyData = mapUiApi.getMapApi().data().getSelectedLocation().getPropertyData();
        final BuildingData buildingData = coreApi.buildingManager().getCachedBuildingData(entity.getBuildingId());
        Entity coreEntity = null;
        if (entity.getMapDataType() == Common.MapDataType.PROPERTY) {
            if (propertyData != null) {
                coreEntity = propertyData.getEntity(entityZone.getEntityId());
            }
        } else if (entity.getMapDataType() == Common.MapDataType.BUILDING) {
            if (buildingData != null) {
                coreEntity = buildingData.getEntity(entityZone.getEntityId());
            }
        } else {
            Logger.wtf("onViewClicked: ERROR: no data type for search entity");
        }

        this.mViewModel.updateMapStatusEntitySpecific(coreEntity);
        if (coreEntity == null) {
            return;
        }
        this.mViewModel.resetMultiLocationLiveData();
    }

    public void addCustomMapWidget(@NonNull CustomMapWidget mapWidget) {
        // Widgets are added to the main layout and later found by their view tag.
        mBinding.mapMainLayout.addView(mapWidget.getViewGroup());
    }

    public void addView(@NonNull View mapWidget) {
        mBinding.mapMainLayout.addView(mapWidget);
    }

    public void showCustomMapWidget(@NonNull String tag) {
        // Only the first child whose tag equals the given string changes; each child tag must be a
        // String or null, or the cast throws.
        int childCount = mBinding.mapMainLayout.getChildCount();

        for (int index = 0; index < childCount; index++) {
            String mapWidgetTag = (String) mBinding.mapMainLayout.getChildAt(index).getTag();
            if (mapWidgetTag != null && mapWidgetTag.equals(tag)) {
                mBinding.mapMainLayout.getChildAt(index).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    public void hideCustomMapWidget(String tag) {
        // Same first-match rule and String tag requirement as showCustomMapWidget.
        int childCount = mBinding.mapMainLayout.getChildCount();

        for (int index = 0; index < childCount; index++) {
            String mapWidgetTag = (String) mBinding.mapMainLayout.getChildAt(index).getTag();
            if (mapWidgetTag != null && mapWidgetTag.equals(tag)) {
                mBinding.mapMainLayout.getChildAt(index).setVisibility(View.GONE);
                break;
            }
        }
    }

    public void removeCustomMapWidget(@NonNull String tag) {
        // Removes the first matching child and redraws the layout.
        int childCount = mBinding.mapMainLayout.getChildCount();

        for (int index = 0; index < childCount; index++) {
            View mapWidget = mBinding.mapMainLayout.getChildAt(index);
            String mapWidgetTag = (String) mapWidget.getTag();
            if (mapWidgetTag != null && mapWidgetTag.equals(tag)) {
                mBinding.mapMainLayout.removeView(mapWidget);
                mBinding.mapMainLayout.invalidate();
                break;
            }
        }
    }

    public void setCustomTag(@NonNull Tag tag) {
        // Posted to the main looper; the tag is wrapped in a SearchResult and handled like a
        // picked search result.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mViewModel != null) {
                mViewModel.onMapSearchResultSelected(new SearchResult(coreApi, tag));
            }
        });
    }

    public void selectEntity(int propertyId, int buildingId, int floorId, int entityId) {
        // Ignored while the view model is null; otherwise selects the zone built from the four
        // ids.
        if (mViewModel != null) {
            EntityZone entityZone = new EntityZone(propertyId, buildingId, floorId, entityId);
            mViewModel.selectEntity(entityZone);
        }
    }

    @Override
    public void expandEntityDetailView() {
        expandEntitySelectionBottomSheet();
    }

    @Override
    public void collapseEntityDetailView() {
        if (entityDetailBottomSheetBehavior != null) {
            setBottomSheetBehaviorState(entityDetailBottomSheetBehavior, BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void setCollapsedEntityDetailViewHeight(int heightInPX) {
        // The value goes through UnitsConverter.dpToPx before becoming the collapsed peek height;
        // nothing happens without a sheet or a context.
        if (entityDetailBottomSheetBehavior != null && getContext() != null) {
            int minHeight = UnitsConverter.dpToPx(heightInPX, getContext());
            entityDetailBottomSheetBehavior.setPeekHeight(minHeight);
        }
    }

    @Override
    public void setBottomSheetDraggable(boolean isDraggable) {
        // Changes only the entity sheet; the default sheet stays non-draggable.
        entityDetailBottomSheetBehavior.setDraggable(isDraggable);
    }

    /**
     * Passes the custom tag display option on to the view model.
     */
    public void showAllCustomTagsOnMap(final boolean showAllProperties) {
        mViewModel.showAllCustomTagsOnMap(showAllProperties);
    }

    /**
     * Lets the user pick a position on the map; the callback receives the chosen zone, or null if cancelled.
     */
    public void chooseMercatorZone(@Nullable Consumer<MercatorZone> callback) {
        showUserPositionChooser(new ChooseUserPositionFragment.Listener() {
            @Override
            public void onUserPositionSet(@NonNull MercatorZone mercatorZone) {
                if (callback != null) {
                    callback.accept(mercatorZone);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.accept(null);
                }
            }
        });
    }

    /**
     * Creates a custom {@link Tag} for a {@link TagInfo} in a {@link MercatorZone}.
     */
    public void createCustomTag(@NonNull TagInfo tagInfo, @NonNull MercatorZone mercatorZone, @Nullable Consumer<Tag> callback) {
        mViewModel.createCustomTag(tagInfo, mercatorZone, callback);
    }

    /**
     * Updates a custom {@link Tag} from a {@link TagInfo}.
     */
    public void updateCustomTag(@NonNull TagInfo tagInfo, @Nullable Consumer<Tag> callback) {
        mViewModel.updateCustomTag(tagInfo, callback);
    }

    /**
     * @param tagId id of the {@link Tag} to delete
     */
    public void deleteCustomTag(int tagId, @Nullable Consumer<Tag> callback) {
        mViewModel.deleteCustomTag(tagId, callback);
    }

    /**
     * @param tagIds list of tags used for bulk deletion
     */
    public void deleteCustomTags(@NonNull final ArrayList<Integer> tagIds, @Nullable Consumer<Boolean> callback) {
        mViewModel.deleteCustomTags(tagIds, callback);
    }

    /**
     * Requests all custom tags through the view model.
     */
    public void requestAllCustomsTags(@Nullable Consumer<List<Tag>> callback) {
        mViewModel.requestAllCustomsTags(callback);
    }

    /**
     * Shows the permanent-unavailability dialog at most once per process and the temporary one
     * once per unreliable spell. Missing sensors or an always-disabled status show the permanent
     * dialog once; unreliable data shows the temporary one until a kNoError status re-arms it,
     * e.g. unreliable, unreliable, no error, unreliable shows it twice.
     */
    protected void showDialogueIfBlueDotIsUnavailable(@NonNull final Activity activity,
                                                            @NonNull ValidBlueDotErrorType status) {
        final boolean isControlsMissingError = status == ValidBlueDotErrorType.kMissingInertialSensors || status == ValidBlueDotErrorType.kMissingBarometer || status == ValidBlueDotErrorType.kAlwaysDisable;
        final boolean showDialog = isControlsMissingError && !alreadyShownBlueDotNavUnAvailablePermanentlyDialog;
        if (showDialog) {
            showDialogueIfBlueDotIsUnavailablePermanently(activity, status);
            alreadyShownBlueDotNavUnAvailablePermanentlyDialog = true;
        } else {
            final boolean unReliableDataError = status == ValidBlueDotErrorType.kUnreliableData;
            final boolean showTemporaryDialog = unReliableDataError && !alreadyShownBlueDotNavUnAvailableTemporaryDialog;
            if (showTemporaryDialog) {
                showDialogueIfBlueDotIsUnavailableTemporarily(activity, status);
                alreadyShownBlueDotNavUnAvailableTemporaryDialog = true;
            } else {
                final boolean resetTemporaryDialogStatus = status == ValidBlueDotErrorType.kNoError;
                if (resetTemporaryDialogStatus) {
                    alreadyShownBlueDotNavUnAvailableTemporaryDialog = false;
                }
            }
        }
    }

    /**
     * Static, so the flags are shared by every MapFragment in the process and persist when the
     * screen is recreated.
     */
    private static boolean alreadyShownBlueDotNavUnAvailablePermanentlyDialog = false;
    private static boolean alreadyShownBlueDotNavUnAvailableTemporaryDialog = false;

    private void showDialogueIfBlueDotIsUnavailablePermanently(@NonNull final Activity activity,
                                                                 @NonNull ValidBlueDotErrorType status) {
        final String reason;
        // Sensor statuses get the missing-sensor text; kAlwaysDisable and any other status get the
        // SDK settings text.
        switch (status) {
            case kMissingInertialSensors:
            case kMissingBarometer:
                reason = context.getString(com.calvitia.map.R.string.msg_full_blue_dot_unavailable_missing_sensors);
                break;
            case kAlwaysDisable:
            default:
                reason = context.getString(com.calvitia.map.R.string.msg_full_blue_dot_unavailable_sdk_settings);
                break;
        }
        final String title = context.getString(com.calvitia.map.R.string.acknowledge);
        // CalvitiaDialog is given the Activity, while the texts come from the stored application
        // context.
        CalvitiaDialog.show(activity, reason, title, "", false, new DialogListener() {
            @Override
            public void OnPositiveClick(@NonNull Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void OnNegativeClick(@NonNull Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    private void showDialogueIfBlueDotIsUnavailableTemporarily(@NonNull final Activity activity,
                                                               @NonNull ValidBlueDotErrorType status) {
        // Same dialog shape as the permanent one, with the unreliable-data text; either button
        // only dismisses.
        final String reason = context.getString(com.calvitia.map.R.string.msg_full_blue_dot_unavailable_unreliable_data);
        final String title = context.getString(com.calvitia.map.R.string.acknowledge);
        CalvitiaDialog.show(activity, reason, title, "", false, new DialogListener() {
            @Override
            public void OnPositiveClick(@NonNull Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void OnNegativeClick(@NonNull Dialog dialog) {
                dialog.dismiss();
            }
        });
    }
}
