/*
 * Builds the list of every location of a search entity off the main thread, sorted by distance
 * from the user, and exposes it through live data together with a flag for showing a nearest
 * button. init hands createMultiLocationList a callback. That method reads the property info and
 * the last known position on the calling thread, then on a single-thread executor creates one
 * MultiLocationModel per entity zone, fills the building and floor names, and adds a distance when
 * the user is in the same property. After sorting, the callback posts the list and then fetches
 * nearby landmark names one by one on that same executor thread, writing each into its model.
 */
package com.calvitia.ui.map.explore;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.MathCalc;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.base.BaseViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class ExploreLocationOptionDialogViewModel extends BaseViewModel {

    /**
     * Only ever posted true, and only when there is more than one location. With zero or one
     * location it stays unset.
     */
    private final MutableLiveData<Boolean> showNearestButton = new MutableLiveData<>();
    private final MutableLiveData<List<MultiLocationModel>> multiLocationListLiveData = new MutableLiveData<>();

    public static ViewModelProvider.Factory createProvider(Application application, MapUiApi mapUiApi) {
        return (new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // Only this view model class, or a supertype of it, can be created; any other
                // class throws.
                if (modelClass.isAssignableFrom(ExploreLocationOptionDialogViewModel.class)) {
                    //noinspection unchecked
                    return (T) new ExploreLocationOptionDialogViewModel(application, mapUiApi);
                }
                throw new IllegalArgumentException("Cannot create model for " + modelClass.getName());
            }
        });
    }


    //=========================================================================
    //  constructor
    //=========================================================================
    public ExploreLocationOptionDialogViewModel(Application application, MapUiApi mapUiApi){
        super(application, mapUiApi);
    }

    //=========================================================================
    //  accessors
    //=========================================================================
    public LiveData<Boolean> getShowNearestButton() {
        return showNearestButton;
    }
    public LiveData<List<MultiLocationModel>> getMultiLocationListLiveData() {return  multiLocationListLiveData; }


    //=========================================================================
    //  operations
    //=========================================================================
    void init(SearchEntity searchEntity) {
        // The callback runs on the executor thread, so values are posted rather than set.
        createMultiLocationList(searchEntity, list -> {
            multiLocationListLiveData.postValue(list);

            if (list.size() > 1) {
                showNearestButton.postValue(true);
            }

            // save all nearby landmark names
            CoreApi coreApi = getCoreApi();
            // Observers get the list before these names arrive. Each get() waits for its fetch
            // before the next zone is tried. Any failure, including a core API that is not a
            // CalvitiaCoreApi, stores an empty name.
            list.forEach(model -> {
                try {
                    model.setNearByLandmarkName(model.getEntityZone()
                            .fetchNearbyLandmarkName(((CalvitiaCoreApi) coreApi).getMetadataRepository(),
                                    searchEntity.getName()).get());
                } catch (Exception ex) {
                    model.setNearByLandmarkName("");
                }
            });
        });
    }

    private void createMultiLocationList(SearchEntity searchEntity, Consumer<List<MultiLocationModel>> result) {
        Set<EntityZone> entityZoneSet = searchEntity.getEntityZones();
        CoreApi coreApi = getCoreApi();
        // Read before the executor starts. A null property info leaves every building and floor
        // name unset.
        PropertyInfo propertyInfo = coreApi.propertyManager().getInfo(searchEntity.getPropertyId());
        // A null position means no zone gets a distance.
        Position currentPosition = coreApi.locationManager().getLastKnownPosition();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // build the list on a background thread
        executor.execute(() -> {
            List<MultiLocationModel> list = new ArrayList<>();

            entityZoneSet.forEach(item -> {
                MultiLocationModel model = new MultiLocationModel();
                model.setEntityZone(item);

                model.setSearchEntityName(searchEntity.getName());

                if (propertyInfo != null) {
                    BuildingInfo buildingInfo = propertyInfo.getBuildingInfos().get(item.getBuildingId());
                    if (buildingInfo != null) {
                        model.setBuildingName(buildingInfo.getShortName());
                        FloorInfo floorInfo = buildingInfo.getFloorInfo(item.getFloorId());
                        if (floorInfo != null) {
                            model.setFloorName(floorInfo.getLongName());
                        }
                    }
                }
                // Distances are only computed when the user's property id equals the search
                // entity's property id.
                boolean isUserInProperty = (currentPosition != null) && (searchEntity.getPropertyId() == currentPosition.getPropertyId());
                if (isUserInProperty) {
                    Number distanceFromUserFuture = MathCalc.distanceWithFloorPenaltyFromUser(coreApi, model.getEntityZone().getLocation());
                    // A null result leaves the distance null, which places the model at the end of
                    // the sort.
                    if (distanceFromUserFuture != null) {
                        model.setDistanceFromUser(distanceFromUserFuture.floatValue());
                    }
                }
                list.add(model);
            });
            // Sorts ascending by distance, with unknown distances last. For example, distances 12,
            // null and 5 end up in the order 5, 12, null.
            list.sort((u1, u2) -> {
                Float i1 = u1.getDistanceFromUser();
                Float i2 = u2.getDistanceFromUser();
                if (i1 == null && i2 == null) {
                    return 0;
                }
                if (i1 == null) {
                    return 1;
                }
                if (i2 == null) {
                    return -1;
                }
                return i1.compareTo(i2);
            });
            result.accept(list);
        });
        // Shutdown still lets the already submitted task run to completion, after which the
        // executor's thread ends and no further tasks can be queued.
        executor.shutdown();
    }
}
