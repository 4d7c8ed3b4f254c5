/*
 * Fills the LiveData read by an entity's detail sheet. createProvider returns a factory that hands
 * the MapApi to the constructor. The constructor takes CoreApi from it and builds a saved-entities
 * repository. init must run before saveAsFavorite does anything. init posts every field at once,
 * then two answers arrive later: the distance estimate from the routing manager and the favourite
 * state from the repository. All values go through postValue, so observers may get them after init
 * returns.
 */
package com.calvitia.ui.map.selected_entity;

import android.app.Application;
import android.text.Spannable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.network.property_metadata.response.Cms;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.data.local.db.SavedEntitiesDbHelper;
import com.calvitia.ui.data.local.db.SavedEntitiesRepository;
import com.calvitia.ui.utils.DistanceStringHelper;
import com.calvitia.ui.utils.common.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Data of the selected entity's detail sheet, read from the entity, its search entity, its CMS
 * content (phone, website, description, opening hours, cover images) and the property's buildings.
 * Social links are posted empty, and so is any content the CMS does not give: the sheet hides
 * their sections.
 */
public class EntityDetailViewModel extends AndroidViewModel {

    private final CoreApi coreApi;
    private final SavedEntitiesRepository savedEntitiesRepository;
    /**
     * Set by init. The distance callback compares it with the entity it was started for, and
     * saveAsFavorite ignores calls while it is still null.
     */
    private Entity entity;

    private final MutableLiveData<Boolean> shouldShowHeaderButtonsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isFavoriteLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<String>> coverImageUrlsLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> entityNameLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> entityRegionLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> categoryNameLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> telephoneLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> logoUrlLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> distanceLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> descriptionLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> workingHoursLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> websiteLiveData = new MutableLiveData<>();
    private final MutableLiveData<Map<String, String>> socialLinksLiveData = new MutableLiveData<>();
    private final MutableLiveData<Spannable> openCloseStatusLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<String>> tagsLiveData = new MutableLiveData<>();

    public static ViewModelProvider.Factory createProvider(Application application, MapApi mapApi) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // A request for this class or any of its supertypes gets an EntityDetailViewModel
                // built with the captured application and MapApi. Any other class throws.
                if (modelClass.isAssignableFrom(EntityDetailViewModel.class)) {
                    return (T) new EntityDetailViewModel(application, mapApi);
                }
                throw new IllegalArgumentException("Cannot create model for " + modelClass.getName());
            }
        };
    }

    public EntityDetailViewModel(@NonNull Application application, @NonNull MapApi mapApi) {
        super(application);
        coreApi = mapApi.getCoreApi();
        // Uses the application context, which outlives the screen that holds this view model.
        savedEntitiesRepository = new SavedEntitiesRepository(coreApi,
                SavedEntitiesDbHelper.getInstance(application.getApplicationContext()));
    }

    /**
     * Posts the data of this entity. The distance and the favourite state arrive later.
     */
    public void init(Entity entity) {
        this.entity = entity;
        SearchEntity searchEntity = entity.getSearchEntity();

        shouldShowHeaderButtonsLiveData.postValue(true);
        entityNameLiveData.postValue(entity.getName());
        entityRegionLiveData.postValue(getBuildingName(entity.getPropertyId(), entity.getBuildingId()));
        // Without a search entity, the category, logo and tags get empty values instead of null.
        categoryNameLiveData.postValue(searchEntity != null ? searchEntity.getCategoryName() : "");
        logoUrlLiveData.postValue(searchEntity != null ? searchEntity.getIconUrl() : "");
        // Copied into a new list, so the posted value does not follow later changes to the search
        // entity's tags.
        tagsLiveData.postValue(searchEntity != null ? new ArrayList<>(searchEntity.getCategoryTags()) : new ArrayList<>());

        Cms.Entity cmsEntity = entity.getCmsEntity();
        // Each cover image is mapped to a URL through Cms.imageUrl, keeping the CMS order. Without
        // a CMS entity, an empty list is posted.
        coverImageUrlsLiveData.postValue(cmsEntity != null
                ? cmsEntity.coverImages.stream().map(Cms::imageUrl).collect(Collectors.toList()) : new ArrayList<>());
        telephoneLiveData.postValue(cmsEntity != null ? cmsEntity.phoneNumber : "");
        // Description and opening hours go through Cms.text, while phone and website are posted as
        // stored.
        descriptionLiveData.postValue(cmsEntity != null ? Cms.text(cmsEntity.description) : "");
        workingHoursLiveData.postValue(cmsEntity != null ? Cms.text(cmsEntity.openingHours) : "");
        websiteLiveData.postValue(cmsEntity != null ? cmsEntity.website : "");
        // Both are posted on every init, so content from a previously shown entity is replaced.
        socialLinksLiveData.postValue(Collections.emptyMap());
        openCloseStatusLiveData.postValue(null);

        // Cleared first so the previous entity's distance does not remain while the estimate is
        // computed. It stays empty when there is no search entity, the estimate is null, or no
        // string can be made.
        distanceLiveData.postValue("");
        if (searchEntity != null) {
            coreApi.routingManager().getDistanceTimeEstimate(searchEntity, new RouteOptions(true, false), distanceTime -> {
                // Compared by identity: if init has since run with another entity, this late
                // answer is dropped so it cannot overwrite the newer sheet.
                if (distanceTime == null || this.entity != entity) return;
                // Every unit setting other than METRIC takes the imperial string, and the metric
                // string is used only for METRIC.
                DistanceStringHelper.Distance distance =
                        Settings.getDistanceUnit(getApplication()) != Settings.DistanceUnits.METRIC
                                ? DistanceStringHelper.getRoundedImperialDistanceString(distanceTime.getDistanceMeters())
                                : DistanceStringHelper.getRoundedMetricDistanceString(distanceTime.getDistanceMeters());
                distanceLiveData.postValue(distance != null ? distance.asString() : "");
            });
        }

        // postValue is passed as the callback, so the answer reaches observers whatever thread the
        // repository calls back on.
        savedEntitiesRepository.isSaved(entity, isFavoriteLiveData::postValue);
    }

    /**
     * Long name of the building, else its short name; "" when the building is not known.
     */
    private String getBuildingName(int propertyId, int buildingId) {
        // Same lookup chain as the distance-free fields: an unknown property or building gives "".
        PropertyInfo propertyInfo = coreApi.propertyManager().getInfo(propertyId);
        if (propertyInfo == null) return "";
        BuildingInfo buildingInfo = propertyInfo.getBuildingInfos().get(buildingId);
        if (buildingInfo == null) return "";
        // TextUtils.isEmpty treats both null and "" as empty. So a building with long name "" and
        // short name "B2" shows "B2".
        return !TextUtils.isEmpty(buildingInfo.getLongName()) ? buildingInfo.getLongName() : buildingInfo.getShortName();
    }

    /**
     * Saves the shown entity as a favourite, or removes it.
     */
    public void saveAsFavorite(boolean isFavorite) {
        // Nothing is saved before init has set an entity.
        if (entity == null) return;
        savedEntitiesRepository.setSaved(entity, isFavorite);
        // The posted state comes from the argument, not from a fresh read of the repository, so
        // the sheet updates at once.
        isFavoriteLiveData.postValue(isFavorite);
    }

    public LiveData<Boolean> getShouldShowHeaderButtonsLiveData() {
        return shouldShowHeaderButtonsLiveData;
    }

    public LiveData<Boolean> isFavoriteLiveData() {
        return isFavoriteLiveData;
    }

    public LiveData<List<String>> getCoverImageUrlsLiveData() {
        return coverImageUrlsLiveData;
    }

    public LiveData<String> getEntityNameLiveData() {
        return entityNameLiveData;
    }

    public LiveData<String> getEntityRegionLiveData() {
        return entityRegionLiveData;
    }

    public LiveData<String> getCategoryNameLiveData() {
        return categoryNameLiveData;
    }

    public LiveData<String> getTelephoneLiveData() {
        return telephoneLiveData;
    }

    public LiveData<String> getLogoUrlLiveData() {
        return logoUrlLiveData;
    }

    public LiveData<String> getDistanceLiveData() {
        return distanceLiveData;
    }

    public LiveData<String> getDescriptionLiveData() {
        return descriptionLiveData;
    }

    public LiveData<String> getWorkingHoursLiveData() {
        return workingHoursLiveData;
    }

    public LiveData<String> getWebsiteLiveData() {
        return websiteLiveData;
    }

    public LiveData<Map<String, String>> getSocialLinksLiveData() {
        return socialLinksLiveData;
    }

    public LiveData<Spannable> getOpenCloseStatusLiveData() {
        return openCloseStatusLiveData;
    }

    public LiveData<List<String>> getTagsLiveData() {
        return tagsLiveData;
    }
}
