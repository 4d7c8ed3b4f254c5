/*
 * Loads one tag by id on a background thread and publishes its fields as LiveData for a detail
 * screen. doInit asks the tags repository for the tag. For a non-null result it posts the tag, its
 * zone, title, type and relative update time, then looks up the building name and starts a
 * distance estimate that is formatted in metric or imperial units. Every value is published with
 * postValue from worker or callback threads, so observers may receive them in any order. The
 * executor is created lazily and shut down in onCleared.
 */
package com.calvitia.ui.map.tags;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.SavedEntitiesDbHelper;
import com.calvitia.ui.data.local.db.SavedEntitiesRepository;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;
import com.calvitia.ui.utils.common.Settings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TagDetailViewModel extends AndroidViewModel {
    private final Context mContext;
    protected final MapApi mapApi;
    protected final CoreApi coreApi;
    private final MutableLiveData<String> titleLiveData = new MutableLiveData<String>();
    private final MutableLiveData<String> tagTypeLiveData = new MutableLiveData<String>();
    private final MutableLiveData<String> distanceLiveData = new MutableLiveData<String>();
    /**
     * Starts as null, the same value processAndPostBuildingName posts when no building is found,
     * so the view treats both cases alike.
     */
    private final MutableLiveData<String> buildingNameLiveData = new MutableLiveData<String>(null);
    private final MutableLiveData<Boolean> isFavoriteLiveData = new MutableLiveData<Boolean>();
    private final MutableLiveData<String> relativeTimeSpanStringLiveData = new MutableLiveData<String>();

    private final SavedEntitiesRepository savedEntitiesRepository;
    private MutableLiveData<MercatorZone> mercatorZoneLiveData = new MutableLiveData<MercatorZone>();

    private MutableLiveData<Tag> tagLiveData = new MutableLiveData<Tag>();
    private final TagsRepository tagRepository;

    /**
     * A factory is needed because the constructor takes a MapApi. Asking for a class that
     * TagDetailViewModel cannot be assigned to throws IllegalArgumentException.
     */
    public static ViewModelProvider.Factory createProvider(Application application, MapApi mapApi) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                if (modelClass.isAssignableFrom(TagDetailViewModel.class)) {
                    return (T) new TagDetailViewModel(application, mapApi);
                }
                throw new IllegalArgumentException("Cannot create model for "
                        + modelClass.getName());
            }
        };
    }

    /**
     * Both repositories are built from the application context rather than an activity, matching
     * the view model's lifetime.
     */
    public TagDetailViewModel(@NonNull Application application, @NonNull MapApi mapApi) {
        super(application);
        mContext = application.getApplicationContext();
        this.mapApi = mapApi;
        this.coreApi = mapApi.getCoreApi();
        savedEntitiesRepository = new SavedEntitiesRepository(coreApi,
                SavedEntitiesDbHelper.getInstance(getApplication().getApplicationContext()));
        tagRepository = TagsRepository.getInstance(application.getApplicationContext());
    }

    /**
     * Returns at once. The single-thread executor runs repeated init calls one after another, in
     * call order.
     */
    public void init(int tagId) {
        getExecutorService().execute(() -> doInit(tagId));
    }

    private void doInit(int tagId) {
        // A null tag, for example from an unknown id, posts nothing, so every LiveData keeps its
        // earlier or initial value.
        tagRepository.fetchTagById(tagId, tag -> {
            if (tag == null) {
                return;
            }

            tagLiveData.postValue(tag);
            mercatorZoneLiveData.postValue(tag.toMercatorZone());
            String title = tag.getTitle();
            titleLiveData.postValue(tag.getTitle());
            tagTypeLiveData.postValue(tag.getTagType());

            processAndPostDistance(tag.toMercatorZone());
            // Runs synchronously on the repository callback's thread, unlike the distance, which
            // arrives later through the routing callback.
            processAndPostBuildingName(tag.getPropertyId(), tag.getBuildingId());

            // DateUtils measures against the current time (e.g. "5 minutes ago"). The string is
            // computed once here and is not refreshed while the screen stays open.
            relativeTimeSpanStringLiveData.postValue(DateUtils.getRelativeTimeSpanString(tag.getLastUpdatedTimeStamp()).toString());
        });

    }

    private void processAndPostBuildingName(int propertyId, int buildingId) {
        Integer propId = propertyId;
        Integer buildId = buildingId;

        // Posts the long name when present and otherwise the short one. It posts null when either
        // the property or the building with this id is missing, which clears any earlier name.
        PropertyInfo property = coreApi.propertyManager().getInfo(propertyId);
        if (property != null) {
            BuildingInfo building = property.getBuildingInfos().get(buildingId);
            if (building != null) {
                String buildingName = building.getLongName() != null ? building.getLongName() : building.getShortName();
                buildingNameLiveData.postValue(buildingName);
                return;
            }
        }
        buildingNameLiveData.postValue(null);
    }

    public MutableLiveData<Tag> getTagLiveData() {
        return tagLiveData;
    }

    @SuppressLint("StringFormatInvalid")
    private void processAndPostDistance(MercatorZone dest) {
        // The routing estimate is tried first. When its callback gets null, the straight-line
        // distance from the last known position is used instead, and -1 means neither is
        // available.
        coreApi.routingManager().getDistanceTimeEstimate(dest, new RouteOptions(true, false), distanceTime -> {
            Double meters = distanceTime != null ? (double) distanceTime.getDistanceMeters() : -1;
            if (meters == -1) {
                Position currentPosition = coreApi.locationManager().getLastKnownPosition();
                meters = dest != null && currentPosition != null ? coreApi.utilities().getDistance(dest, currentPosition) : -1;
            }
            // A zero or -1 result posts nothing, so the previously shown distance remains.
            if (meters > 0) {
                String result;
                // Any unit other than metric (1) is shown in feet/miles
                if (Settings.getDistanceUnit(mContext) != 1) {
                    final int feetPerMile = 5280;
                    final double metersToFeet = 3.28084;

                    // Example: 2000 m is 6561.68 ft, which is above 5280, so it shows round(1.24)
                    // = 1 mile. 500 m is 1640.42 ft and shows 1640 ft.
                    double feet = meters * metersToFeet;
                    if (feet > feetPerMile) {
                        result = mContext.getString(R.string.miles, Math.round(feet / feetPerMile));
                    } else {
                        result = mContext.getString(R.string.ft, Math.round(feet));
                    }
                } else {
                    // Example: 1500 m shows round(1.5) = 2 km, while 800 m shows 800 m. Math.round
                    // yields whole units only.
                    if (meters > 1000) {
                        result = mContext.getString(R.string.km, Math.round(meters / 1000));
                    } else {
                        result = mContext.getString(R.string.m, Math.round(meters));
                    }
                }

                distanceLiveData.postValue(result);
            }
        });
    }

    public LiveData<String> getTitleLiveData() {
        return titleLiveData;
    }

    public LiveData<String> getTagTypeLiveData() {
        return tagTypeLiveData;
    }

    public LiveData<String> getDistanceLiveData() {
        return distanceLiveData;
    }

    public LiveData<String> getBuildingNameLiveData() {
        return buildingNameLiveData;
    }

    public LiveData<Boolean> isFavoriteLiveData() {
        return isFavoriteLiveData;
    }

    public LiveData<String> getRelativeTimeSpanStringLiveData() {
        return relativeTimeSpanStringLiveData;
    }

    public LiveData<MercatorZone> getMercatorZoneLiveData() {
        return mercatorZoneLiveData;
    }


    public void saveAsFavorite(boolean isFavorite) {

    }

    //region Executor service
    private ExecutorService mExecutorService;

    private ExecutorService getExecutorService() {
        // Also recreated after shutdown, so a call made after onCleared gets a fresh executor
        // instead of a rejected task.
        if (mExecutorService == null || mExecutorService.isShutdown())
            mExecutorService = Executors.newSingleThreadExecutor();

        return mExecutorService;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (mExecutorService != null) {
            // shutdown lets an already queued fetch finish but accepts no new tasks.
            mExecutorService.shutdown();
        }
    }
    //endregion
}
