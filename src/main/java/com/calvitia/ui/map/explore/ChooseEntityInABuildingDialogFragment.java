/*
 * Shows a dialog that lists the entity zones of one searchable item lying in a given building, and
 * reports the chosen zone to a listener. newInstance passes the searchable, building id, core API
 * and listener straight into fields. onViewCreated filters the searchable's zones by building id,
 * turns each into a MultiLocationModel with building and floor names from the property info, and
 * hands the list to a MultiLocationsSearchableAdapter. Nearby landmark names are then fetched on a
 * separate thread and written into each model's live data, which the rows observe. A tap dismisses
 * the dialog and passes the zone and the searchable back.
 */
package com.calvitia.ui.map.explore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.ChooseEntityInABuildingDialogFragmentBinding;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class ChooseEntityInABuildingDialogFragment extends DialogFragment {

    public static final String TAG = "ChooseEntityInABuildingDialogFragment";

    /**
     * Set only through newInstance. The public no-argument constructor leaves buildingId 0,
     * coreApi null and searchable null.
     */
    private final int buildingId;
    private final CoreApi coreApi;
    private Listener listener;

    /**
     * If the framework recreates the fragment through this constructor, searchable stays null, so
     * onViewCreated returns before building any list.
     */
    public ChooseEntityInABuildingDialogFragment() {
        this.buildingId = 0;
        this.coreApi = null;
    }

    private ChooseEntityInABuildingDialogFragment(@NonNull ISearchable searchable, int buildingId, Listener listener, CoreApi coreApi){
        this.searchable = searchable;
        this.listener = listener;
        this.coreApi = coreApi;
        this.buildingId = buildingId;
    }

    public static ChooseEntityInABuildingDialogFragment newInstance(@NonNull ISearchable searchable, int buildingId, CoreApi coreApi, Listener listener) {

        ChooseEntityInABuildingDialogFragment fragment =
                new ChooseEntityInABuildingDialogFragment(searchable, buildingId, listener, coreApi);

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private ChooseEntityInABuildingDialogFragmentBinding binding;
    private ISearchable searchable;

    //=========================================================================
    //  interface
    //=========================================================================
    public interface Listener {
        /**
         * Called after the dialog has been dismissed, with the zone of the tapped row and the
         * searchable the dialog was built for.
         */
        void onViewClicked(EntityZone model, ISearchable searchable);
    }

    //=========================================================================
    //  lifecycle
    //=========================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the user cancel the dialog, and in that case the listener is not called.
        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching it to the container. The binding is kept so onViewCreated can
        // fill every view through it.
        binding = DataBindingUtil.inflate(inflater, R.layout.choose_entity_in_a_building_dialog_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final Context context = getContext();
        // Without a context or a searchable, the list, count, logo and name are never filled, and
        // the inflated layout stays empty.
        if (context == null || searchable == null) {
            return;
        }

        // list layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        binding.rvExploreLocationOptionList.setLayoutManager(layoutManager);

        // set up adapter
        MultiLocationsSearchableAdapter adapter =
                new MultiLocationsSearchableAdapter(getViewLifecycleOwner(),this::onLocationSelected);

        // These are the searchable's zones across the whole property, and only those in buildingId
        // survive the filters below.
        Set<EntityZone> entityZoneSet = searchable.getEntityZones();

        // generate & add models
        int finalBuildingId = buildingId;
        // May be null, in which case createModel leaves the building and floor names unset.
        PropertyInfo propertyInfo = coreApi.propertyManager().getInfo(searchable.getPropertyId());
        // Null zones are dropped before isInBuilding reads them. Example: zones in buildings 4, 7
        // and 4 with buildingId 4 give two models, in the set's iteration order.
        List<MultiLocationModel> list = entityZoneSet.stream().filter(Objects::nonNull)
                .filter(item-> isInBuilding(finalBuildingId,item))
                .map(item-> createModel(propertyInfo,item))
                .collect(Collectors.toList());
        adapter.setItems(list);

        binding.rvExploreLocationOptionList.setAdapter(adapter);

        binding.rvExploreLocationOptionList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        binding.rvExploreLocationOptionList.setHasFixedSize(true);

        // text of locations
        String buildingNumbers = list.size() + " " + getString(R.string.locations);
        // With two models this shows "2 " followed by the locations string.
        binding.tvExploreLocationOptionNumLocations.setText(buildingNumbers);

        // poi logo
        Glide.with(view.getContext())
                .load(searchable.getIconUrl())
                .into(binding.ivExploreLocationOptionLogo);

        // poi name
        binding.tvExploreLocationPropertyName.setText(searchable.getName());

        // Runs after the adapter already holds the items. The fetches run one after another on a
        // background thread. The rows observe each model's live data, so they update when the posted name
        // arrives.
        new Thread(() -> list.forEach(this::loadNearbyLandmark)).start();
    }

    /**
     * Dismisses first, then notifies. dismissAllowingStateLoss avoids an exception when the host's
     * state has already been saved.
     */
    private void onLocationSelected(MultiLocationModel model){
        EntityZone entityZone = model.getEntityZone();
        this.dismissAllowingStateLoss();
        listener.onViewClicked(entityZone,searchable);
    }

    /**
     * Any failure ends here, including a failed or interrupted future and a coreApi that is not a
     * CalvitiaCoreApi. The empty name makes the row hide its landmark line.
     */
    private void loadNearbyLandmark(MultiLocationModel model) {
        // get() blocks the calling thread until the fetch finishes, which is why the caller runs
        // this on its own thread rather than the main thread.
        try {
            model.setNearByLandmarkName(model.getEntityZone()
                    .fetchNearbyLandmarkName(((CalvitiaCoreApi) coreApi).getMetadataRepository(),
                            searchable.getName()).get());
        } catch (Exception ex) {
            model.setNearByLandmarkName("");
        }
    }

    /**
     * Exact match on building id.
     */
    private static boolean isInBuilding(int inBuildingId ,EntityZone entityZone){
        return entityZone.getBuildingId() == inBuildingId;
    }

    /**
     * Names stay null when the property, the building or the floor cannot be found, and the floor
     * is only looked up once the building is found. No distance is set here, so every row in this
     * dialog shows an empty distance.
     */
    private MultiLocationModel createModel(PropertyInfo propertyInfo, EntityZone entityZone) {
        MultiLocationModel model = new MultiLocationModel();
        model.setEntityZone(entityZone);

        model.setSearchEntityName(searchable.getName());

        if (propertyInfo != null) {
            BuildingInfo buildingInfo = propertyInfo.getBuildingInfos().get(entityZone.getBuildingId());
            if (buildingInfo != null) {
                model.setBuildingName(buildingInfo.getShortName());
                FloorInfo floorInfo = buildingInfo.getFloorInfo(entityZone.getFloorId());
                if (floorInfo != null) {
                    model.setFloorName(floorInfo.getLongName());
                }
            }
        }

        return model;
    }

    @Override
    public void onResume() {
        super.onResume();

        // set layout params
        Context context = getContext();
        if (context == null){
            return;
        }

        // The cast requires the fragment's context to be an Activity.
        Activity activity = (Activity) context;
        Dialog dialog = getDialog();
        if (activity == null || dialog == null) {
            return;
        }

        // full width, height wrapping the content
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Window window = dialog.getWindow();
        if (window != null) {
            // Runs on every resume, so the dialog window spans the screen width while its height
            // follows the list content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
