package com.calvitia.template_core.ui.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.template_core.NavigationGraphDirections;
import com.calvitia.template_core.R;
import com.calvitia.template_core.ui.base.BaseFragment;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.searchables_list.SearchablesList;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The explore screen of the side menu (explore_fragment): the searchables of the selected property
 * in a {@link SearchablesList.ViewFragment}. A chosen place opens the map on it. The host activity
 * must implement CalvitiaMapUiApiProvider.
 */
public class ExploreFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.explore_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (activityHandler != null) {
            activityHandler.showToolbar();
            activityHandler.setToolbarHomeIconAsSideMenu();
            activityHandler.hideMapContainer();
            activityHandler.hideBottombar();
        }

        MapApi mapApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi().getMapApi();
        CoreApi coreApi = mapApi.getCoreApi();
        int propertyId = mapApi.data().getSelectedPropertyId();
        // The list finds a chosen place in the cached map data, so the property's buildings are
        // loaded first. The searchables come on another thread; the list is shown on the main thread,
        // unless the screen has been left by then.
        CompletableFuture<?>[] buildingLoads = coreApi.propertyManager().getInfo(propertyId).getBuildingInfos().keySet()
                .stream()
                .map(buildingId -> loadBuildingData(coreApi, buildingId))
                .toArray(CompletableFuture[]::new);
        CompletableFuture.allOf(buildingLoads).thenRun(() -> coreApi.propertyManager().searchPoi(propertyId, null,
                searchables -> view.post(() -> {
                    if (isAdded()) showSearchables(searchables);
                })));
    }

    private static CompletableFuture<BuildingData> loadBuildingData(CoreApi coreApi, int buildingId) {
        CompletableFuture<BuildingData> load = new CompletableFuture<>();
        coreApi.buildingManager().getBuildingData(buildingId, load::complete);
        return load;
    }

    /** Also while the app is in the background: the list is there when it returns. */
    private void showSearchables(List<? extends ISearchable> searchables) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.explore_content, SearchablesList.ViewFragment.newInstance(
                        getString(R.string.template_explore), searchables, this::showOnMap))
                .commitAllowingStateLoss();
    }

    private void showOnMap(@NonNull Entity entity) {
        NavHostFragment.findNavController(this).navigate(NavigationGraphDirections.actionGlobalMapFragment()
                .setPropertyId(entity.getPropertyId())
                .setBuildingId(entity.getBuildingId())
                .setFloorId(entity.getFloorId())
                .setEntityId(entity.getEntityId()));
    }
}
