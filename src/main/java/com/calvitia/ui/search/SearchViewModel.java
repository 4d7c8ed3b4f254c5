/*
 * A view model for a search screen that builds sectioned lists of SearchResultItem from several
 * sources and posts them through LiveData: recent searches, category metadata, tags, points of
 * interest, buildings, properties, feed items and map overlays. Two search paths exist. searchApi
 * queries the metadata repository by text. searchLocallyInProperty asks the core property manager
 * and the tags and overlay repositories, appending each source's section to one shared list and
 * reposting it as results arrive. Work runs on two lazily created single-thread executors that
 * onCleared shuts down. A SearchConfig's included type codes decide which fill methods add
 * anything, and filteredByCategoryIds narrows the local point-of-interest search.
 */
package com.calvitia.ui.search;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.map.MapApi;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;
import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.positioning.core.network.property_metadata.response.Cms;
import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.PoiFilter;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseViewModel;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;
import com.calvitia.ui.managers.ModeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * View model which expose data related to Search view. Contains logic search through API for POI
 * results, buildings, categories, property and its buildings
 */
public class SearchViewModel extends BaseViewModel {
    /**
     * Receives tag results from searchTags, posted from the tags repository's callback.
     */
    private final MutableLiveData<List<Tag>> mSearchTagResults = new MutableLiveData<>();
    /**
     * Carries the query with its items; searchLocallyInProperty posts it several times per query
     * as the same list grows.
     */
    private final MutableLiveData<SearchResultData> searchResultsLiveData =
            new MutableLiveData<>();
    /**
     * Starts as an empty list so observers never see null; loadRecentAndAlerts replaces it with
     * sorted category names.
     */
    private final MutableLiveData<List<String>> rootCategoryNamesLiveData =
            new MutableLiveData<>(new ArrayList<>());

    /**
     * Tells the view whether to show the empty-results state; only a true searchOnline value
     * carries query, property id and config.
     */
    private final MutableLiveData<SearchOnlineConfigData> showNoSearchResultsViewLiveData =
            new MutableLiveData<>();

    private final RecentSearchResultsRepository recentSearchResultsRepository;

    /**
     * Set by init and -1 until then; used as the property id for tag and overlay headers, tag
     * items, and all items built by searchApi.
     */
    private int propertyId = -1;

    /**
     * Runs loadRecentAndAlerts work, kept apart from searches so loading recents never waits
     * behind a queued search.
     */
    private ExecutorService mExecutorService;
    /**
     * Runs both search paths one at a time; a new searchApi call queues behind the previous search
     * rather than replacing it.
     */
    private ExecutorService searchExecutorService;
    private final TagsRepository tagsRepository;
    /**
     * Holds recent items led by a "recent" header item when there are any; starts empty.
     */
    private MutableLiveData<List<SearchResultItem>> recentSearchItemsLiveData =
            new MutableLiveData<>(new ArrayList<>());

    /**
     * Read once in the constructor; the core and feed callbacks are null-checked before each use.
     */
    private SearchCallbacksProvider.SearchCoreSdkCallback searchCoreSdkCallback;
    private SearchCallbacksProvider.SearchAlertCallback searchAlertCallback;
    private SearchCallbacksProvider.SearchFeedCallback searchFeedCallback;

    /**
     * Last task submitted by searchLocallyInProperty, kept so the next call can cancel it.
     */
    private Future<?> searchTask;

    /**
     * Category ids chosen by the user; a CopyOnWriteArrayList lets search threads iterate it while
     * the UI adds or removes ids without a ConcurrentModificationException.
     */
    private final List<String> filteredByCategoryIds = new CopyOnWriteArrayList<>();
    /**
     * Last config passed to searchLocallyInProperty.
     */
    private SearchConfig searchConfig;

    /**
     * Private, so instances come only from the factory returned by createProvider.
     */
    private SearchViewModel(Application application,
                            MapUiApi mapUiApi,
                            TagsRepository tagsRepository,
                            SearchCallbacksProvider callbacksProvider) {
        super(application, mapUiApi);
        this.tagsRepository = tagsRepository;

        searchAlertCallback = callbacksProvider.getSearchAlertCallback();
        searchCoreSdkCallback = callbacksProvider.getSearchCoreSdkCallback();
        searchFeedCallback = callbacksProvider.getSearchFeedCallback();

        recentSearchResultsRepository = new RecentSearchResultsRepository(application.getApplicationContext());
    }

    /**
     * Call this before searching: it sets propertyId, which later fill methods rely on, then loads
     * recents and categories in the background.
     */
    public void init(int detectedPropertyId) {
        this.propertyId = detectedPropertyId;
        loadRecentAndAlerts(detectedPropertyId);
    }

    /**
     * Runs on the general executor. With 2 recent items the posted list holds 3 entries, a type-0
     * header at index 0 followed by the two items; with none it is posted empty.
     */
    private void loadRecentAndAlerts(int detectedPropertyId) {
        getExecutorService().execute(() -> {
            List<SearchResultItem> resultItems = new ArrayList<>();

            List<SearchResultItem> recentSearchItems =
                    recentSearchResultsRepository.getRecentSearchItems(detectedPropertyId);

            if (!recentSearchItems.isEmpty()) {
                resultItems.add(new SearchResultItem(0,
                        getApplication().getString(R.string.recent), detectedPropertyId));
            }

            resultItems.addAll(recentSearchItems);

            // A copy is posted, so later changes to resultItems in this task do not reach
            // observers.
            recentSearchItemsLiveData.postValue(new ArrayList<>(resultItems));
            List<Integer> propertyIds = new ArrayList<>();
            propertyIds.add(detectedPropertyId);
            // Without a core callback the category names keep their previous value.
            if (searchCoreSdkCallback != null) {
                // Categories are requested for this one property; nulls are dropped and names are
                // sorted in natural String order, which is case-sensitive.
                List<String> names = searchCoreSdkCallback.getCategories(propertyIds).stream()
                        .filter(Objects::nonNull)
                        .map(Category::getName)
                        .sorted()
                        .collect(Collectors.toList());
                rootCategoryNamesLiveData.postValue(names);
            }
        });
    }

    /**
     * Each create call builds a new SearchViewModel from the captured arguments.
     */
    public static ViewModelProvider.Factory
    createProvider(Application application,
                   MapUiApi mapUiApi,
                   TagsRepository tagsRepository,
                   SearchCallbacksProvider callbacksProvider) {
        return new ViewModelProvider.Factory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {

                // isAssignableFrom is true for SearchViewModel and its superclasses, such as
                // ViewModel; any other class throws.
                if (modelClass.isAssignableFrom(SearchViewModel.class)) {
                    return (T) new SearchViewModel(application, mapUiApi, tagsRepository, callbacksProvider);
                }
                throw new IllegalArgumentException("Cannot create model for " + modelClass.getName());
            }
        };
    }

    public LiveData<List<Tag>> getSearchTagsResult() {
        return mSearchTagResults;
    }

    /**
     * Uses the property of the map's selected location, not the propertyId field; an id of 0 or
     * less posts nothing.
     */
    public void searchTags(String query) {
        SelectedLocation selectedLocation = getMapApi().mapView().data().getSelectedLocation();

        if (selectedLocation.getPropertyId() > 0) {
            tagsRepository.searchTags(selectedLocation.getPropertyId(), query, mSearchTagResults::postValue);
        }
    }

    public void searchApi(String query, List<Integer> propertyIds,
                          SearchConfig searchConfig,
                          boolean isInsideProperty) {
        // Runs on the search executor; a null or empty query returns without posting anything.
        getSearchExecutorService().execute(() -> {
            if (TextUtils.isEmpty(query)) {
                return;
            }
            try {
                MetadataRepository metadataRepository =
                        ((CalvitiaCoreApi) getCoreApi()).getMetadataRepository();

                MetadataRepository.SearchResult searchResult = null;
                try {
                    if (isInsideProperty) {
                        searchResult =
                                metadataRepository.searchInsidePropertyApi(query, propertyIds);
                    } else {
                        searchResult = metadataRepository.search(query, propertyIds);
                    }
                } catch (IOException exception) {
                    errorEventLiveData.postValue(new ConsumableEvents.Event<>(getApplication().getString(R.string.failed_to_search)));
                }

                if (searchResult == null) {
                    return;
                }

                List<SearchResultItem> resultItems = new ArrayList<>();
                // A one-character query skips properties and categories; sections come out in the
                // order properties, categories, then POIs.
                if (query != null && query.length() > 1) {
                    fillProperties(getCoreApi(), propertyIds, query, searchConfig, resultItems);
                    fillCategories(metadataRepository.getRootCategories(propertyIds), query, propertyId, searchConfig, resultItems);
                }
                // Uses the field propertyId, not propertyIds, for item property ids.
                fillPois(getCoreApi(), searchResult.entities, propertyId, searchConfig, resultItems);
                searchResultsLiveData.postValue(new SearchResultData(query, resultItems));


            } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException exception) {
                // core service not ready yet; no results are posted
            }
        });
    }

    /**
     * Cancels the previous local search, then posts categories, tags, feeds, buildings, POIs and
     * overlays into one list, each step reposting that same list.
     */
    public void searchLocallyInProperty(String query, int detectedPropertyId,
                                        SearchConfig searchConfig) {
        this.searchConfig = searchConfig;

        if (searchTask != null) {
            // cancel(true) stops a queued task from starting or interrupts it while running.
            searchTask.cancel(true);
        }

        searchTask = getSearchExecutorService().submit(() -> {
            try {
                MetadataRepository metadataRepository =
                        ((CalvitiaCoreApi) getCoreApi()).getMetadataRepository();

                List<SearchResultItem> resultItems = new ArrayList<>();
                // Categories and tags need at least two characters; the POI search below always
                // runs.
                if (query != null && query.length() > 1) {
                    fillCategories(metadataRepository.getRootCategories(detectedPropertyId), query,
                            detectedPropertyId, searchConfig, resultItems);
                    searchResultsLiveData.postValue(new SearchResultData(query, resultItems));
                    // The tag callback appends its section to resultItems after whatever sections
                    // are present when it runs, then reposts.
                    tagsRepository.searchTags(detectedPropertyId, query, tags -> {
                        PropertyInfo propertyInfo =
                                getCoreApi().propertyManager().getInfo(detectedPropertyId);
                        fillTags(tags, propertyInfo, resultItems);
                        searchResultsLiveData.postValue(new SearchResultData(query, resultItems));
                    });
                }

                // A null filter means no category restriction; ids ["a","b"] give two intersection
                // filters holding one category each.
                PoiFilter filterBy = null;
                if (!filteredByCategoryIds.isEmpty()) {
                    PoiFilter.Builder filterByBuilder = new PoiFilter.Builder();
                    for (String categoryId : filteredByCategoryIds) {
                        PoiFilter.PoiIntersectionFilter poiIntersectionFilter =
                                new PoiFilter.PoiIntersectionFilter.Builder().addCategory(
                                        categoryId).build();
                        filterByBuilder.addFilter(poiIntersectionFilter);
                    }
                    filterBy = filterByBuilder.build();
                }

                getCoreApi().propertyManager().searchPoi(detectedPropertyId, filterBy, searchables -> {
                    // Replaces the raw results with the list filtered and sorted against the
                    // query.
                    searchables = getCoreApi().utilities().filterAndSortSearchables(query, searchables);
                    // Feed items need a query of two or more characters, a feed callback, no
                    // category filter and type 60 in the config.
                    if (query != null && query.length() > 1 && searchFeedCallback != null
                            && filteredByCategoryIds.isEmpty()
                            && searchConfig.includedTypes.contains(60)) {
                        searchFeedCallback.updateSearchResultItemsWithFeeds(searchables, detectedPropertyId,
                                query, resultItems);
                        searchResultsLiveData.postValue(new SearchResultData(query, resultItems));
                    }

                    // Splits non-null results into buildings and the rest; the cast assumes each
                    // one is a SearchEntity.
                    Map<Boolean, List<ISearchable>> searchablesGroups =
                            searchables.stream()
                                    .filter(Objects::nonNull)
                                    .collect(Collectors.partitioningBy(searchable -> isSearchEntityABuilding((SearchEntity) searchable)));

                    List<ISearchable> buildings = searchablesGroups.get(true);
                    if (buildings != null) {
                        // At most 3 building items are added.
                        fillBuildings(buildings, 3,
                                getCoreApi().propertyManager().getInfo(detectedPropertyId),
                                searchConfig, resultItems);
                        searchResultsLiveData.postValue(new SearchResultData(query, resultItems));
                    }

                    List<ISearchable> pois = searchablesGroups.get(false);
                    if (pois != null) {
                        fillPois(pois, getCoreApi().propertyManager().getInfo(detectedPropertyId),
                                searchConfig, resultItems);
                        searchResultsLiveData.postValue(new SearchResultData(query, resultItems));
                    }
                    // Once the places are in: when the list is empty, searchOnline is true and the
                    // query, property id and config are sent. Otherwise searchOnline is false and
                    // only that flag is set.
                    if (resultItems.isEmpty()) {
                        showNoSearchResultsViewLiveData.postValue(
                                new SearchOnlineConfigData.Builder(true)
                                        .setQuery(query)
                                        .setPropertyId(detectedPropertyId)
                                        .setSearchConfig(searchConfig)
                                        .build()
                        );
                    } else {
                        // hides no search results view if its visible
                        showNoSearchResultsViewLiveData.postValue(
                                new SearchOnlineConfigData.Builder(false).build()
                        );
                    }

                    MapApi mapApi = getMapApi();
                    // Overlays are fetched only from a CalvitiaMapApi.
                    if (mapApi instanceof CalvitiaMapApi) {
                        ((CalvitiaMapApi) mapApi).mapOverLayRepository()
                                .getPropertyMapOverlays(query,
                                        detectedPropertyId,
                                        mapOverlayItems -> {
                                            // Checked when the overlays arrive, so a category
                                            // selected meanwhile also suppresses them.
                                            if (filteredByCategoryIds.size() > 0) {
                                                return;
                                            }
                                            PropertyInfo propertyInfo =
                                                    getCoreApi().propertyManager().getInfo(detectedPropertyId);
                                            fillMapOverlayItems(mapOverlayItems, propertyInfo, searchConfig, resultItems);
                                            searchResultsLiveData.postValue(new SearchResultData(query, resultItems));
                                        });
                    }

                });

            } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException exception) {
                // core service not ready yet; no results are posted
            }
        });
    }

    /**
     * Needs type 75. The header goes to index 0, so overlays lead the list even though they are
     * added last.
     */
    private void fillMapOverlayItems(List<MapOverlayItem> mapOverlayItems,
                                     PropertyInfo propertyInfo,
                                     SearchConfig searchConfig,
                                     List<SearchResultItem> resultItems) {
        if (!searchConfig.includedTypes.contains(75)) {
            return;
        }

        if (mapOverlayItems.size() > 0) {
            SearchResultItem sectionHeader = new SearchResultItem(0,
                    getApplication().getString(R.string.map_overlays),
                    propertyId);
            resultItems.add(0, sectionHeader);
        }
        List<SearchResultItem> overlaySearchItems =
                mapOverlayItems.stream()
                        .limit(3)
                        .map(overlayItem -> {
                            SearchResultItem resultItem =
                                    new SearchResultItem(75,
                                            overlayItem.getTooltip(), overlayItem.getPropertyId());
                            resultItem.setId(overlayItem.getId());
                            resultItem.setMapOverlayItem(overlayItem);
                            resultItem.setIcon(R.drawable.itinerary_destination);
                            return resultItem;
                        }).collect(Collectors.toList());
        // Up to 3 overlay items are inserted right after their header at index 0, ahead of every
        // section already in the list.
        resultItems.addAll(mapOverlayItems.isEmpty() ? 0 : 1, overlaySearchItems);
    }

    /**
     * Adds a type-0 header, then one type-70 item per tag with the tag id as item id. The header
     * and items use the propertyId field, and propertyInfo serves only for building names.
     */
    private void fillTags(List<Tag> allTags, PropertyInfo propertyInfo, List<SearchResultItem> resultItems) {
        if (allTags.size() > 0) {
            SearchResultItem sectionHeader = new SearchResultItem(0,
                    getApplication().getString(R.string.tags), propertyId);
            resultItems.add(sectionHeader);
        }
        allTags.forEach(tag -> {
            SearchResultItem resultItem = new SearchResultItem(70,
                    tag.getName(), propertyId);
            resultItem.setId(String.valueOf(tag.getId()));
            resultItem.iconDrawableRes = (R.drawable.ic_icon_tag);
            // Building names appear only when the property has more than one building; the long
            // name is preferred, and the short name is used when the long one is empty.
            if (propertyInfo.getBuildingInfos().size() > 1) {
                BuildingInfo buildingInfo = propertyInfo.getBuildingInfos().get(tag.getBuildingId());
                if (buildingInfo != null) {
                    resultItem.subTitle1 = !TextUtils.isEmpty(buildingInfo.getLongName())
                            ? buildingInfo.getLongName() : buildingInfo.getShortName();
                }
            }
            resultItems.add(resultItem);
        });
    }

    /**
     * Only PROPERTY-type entities with a positive building id count; a PROPERTY entity with
     * building id 0 goes to the POI group.
     */
    private static boolean isSearchEntityABuilding(SearchEntity searchEntity) {
        return searchEntity.getMapDataType() == Common.MapDataType.PROPERTY
                && searchEntity.getBuildingId() > 0;
    }

    /**
     * Needs type 55. Takes the first 20 searchables; non-SearchEntity ones still use up part of
     * that 20 but add nothing.
     */
    private void fillPois(List<ISearchable> searchables,
                          PropertyInfo propertyInfo,
                          SearchConfig searchConfig,
                          List<SearchResultItem> resultItems) {
        if (!searchConfig.includedTypes.contains(55)) {
            return;
        }

        if (searchables.size() > 0) {
            SearchResultItem sectionHeader = new SearchResultItem(0,
                    getApplication().getString(R.string.pointsOfInterest),
                    propertyInfo.getPropertyId());
            resultItems.add(sectionHeader);
        }
        searchables.stream()
                .limit(20)
                .forEach(searchable -> {
                    if (searchable instanceof SearchEntity) {
                        SearchEntity searchEntity = (SearchEntity) searchable;
                        SearchResultItem resultItem =
                                new SearchResultItem(55,
                                        searchable.getName(), propertyInfo.getPropertyId());
                        resultItem.setIconUrl(searchEntity.getIconUrl());
                        // The id joins property id and name, such as "12:Cafe", so two POIs with
                        // one name in a property share an id.
                        resultItem.setId(searchable.getPropertyId() + ":" + searchable.getName());
                        if (!TextUtils.isEmpty(searchable.getMatchWord())) {
                            resultItem.subTitle2 = (String.format(getApplication().getApplicationContext().getString(R.string.resultsFor),
                                    searchable.getMatchWord()));
                        }
                        // A building subtitle is set only for BUILDING-type entities in a property
                        // with more than one building.
                        if (searchEntity.getMapDataType() == Common.MapDataType.BUILDING
                                && propertyInfo.getBuildingInfos().size() > 1) {
                            BuildingInfo buildingInfo = propertyInfo.getBuildingInfos().get(searchable.getBuildingId());
                            if (buildingInfo != null) {
                                resultItem.subTitle1 = !TextUtils.isEmpty(buildingInfo.getLongName())
                                        ? buildingInfo.getLongName() : buildingInfo.getShortName();
                            }
                        }

                        resultItem.setSearchEntity(searchEntity);
                        resultItems.add(resultItem);
                    }
                })
        ;
    }

    /**
     * Returns early on a null propertyInfo or when type 31 is not included; each item's id is the
     * entity's building id as text.
     */
    private void fillBuildings(List<ISearchable> searchables, int limit,
                               PropertyInfo propertyInfo,
                               SearchConfig searchConfig,
                               List<SearchResultItem> resultItems) {

        if (propertyInfo == null) {
            return;
        }

        // Nothing is added unless type 31 is included.
        boolean isBuildingTypeInSearch =
                searchConfig.includedTypes.contains(31);
        if (!isBuildingTypeInSearch) {
            return;
        }

        if (searchables.size() > 0) {
            SearchResultItem sectionHeader = new SearchResultItem(0,
                    getApplication().getString(R.string.buildings), propertyInfo.getPropertyId());
            resultItems.add(sectionHeader);
        }

        searchables.stream()
                .limit(limit)
                .forEach(searchable -> {

                    // The cast relies on every searchable in this list being a SearchEntity.
                    SearchEntity searchEntity = (SearchEntity) searchable;

                    SearchResultItem resultItem = new SearchResultItem(31,
                            searchable.getName(), propertyInfo.getPropertyId());
                    resultItem.setIconUrl(searchEntity.getIconUrl());
                    resultItem.setId(String.valueOf(searchEntity.getBuildingId()));
                    if (!TextUtils.isEmpty(searchEntity.getMatchWord())) {
                        resultItem.subTitle2 = (String.format(getApplication().getApplicationContext().getString(R.string.resultsFor),
                                searchEntity.getMatchWord()));
                    }

                    resultItem.setSearchEntity(searchEntity);
                    resultItems.add(resultItem);

                });

    }

    /**
     * Adds a header carrying the first element's property id, then one type-31 item per non-null
     * building named by its long name.
     */
    private void fillBuildings(List<BuildingInfo> buildingInfos, List<SearchResultItem> resultItems) {
        if (buildingInfos.size() > 0) {
            SearchResultItem sectionHeader = new SearchResultItem(0,
                    getApplication().getString(R.string.buildings),
                    buildingInfos.get(0).getPropertyId());
            resultItems.add(sectionHeader);
        }

        buildingInfos.forEach(buildingInfo -> {
            if (buildingInfo == null) return;

            SearchResultItem resultItem = new SearchResultItem(31,
                    buildingInfo.getLongName(), buildingInfo.getPropertyId());
            resultItem.setIconUrl(buildingInfo.getIconUrl());
            resultItem.setId(String.valueOf(buildingInfo.getBuildingId()));

            resultItems.add(resultItem);
        });
    }

    /**
     * Needs type 50. The header appears only if some entity has floorId other than -1, while items
     * come from Poi.createPoiList over the whole set.
     */
    private void fillPois(CoreApi coreApi, Set<Cms.Entity> entitiesSet, int propertyId,
                          SearchConfig searchConfig, List<SearchResultItem> resultItems) {
        if (!searchConfig.includedTypes.contains(50)) {
            return;
        }

        List<Cms.Entity> entities = entitiesSet.stream()
                .filter(entity -> entity.floorId != -1)
                .collect(Collectors.toList());

        if (entities.size() > 0) {
            SearchResultItem sectionHeader = new SearchResultItem(0,
                    getApplication().getString(R.string.pointsOfInterest), propertyId);
            resultItems.add(sectionHeader);
        }

        Poi.createPoiList(entitiesSet, getCoreApi())
                .forEach(poi -> {
                    SearchResultItem resultItem = new SearchResultItem(
                            50, poi.entityNameId, propertyId);
                    if (poi.entities.size() > 0) {
                        // The icon map is keyed by the device's language code, such as "en"; the
                        // looked-up value is appended to Params.IMAGE_BASE_URL.
                        String s = poi.entities.get(0).iconImage.get(Locale.getDefault()
                                .getLanguage());
                        resultItem.setIconUrl(Params.IMAGE_BASE_URL + s);
                    }
                    resultItem.setId(poi.entityNameId);
                    resultItem.setPoi(poi);
                    resultItems.add(resultItem);
                });
    }

    /**
     * Needs type 41. Matches a case-insensitive substring at three levels, root, second and third,
     * adding them in that order; the flag makes the one header appear before the first level that
     * has matches.
     */
    private void fillCategories(List<Category> rootCategories, String query, int propertyId,
                                SearchConfig searchConfig, List<SearchResultItem> resultItems) {
        if (!searchConfig.includedTypes.contains(41)) {
            return;
        }

        AtomicBoolean sectionHeaderAdded = new AtomicBoolean(false);
        SearchResultItem sectionHeader = new SearchResultItem(0,
                getApplication().getString(R.string.categories), propertyId);

        // Root categories
        List<SearchResultItem> categorySearchResults = rootCategories.stream()
                .filter(Objects::nonNull)
                .filter(category -> category.getName().toLowerCase().contains(query.toLowerCase()))
                .map(category -> {
                    // Only root categories are checked here, by name, against
                    // filteredByCategoryIds.
                    if (filteredByCategoryIds.contains(category.getName())) {
                        return null;
                    }
                    SearchResultItem resultItem = new SearchResultItem(41,
                            category.getName(), propertyId);
                    resultItem.setIconUrl(category.getImageUrl());
                    resultItem.setId(category.getCategoryId());
                    return resultItem;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (categorySearchResults.size() > 0) {
            if (!sectionHeaderAdded.get()) {
                resultItems.add(sectionHeader);
                sectionHeaderAdded.set(true);
            }
            resultItems.addAll(categorySearchResults);
        }

        // 2. Level categories
        List<SearchResultItem> secondLevelCategorySearchResults =
                rootCategories.stream()
                        .flatMap(topLevelCategory -> topLevelCategory.children.stream())
                        .filter(Objects::nonNull)
                        .filter(category -> category.getName().toLowerCase()
                                .contains(query.toLowerCase()))
                        .map(category -> {
                            SearchResultItem resultItem =
                                    new SearchResultItem(41,
                                            category.getName(), propertyId);
                            resultItem.setIconUrl(category.getImageUrl());
                            resultItem.setId(category.getCategoryId());
                            return resultItem;
                        })
                        .collect(Collectors.toList());
        if (secondLevelCategorySearchResults.size() > 0) {
            if (!sectionHeaderAdded.get()) {
                resultItems.add(sectionHeader);
                sectionHeaderAdded.set(true);
            }
            resultItems.addAll(secondLevelCategorySearchResults);
        }

        // 3. Level categories
        List<SearchResultItem> thirdLevelCategorySearchResults =
                rootCategories.stream()
                        .flatMap(topLevelCategory -> topLevelCategory.children.stream())
                        .flatMap(secondLevelCategory -> secondLevelCategory.children.stream())
                        .filter(Objects::nonNull)
                        .filter(category -> category.getName().toLowerCase()
                                .contains(query.toLowerCase()))
                        .map(category -> {
                            SearchResultItem resultItem =
                                    new SearchResultItem(41,
                                            category.getName(), propertyId);
                            resultItem.setIconUrl(category.getImageUrl());
                            resultItem.setId(category.getCategoryId());
                            return resultItem;
                        })
                        .collect(Collectors.toList());
        if (thirdLevelCategorySearchResults.size() > 0) {
            if (!sectionHeaderAdded.get()) {
                resultItems.add(sectionHeader);
                sectionHeaderAdded.set(true);
            }
            resultItems.addAll(thirdLevelCategorySearchResults);
        }
    }

    /**
     * Stores the trimmed id. Returns true only when newly added; empty, null or already present
     * ids give false.
     */
    public boolean addToFilteredCategories(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        if (!filteredByCategoryIds.contains(id.trim())) {
            return filteredByCategoryIds.add(id.trim());
        }

        return false;
    }

    /**
     * Removal compares the trimmed string, as it was added. Null, empty or absent ids return false.
     */
    public boolean removeFromFilteredCategories(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return filteredByCategoryIds.remove(id.trim());
    }

    /**
     * Needs type 21. Only properties known to the property manager whose id is in propertyIds are
     * kept, and the short name is tested only when the long name does not match.
     */
    private void fillProperties(CoreApi coreApi, List<Integer> propertyIds, String query,
                                SearchConfig searchConfig, List<SearchResultItem> resultItems) {
        if (!searchConfig.includedTypes.contains(21)) {
            return;
        }

        List<PropertyInfo> properties = coreApi.propertyManager().getAll().stream()
                .filter(propertyInfo -> propertyIds.contains(propertyInfo.getPropertyId()))
                .filter(propertyInfo -> {
                    boolean matchesLongName =
                            propertyInfo.getLongName().toLowerCase().contains(query.toLowerCase());
                    boolean matchesShortName = false;
                    if (!matchesLongName) {
                        matchesShortName =
                                propertyInfo.getShortName().toLowerCase().contains(query.toLowerCase());
                    }
                    return matchesLongName || matchesShortName;
                })
                .collect(Collectors.toList());
        if (properties.size() > 0) {
            // Property headers and items carry -1 as property id; the item id holds the real
            // property id as text.
            SearchResultItem sectionHeader = new SearchResultItem(0,
                    getApplication().getString(R.string.properties), -1);
            resultItems.add(sectionHeader);
        }
        properties.forEach(propertyInfo -> {
            SearchResultItem resultItem = new SearchResultItem(21,
                    propertyInfo.getLongName(), -1);
            resultItem.setId(String.valueOf(propertyInfo.getPropertyId()));
            resultItem.setIconUrl(propertyInfo.getLogoImageUrl());

            resultItems.add(resultItem);
        });
    }

    public LiveData<SearchResultData> getSearchResultsLiveData() {
        return searchResultsLiveData;
    }

    public LiveData<SearchOnlineConfigData> getShowNoSearchResultsViewLiveData() {
        return showNoSearchResultsViewLiveData;
    }


    @Override
    public boolean isInsideAProperty() {
        // Reads the inside flag from the ModeManager singleton on each call.
        return ModeManager.getInstance().isInside();
    }

    public LiveData<List<SearchResultItem>> getRecentSearchItemsLiveData() {
        return recentSearchItemsLiveData;
    }

    public LiveData<List<String>> getRootCategoryNamesLiveData() {
        return rootCategoryNamesLiveData;
    }

    /**
     * Created on first use, and again if it was shut down, so work sent after onCleared starts a
     * new executor.
     */
    private ExecutorService getExecutorService() {
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        return mExecutorService;
    }

    private ExecutorService getSearchExecutorService() {
        if (searchExecutorService == null || searchExecutorService.isShutdown()) {
            searchExecutorService = Executors.newSingleThreadExecutor();
        }
        return searchExecutorService;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
        }
        if (searchExecutorService != null) {
            searchExecutorService.shutdownNow();
        }
    }

    /**
     * Plain holder of public fields posted to showNoSearchResultsViewLiveData; fields left unset
     * keep their defaults (null, 0).
     */
    public static class SearchOnlineConfigData {
        public String query;
        public boolean searchOnline;
        public SearchConfig searchConfig;
        public int propertyId;

        public static class Builder {
            /**
             * The builder fills this single instance, so build returns the same object each time
             * and later setter calls change it.
             */
            private final SearchOnlineConfigData data = new SearchOnlineConfigData();

            public Builder(boolean searchOnline) {
                this.data.searchOnline = searchOnline;
            }

            public Builder setQuery(String query) {
                this.data.query = query;
                return this;
            }

            public Builder setPropertyId(int propertyId) {
                this.data.propertyId = propertyId;
                return this;
            }

            public Builder setSearchConfig(SearchConfig searchConfig) {
                this.data.searchConfig = searchConfig;
                return this;
            }

            public SearchOnlineConfigData build() {
                return this.data;
            }
        }
    }

    /**
     * The included type codes are the only state; each fill method returns early when its code is
     * missing.
     */
    public static class SearchConfig {
        /**
         * Starts from SearchResultItemType.asSet(); include adds a code and exclude removes it.
         */
        private final Set<Integer> includedTypes = SearchResultItemType.asSet();

        private SearchConfig() {
        }

        public static class SearchConfigBuilder {
            /**
             * build hands out this one instance, so include or exclude after build changes configs
             * already in use.
             */
            private final SearchConfig config = new SearchConfig();

            public SearchConfigBuilder() {
            }

            public SearchConfigBuilder include(Integer searchResultItemType) {
                config.includedTypes.add(searchResultItemType);
                return this;
            }

            public SearchConfigBuilder exclude(Integer searchResultItemType) {
                config.includedTypes.remove(searchResultItemType);
                return this;
            }


            public SearchConfig build() {
                return this.config;
            }
        }
    }

    /**
     * Keeps the given list reference itself, not a copy, so later appends to that list show in
     * earlier posted results.
     */
    public static class SearchResultData {
        public List<SearchResultItem> resultItems = new ArrayList<>();
        public String query;

        public SearchResultData(String query, List<SearchResultItem> resultItems) {
            this.query = query;
            this.resultItems = resultItems;
        }
    }


}
