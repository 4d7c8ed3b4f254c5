/*
 * Produces the display strings for MapOverlayDetailFragment from a MapOverlayItem. init runs one
 * task on a lazily created single-thread executor. That task posts the item's tooltip as the
 * title, looks up the building name through the property manager, and starts a distance estimate.
 * The estimate uses a route distance and falls back to the straight-line distance from the last
 * known position, then formats the result in metric or imperial units. The fragment only observes
 * the LiveData getters, and onCleared shuts the executor down.
 */
package com.calvitia.ui.map.selected_mapoverlay;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.ui.R;
import com.calvitia.ui.utils.common.Settings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapOverlayDetailViewModel extends AndroidViewModel {

    protected final CoreApi coreApi;
    private final MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> distanceLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> buildingNameLiveData = new MutableLiveData<>(null);
    private final MutableLiveData<String> relativeTimeSpanStringLiveData = new MutableLiveData<>();
    private final MutableLiveData<MercatorZone> mercatorZoneLiveData = new MutableLiveData<>();
    /**
     * The application context is kept so formatting resources can be read after the creating
     * screen is gone.
     */
    private final Context mContext;
    private ExecutorService mExecutorService;

    public MapOverlayDetailViewModel(@NonNull Application application, CoreApi coreApi) {
        super(application);
        this.mContext = application.getApplicationContext();
        this.coreApi = coreApi;
    }

    @NonNull
    public static ViewModelProvider.Factory createProvider(Application application, CoreApi coreApi) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                if (modelClass.isAssignableFrom(MapOverlayDetailViewModel.class)) {
                    return (T) new MapOverlayDetailViewModel(application, coreApi);
                }
                throw new IllegalArgumentException("Cannot create model for " + modelClass.getName());
            }
        };
    }

    /**
     * A null item returns without posting, leaving every LiveData at its initial value. Otherwise
     * the title, building name and distance work run in order on one background thread, so
     * postValue is used instead of setValue.
     */
    public void init(MapOverlayItem mapOverlayItem) {
        if (mapOverlayItem == null) return;

        this.getExecutorService().execute(() -> {
            this.titleLiveData.postValue(mapOverlayItem.getTooltip());

            this.processAndPostBuildingName(mapOverlayItem.getPropertyId(), mapOverlayItem.getBuildingId());

            this.processAndPostDistance(mapOverlayItem.getPosition());
        });
    }

    /**
     * Posts the long building name, or the short name when the long one is null. It posts null
     * when the property info or building entry is missing, which hides the subtitle in the
     * fragment.
     */
    private void processAndPostBuildingName(int propertyId, int buildingId) {

        Integer finalPropertyId = propertyId;
        Integer finalBuildingId = buildingId;

        PropertyInfo propertyInfo = this.coreApi.propertyManager().getInfo(finalPropertyId);
        if (propertyInfo != null) {
            // The building is looked up by the boxed building id, and the result is cast because
            // the collection's element type is not declared here.
            BuildingInfo evaluate = (BuildingInfo) propertyInfo.getBuildingInfos().get(finalBuildingId);
            if(evaluate!=null){
                String buildingName;
                if(evaluate.getLongName() != null) {
                    buildingName = evaluate.getLongName();
                }else{
                    buildingName = evaluate.getShortName();
                }
                buildingNameLiveData.postValue(buildingName);
                return;
            }
        }
        buildingNameLiveData.postValue(null);
    }

    /**
     * Wraps the item's position in a MercatorZone and asks the routing manager for a distance
     * estimate; the result arrives in the callback below.
     */
    private void processAndPostDistance(Mercator position) {
        MercatorZone mercatorZone = new MercatorZone.Builder()
                .setMercator(position)
                .build();

        this.coreApi.routingManager().getDistanceTimeEstimate(mercatorZone, new RouteOptions(true, false), v -> {
            // -1 marks a missing estimate: a null result, or a distance of exactly -1, falls
            // through to the straight-line fallback.
            double distanceNumb = -1;
            if (v != null) {
                distanceNumb = v.getDistanceMeters();
            }

            // Fall back to the straight-line distance from the last known position
            if (distanceNumb == -1) {
                Position currentPosition = this.coreApi.locationManager().getLastKnownPosition();
                if (position != null && currentPosition != null) {
                    distanceNumb = this.coreApi.utilities().getDistance(position, currentPosition);
                }
            }

            // Only positive distances are posted. Zero, or a failed fallback that leaves -1, posts
            // nothing, so the view keeps its previous value or stays hidden.
            if (distanceNumb > 0) {
                String distanceAsString;
                // Any unit setting other than 1 is formatted as imperial. For example, 500 m gives
                // 1640.42 ft, shown as 1640 ft, and 2000 m gives 6561.68 ft, which is over 5280
                // and becomes round(1.24) = 1 mile.
                if (Settings.getDistanceUnit(this.mContext) != 1) {

                    double feet = distanceNumb * 3.28084;
                    if (feet > 5280.0) {
                        distanceAsString = this.mContext.getString(R.string.miles, (Math.round(feet / 5280.0)));
                    } else {
                        distanceAsString = this.mContext.getString(R.string.ft, Math.round(feet));
                    }

                } else {
                    // Metric values over 1000 m are shown in rounded kilometres, so 1500 m becomes
                    // round(1.5) = 2 km, while 800 m stays 800 m.
                    if (distanceNumb > 1000.0) {
                        distanceAsString = this.mContext.getString(R.string.km, Math.round(distanceNumb / 1000.0));
                    } else {
                        distanceAsString = this.mContext.getString(R.string.m, Math.round(distanceNumb));
                    }
                }
                this.distanceLiveData.postValue(distanceAsString);
            }
        });
    }

    public LiveData<String> getTitleLiveData() {
        return titleLiveData;
    }

    public LiveData<String> getDistanceLiveData() {
        return distanceLiveData;
    }

    public LiveData<String> getBuildingNameLiveData() {
        return buildingNameLiveData;
    }

    public LiveData<String> getRelativeTimeSpanStringLiveData() {
        return relativeTimeSpanStringLiveData;
    }

    public LiveData<MercatorZone> getMercatorZoneLiveData() {
        return mercatorZoneLiveData;
    }

    /**
     * Creates a single-thread executor on first use, and again after a shutdown. Tasks from
     * repeated init calls therefore run one at a time, in order.
     */
    private ExecutorService getExecutorService() {
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        return mExecutorService;
    }

    /**
     * Shuts down the executor when the model is discarded. An init task already running is allowed
     * to finish.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
    }
}
