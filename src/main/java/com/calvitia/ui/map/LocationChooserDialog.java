/*
 * Shows a searchable list of named locations and reports the one picked to an EventListener.
 * Callers first turn nearby zone distances or search entities into LocationChooserModel lists with
 * the static from methods. They then create the dialog with newInstance, call setLocations and
 * show it. The adapter built in onCreateView filters the list as the search text changes and calls
 * back onLocationSelected. That method dismisses the dialog, loads the building data and notifies
 * the listener on the main thread, while the manual button forwards to the listener and dismisses.
 */
package com.calvitia.ui.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SearchView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;
import com.calvitia.positioning.BuildingSearchEntities;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.EntityZoneDistance;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.LocationChooserDialogBinding;
import com.calvitia.ui.map.adapters.LocationChooserAdapter;
import com.calvitia.ui.models.internal.LocationChooserModel;
import com.calvitia.ui.utils.helpers.AndroidHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationChooserDialog extends DialogFragment implements LocationChooserAdapter.EventListener {
    public static final String TAG = LocationChooserDialog.class.getSimpleName();
    private LocationChooserDialogBinding binding;
    private EventListener listener;
    /**
     * Starts empty and is replaced by reference in setLocations.
     */
    private List<LocationChooserModel> locations = new ArrayList<>();
    private CoreApi coreApi;
    /**
     * Only UNKNOWN_USER_POSITION_WAYFINDING changes the message text; null or any other type keeps
     * the layout's default text.
     */
    private final CppRouteResponse.SDKErrorType errorType;

    /**
     * Used by the system when it recreates the dialog. Its listener and locations are not
     * restored, so it closes.
     */
    public LocationChooserDialog() {
        this(null, null, null);
    }

    public LocationChooserDialog(CoreApi coreApi, EventListener listener, CppRouteResponse.SDKErrorType errorType) {
        this.listener = listener;
        this.coreApi = coreApi;
        this.errorType = errorType;
    }

    public static LocationChooserDialog newInstance(CoreApi coreApi, CppRouteResponse.SDKErrorType errorType, EventListener listener) {
        return new LocationChooserDialog(coreApi, listener, errorType);
    }

    /**
     * Must be called before onCreateView, which hands this list to the adapter. Later calls do not
     * reach an adapter that is already built.
     */
    public void setLocations(List<LocationChooserModel> locations) {
        this.locations = locations;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // dismissAllowingStateLoss does not throw when the fragment state has already been saved.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = DataBindingUtil.inflate(inflater, R.layout.location_chooser_dialog, container, false);

        LocationChooserAdapter adapter = new LocationChooserAdapter(coreApi, this.locations, this);
        binding.rvLocationList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.rvLocationList.setAdapter(adapter);
        binding.ibClose.setOnClickListener(this::onCloseClicked);

        // The error types are compared by swigValue, the native enum's integer.
        if (errorType != null && (errorType.swigValue() == CppRouteResponse.SDKErrorType.UNKNOWN_USER_POSITION_WAYFINDING.swigValue())) {
            binding.tvDialogMessage.setText(R.string.err_routing_unknown_user_pos_wayfinding);
        }

        binding.svSearchLocation.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens on each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        binding.btnSetLocationManually.setOnClickListener(this::onSetLocationManuallyClicked);
        // The dialog opens without focus on the search field and with the keyboard hidden.
        binding.svSearchLocation.clearFocus();
        AndroidHelper.hideKeyboard(getActivity());

        return binding.getRoot();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onSetLocationManuallyClicked(View view) {
        if (listener != null) {
            listener.onSelectLocationManually();
        }
        // Dismissed whether or not a listener is set.
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            // The context is cast to Activity. The window is then set to full width and wrapped
            // height; when there is no window, its size stays unchanged.
            Activity activity = (Activity) context;
            Dialog currDialog = getDialog();
            if (activity != null && currDialog != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                Window window = currDialog.getWindow();
                if (window != null) {
                    window.setLayout(width, height);
                }
            }
        }
    }

    @Override
    public void onLocationSelected(int floorId, int buildingId, int propertyId, int entityId) {
        dismiss();

        // The adapter's argument order (floor, building, property, entity) is rearranged into the
        // EntityZone constructor's order (property, building, floor, entity).
        EntityZone selectedLocation = new EntityZone(propertyId, buildingId, floorId, entityId);
        // The zone's location comes from its building's map data, loaded first when it is not in
        // memory yet; the listener then runs on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The listener runs only after getBuildingData answers. The post moves the call to the
        // main thread, whatever thread the answer comes on.
        coreApi.buildingManager().getBuildingData(buildingId,
                buildingData -> mainHandler.post(() -> listener.onLocationSelected(selectedLocation)));

    }

    /**
     * Builds models from nearby zones, then adds the rest of the building. Each zone whose entity
     * is cached and has a name becomes one model, and entities with a floor id above 0 are
     * recorded by id. Named search entities of the first zone's building then add each zone whose
     * entity id was not recorded. Example: nearby entity 5 on floor 2 named Cafe gives one model
     * and records 5; if the building lists zones for entities 5 and 9, only 9 is added. Null input
     * returns null, and an empty list returns an empty list.
     */
    public static List<LocationChooserModel> from(List<EntityZoneDistance> nearbyEntityZonesDistance, CoreApi coreApi) {
        if (nearbyEntityZonesDistance == null) {
            return null;
        }
        List<LocationChooserModel> locationChooserModels = new ArrayList<>();
        Set<Integer> buildingEntityIds = new HashSet<>();

        for (EntityZoneDistance entityZoneDistance : nearbyEntityZonesDistance) {
            EntityZone entityZone = entityZoneDistance.getEntityZone();

            if (entityZone != null) {
                Entity entity = coreApi.propertyManager().getCachedEntity(entityZone);

                if (entity != null) {

                    if (entity.getFloorId() > 0) {
                        buildingEntityIds.add(entity.getEntityId());
                    }
                    if (!entity.getName().isEmpty()) {
                        locationChooserModels.add(new LocationChooserModel(entity.getName(), entityZone));
                    }
                }
            }
        }

        // Add the remaining named destinations of the building that are not already listed.
        if (nearbyEntityZonesDistance.isEmpty() || nearbyEntityZonesDistance.get(0).getEntityZone() == null) {
            return locationChooserModels;
        }
        // Only the first entry's building is used, even if later entries lie in another building.
        int buildingId = nearbyEntityZonesDistance.get(0).getEntityZone().getBuildingId();
        // Uses only cached building data. If that building is not cached, just the nearby models
        // are returned.
        BuildingData buildingData = coreApi.buildingManager().getCachedBuildingData(buildingId);
        if (buildingData != null) {
            BuildingSearchEntities buildingSearchEntities = buildingData.getBuildingSearchEntities();
            if (buildingSearchEntities != null) {
                for (SearchEntity searchEntity : buildingSearchEntities.getSearchEntityMap().values()) {
                    if (searchEntity.getName() != null && !searchEntity.getName().isEmpty()) {
                        for (EntityZone entityZone : searchEntity.getEntityZones()) {
                            if (entityZone != null) {

                                if (!buildingEntityIds.contains(entityZone.getEntityId())) {
                                    LocationChooserModel locationChooserModel = new LocationChooserModel(searchEntity.getName(), entityZone);

                                    if (searchEntity != null && searchEntity.getCategoryName() != null) {
                                        locationChooserModel.setCategoryName(searchEntity.getCategoryName());
                                    }

                                    locationChooserModels.add(locationChooserModel);
                                }
                            }
                        }
                    }
                }
            }
        }
        return locationChooserModels;
    }

    /**
     * Makes one model per non-null zone of each named search entity, so an entity named Cafe with
     * two zones gives two models. Each model carries the category name when there is one. Unnamed
     * entities are skipped, and null input returns null.
     */
    public static List<LocationChooserModel> from(Collection<SearchEntity> propertyDestination) {
        if (propertyDestination == null) {
            return null;
        }

        List<LocationChooserModel> locationChooserModels = new ArrayList<>();
        for (SearchEntity searchEntity : propertyDestination) {
            if (searchEntity.getName() == null || searchEntity.getName().isEmpty()) {
                continue;
            }

            for (EntityZone entityZone : searchEntity.getEntityZones()) {
                if (entityZone == null) {
                    continue;
                }
                LocationChooserModel locationChooserModel = new LocationChooserModel(searchEntity.getName(), entityZone);

                if (searchEntity != null && searchEntity.getCategoryName() != null) {
                    locationChooserModel.setCategoryName(searchEntity.getCategoryName());
                }

                locationChooserModels.add(locationChooserModel);
            }
        }
        return locationChooserModels;
    }

    /**
     * Implemented by the caller of newInstance. onLocationSelected receives the chosen zone on the
     * main thread, and onSelectLocationManually runs when the manual button is pressed.
     */
    public interface EventListener {
        void onLocationSelected(EntityZone entityZone);


        void onSelectLocationManually();
    }
}
