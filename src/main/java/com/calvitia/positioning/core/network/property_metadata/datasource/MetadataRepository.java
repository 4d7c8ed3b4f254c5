package com.calvitia.positioning.core.network.property_metadata.datasource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.positioning.BuildingSearchEntities;
import com.calvitia.positioning.core.network.property_metadata.StringsHelper;
import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.positioning.core.network.property_metadata.response.Cms;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.coreObjects.SearchFilterHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * In-memory cache of the CMS content (see {@link Cms}) of properties, buildings and entities,
 * filled through {@link MetadataRemoteApi}, and the lookups over it: names and icons for the
 * wrappers of the engine's objects, categories, and the searchable places (SearchEntity) of a
 * property. A place groups the entities of one name key; each building is a place too (of map
 * data type PROPERTY, located at its entities on floor -1).
 *
 * <p>Loads run on the repository's threads. A lookup of content not loaded yet returns null and
 * starts loading it in the background (not again within a minute of a failed load); listeners
 * hear of every property whose content was loaded.</p>
 */
public class MetadataRepository {
    /**
     * How long a property loaded with its buildings counts as current before its sync id is asked
     * again.
     */
    private static final long SYNC_CHECK_INTERVAL_MS = 60_000;
    /**
     * How long after a failed load a lookup does not start the same load again.
     */
    private static final long RETRY_AFTER_FAILURE_MS = 60_000;
    /**
     * Name key of the place of a building, followed by the building id.
     */
    private static final String BUILDING_NAME_KEY_PREFIX = "building_";

    /**
     * The entities a CMS search found.
     */
    public static class SearchResult {
        public final Set<Cms.Entity> entities;

        SearchResult(Set<Cms.Entity> entities) {
            this.entities = entities;
        }
    }

    private final MetadataRemoteApi remoteApi;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "MetadataRepository");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Map<Integer, Cms.Property> properties = new ConcurrentHashMap<>();
    /** Property id to the property's own entities by entity id. */
    private final Map<Integer, Map<Integer, Cms.Entity>> propertyEntities = new ConcurrentHashMap<>();
    private final Map<Integer, Cms.Building> buildings = new ConcurrentHashMap<>();
    /** Building id to the building's entities by entity id. */
    private final Map<Integer, Map<Integer, Cms.Entity>> buildingEntities = new ConcurrentHashMap<>();
    /** Root categories by the sorted property ids they were asked for ("1,2"). */
    private final Map<String, List<Category>> categories = new ConcurrentHashMap<>();
    private final Map<Integer, String> syncIds = new ConcurrentHashMap<>();
    private final Map<Integer, Long> syncCheckTimes = new ConcurrentHashMap<>();
    /** Properties loaded with all their buildings and categories. */
    private final Set<Integer> completeProperties = ConcurrentHashMap.newKeySet();
    private final Map<Integer, Cms.DestinationInstructionsResponse> instructions = new ConcurrentHashMap<>();
    /** Places by property id, made when first asked for and dropped when the property changes. */
    private final Map<Integer, Places> places = new HashMap<>();
    /** Running loads by key; guarded by itself. */
    private final Map<String, CompletableFuture<Void>> loading = new HashMap<>();
    private final Map<String, Long> failedLoads = new ConcurrentHashMap<>();
    private final List<Consumer<Integer>> listeners = new CopyOnWriteArrayList<>();

    public MetadataRepository(Context context, String userId, String licenceId) {
        remoteApi = new MetadataRemoteApi(new File(context.getCacheDir(), "metadata"), userId, licenceId);
    }

    /**
     * The listener is called, on a loading thread, with the id of each property whose content (or
     * the content of one of its buildings) was loaded.
     */
    public void addListener(Consumer<Integer> listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Stops all loading; the repository answers from its cache only afterwards.
     */
    public void onDestroy() {
        listeners.clear();
        executor.shutdownNow();
    }

    // region loading

    /**
     * Loads the given properties (without their buildings' entities) in one request. The future
     * gives the ids of the properties loaded.
     */
    public Future<List<Integer>> loadProperties(List<Integer> propertyIds) {
        List<Integer> ids = new ArrayList<>(propertyIds);
        try {
            return CompletableFuture.supplyAsync(() -> {
                List<Integer> loaded = new ArrayList<>();
                for (Cms.PropertyResponse response : remoteApi.getPropertiesFromServer(ids)) {
                    if (response != null && storeProperty(response)) {
                        loaded.add(response.info.propertyId);
                    }
                }
                loaded.forEach(this::loadCategoriesIfMissing);
                loaded.forEach(this::changed);
                return loaded;
            }, executor);
        } catch (RejectedExecutionException e) {
            return CompletableFuture.completedFuture(new ArrayList<>());
        }
    }

    /**
     * Loads the property, the entities of all its buildings and its categories, unless they were
     * loaded and the server's sync id has not changed since. The sync id is asked at most once a
     * minute; in between, a complete property is not asked for at all. The future completes (never
     * exceptionally) when done, loaded or not.
     */
    public CompletableFuture<Void> loadPropertyAndItsBuildings(int propertyId) {
        Long checked = syncCheckTimes.get(propertyId);
        if (completeProperties.contains(propertyId) && checked != null
                && System.currentTimeMillis() - checked < SYNC_CHECK_INTERVAL_MS) {
            return CompletableFuture.completedFuture(null);
        }
        return load("pb" + propertyId, () -> {
            String syncId = remoteApi.getLatestSyncIdFromServer(propertyId);
            syncCheckTimes.put(propertyId, System.currentTimeMillis());
            if (completeProperties.contains(propertyId) && Objects.equals(syncId, syncIds.get(propertyId))) {
                return true;
            }
            Cms.PropertyResponse response = remoteApi.getPropertyFromServer(propertyId);
            if (response == null || !storeProperty(response)) {
                return false;
            }
            boolean complete = true;
            for (Cms.Building building : response.info.buildings) {
                Cms.BuildingResponse buildingResponse = remoteApi.getBuildingFromServer(propertyId, building.buildingId);
                complete &= buildingResponse != null && storeBuilding(propertyId, buildingResponse);
            }
            List<Integer> ids = Collections.singletonList(propertyId);
            Cms.CategoriesResponse categoriesResponse = remoteApi.getCategoriesFromServer(ids);
            if (categoriesResponse != null) {
                storeCategories(StringsHelper.createCsvString(ids), categoriesResponse);
            } else {
                complete = false;
            }
            if (complete) {
                if (syncId != null) {
                    syncIds.put(propertyId, syncId);
                } else {
                    syncIds.remove(propertyId);
                }
                completeProperties.add(propertyId);
            }
            changed(propertyId);
            return complete;
        });
    }

    /**
     * Loads the entities of the building unless they are loaded. The future completes (never
     * exceptionally) when done, loaded or not.
     */
    public CompletableFuture<Void> loadBuilding(int propertyId, int buildingId) {
        if (buildingEntities.containsKey(buildingId)) {
            return CompletableFuture.completedFuture(null);
        }
        return load("b" + buildingId, () -> {
            Cms.BuildingResponse response = remoteApi.getBuildingFromServer(propertyId, buildingId);
            if (response == null || !storeBuilding(propertyId, response)) {
                return false;
            }
            changed(propertyId);
            return true;
        });
    }

    private CompletableFuture<Void> loadProperty(int propertyId) {
        return load("p" + propertyId, () -> {
            Cms.PropertyResponse response = remoteApi.getPropertyFromServer(propertyId);
            if (response == null || !storeProperty(response)) {
                return false;
            }
            loadCategoriesIfMissing(propertyId);
            changed(propertyId);
            return true;
        });
    }

    /**
     * Runs the task on a loading thread unless the same load runs already (its future is then
     * returned). The task tells whether it loaded.
     */
    private CompletableFuture<Void> load(String key, BooleanSupplier task) {
        synchronized (loading) {
            CompletableFuture<Void> running = loading.get(key);
            if (running != null) {
                return running;
            }
            CompletableFuture<Void> future = new CompletableFuture<>();
            loading.put(key, future);
            try {
                executor.execute(() -> {
                    boolean loaded = false;
                    try {
                        loaded = task.getAsBoolean();
                    } catch (RuntimeException e) {
                        Logger.w(e, "MetadataRepository: loading %s failed", key);
                    } finally {
                        if (loaded) {
                            failedLoads.remove(key);
                        } else {
                            failedLoads.put(key, System.currentTimeMillis());
                        }
                        synchronized (loading) {
                            loading.remove(key);
                        }
                        future.complete(null);
                    }
                });
            } catch (RejectedExecutionException e) {
                loading.remove(key);
                future.complete(null);
            }
            return future;
        }
    }

    private boolean failedRecently(String key) {
        Long failed = failedLoads.get(key);
        return failed != null && System.currentTimeMillis() - failed < RETRY_AFTER_FAILURE_MS;
    }

    private void loadPropertyInBackground(int propertyId) {
        if (propertyId > 0 && !failedRecently("p" + propertyId)) {
            loadProperty(propertyId);
        }
    }

    private void loadBuildingInBackground(int propertyId, int buildingId) {
        if (buildingId > 0 && !failedRecently("b" + buildingId)) {
            loadBuilding(propertyId, buildingId);
        }
    }

    private boolean storeProperty(Cms.PropertyResponse response) {
        Cms.Property info = response.info;
        if (info == null || info.propertyId <= 0) {
            return false;
        }
        info.init();
        for (Cms.Building building : info.buildings) {
            buildings.put(building.buildingId, building);
        }
        propertyEntities.put(info.propertyId, index(response.entities, info.propertyId, -1));
        properties.put(info.propertyId, info);
        return true;
    }

    private boolean storeBuilding(int propertyId, Cms.BuildingResponse response) {
        Cms.Building info = response.info;
        if (info == null || info.buildingId <= 0) {
            return false;
        }
        if (info.propertyId <= 0) {
            info.propertyId = propertyId;
        }
        info.init();
        buildings.put(info.buildingId, info);
        buildingEntities.put(info.buildingId, index(response.entities, info.propertyId, info.buildingId));
        return true;
    }

    /**
     * The entities by entity id, each given the owner's ids where it has none.
     */
    private static Map<Integer, Cms.Entity> index(List<Cms.Entity> entities, int propertyId, int buildingId) {
        Map<Integer, Cms.Entity> indexed = new LinkedHashMap<>();
        if (entities != null) {
            for (Cms.Entity entity : entities) {
                if (entity == null) {
                    continue;
                }
                entity.init();
                if (entity.propertyId <= 0) {
                    entity.propertyId = propertyId;
                }
                if (entity.buildingId <= 0 && buildingId > 0) {
                    entity.buildingId = buildingId;
                }
                indexed.put(entity.entityId, entity);
            }
        }
        return indexed;
    }

    /**
     * Asks the server for the property's categories, which its places name, unless they are
     * stored; blocks.
     */
    private void loadCategoriesIfMissing(int propertyId) {
        List<Integer> ids = Collections.singletonList(propertyId);
        String key = StringsHelper.createCsvString(ids);
        if (!categories.containsKey(key)) {
            Cms.CategoriesResponse response = remoteApi.getCategoriesFromServer(ids);
            if (response != null) {
                storeCategories(key, response);
            }
        }
    }

    private List<Category> storeCategories(String key, Cms.CategoriesResponse response) {
        List<Category> roots = response.categories != null ? response.categories : new ArrayList<>();
        roots.removeIf(Objects::isNull);
        fixChildren(roots);
        categories.put(key, roots);
        return roots;
    }

    private static void fixChildren(List<Category> list) {
        for (Category category : list) {
            if (category.children == null) {
                category.children = new ArrayList<>();
            }
            category.children.removeIf(Objects::isNull);
            fixChildren(category.children);
        }
    }

    /**
     * Drops the property's places and tells the listeners.
     */
    private void changed(int propertyId) {
        synchronized (places) {
            places.remove(propertyId);
        }
        for (Consumer<Integer> listener : listeners) {
            try {
                listener.accept(propertyId);
            } catch (RuntimeException e) {
                Logger.w(e, "MetadataRepository: listener failed");
            }
        }
    }

    // endregion

    // region lookups

    /**
     * The property's content; null when it is not loaded.
     */
    public Cms.Property getProperty(int propertyId) {
        Cms.Property property = properties.get(propertyId);
        if (property == null) {
            loadPropertyInBackground(propertyId);
        }
        return property;
    }

    /**
     * The building's content (names, texts, icon); null when it is not loaded. It comes with its
     * property.
     */
    public Cms.Building getBuilding(int propertyId, int buildingId) {
        Cms.Building building = buildings.get(buildingId);
        if (building == null && !properties.containsKey(propertyId)) {
            loadPropertyInBackground(propertyId);
        }
        return building;
    }

    /**
     * The entity of a building (BUILDING) or of the property's own data (PROPERTY), after waiting
     * for the given load; null when it is not loaded. Without a load to wait for, a missing
     * building or property is loaded in the background.
     */
    public Cms.Entity getEntity(Common.MapDataType mapDataType, int propertyId, int buildingId, int entityId,
                                CompletableFuture<Void> loaded) {
        if (loaded != null) {
            try {
                loaded.join();
            } catch (RuntimeException ignored) {
                // answered from whatever is loaded
            }
        }
        if (mapDataType == Common.MapDataType.BUILDING) {
            Map<Integer, Cms.Entity> entities = buildingEntities.get(buildingId);
            if (entities == null && loaded == null) {
                loadBuildingInBackground(propertyId, buildingId);
            }
            return entities != null ? entities.get(entityId) : null;
        }
        Map<Integer, Cms.Entity> entities = propertyEntities.get(propertyId);
        if (entities == null && loaded == null) {
            loadPropertyInBackground(propertyId);
        }
        return entities != null ? entities.get(entityId) : null;
    }

    /**
     * The root categories of the property (each with its sub-categories); empty when they cannot
     * be had. Blocks while they are asked of the server the first time.
     */
    public List<Category> getRootCategories(int propertyId) {
        return getRootCategories(Collections.singletonList(propertyId));
    }

    /**
     * The root categories of the properties (each with its sub-categories); empty when they
     * cannot be had. Blocks while they are asked of the server the first time.
     */
    public List<Category> getRootCategories(List<Integer> propertyIds) {
        String key = StringsHelper.createCsvString(propertyIds);
        List<Category> cached = categories.get(key);
        if (cached != null) {
            return cached;
        }
        Cms.CategoriesResponse response = remoteApi.getCategoriesFromServer(new ArrayList<>(propertyIds));
        if (response == null) {
            return new ArrayList<>();
        }
        List<Category> roots = storeCategories(key, response);
        synchronized (places) {
            propertyIds.forEach(places::remove);
        }
        return roots;
    }

    /**
     * The places of the property (see the class comment), after waiting for the given load, by
     * their position in name order.
     */
    public Map<Integer, SearchEntity> getSearchEntitiesMap(int propertyId, CompletableFuture<Void> loaded) {
        if (loaded != null) {
            try {
                loaded.join();
            } catch (RuntimeException ignored) {
                // answered from whatever is loaded
            }
        }
        Map<Integer, SearchEntity> map = new LinkedHashMap<>();
        List<SearchEntity> all = getPlaces(propertyId).all;
        for (int i = 0; i < all.size(); i++) {
            map.put(i, all.get(i));
        }
        return map;
    }

    /**
     * The place that has the zone among its locations; null when there is none (yet).
     */
    public SearchEntity getSearchEntity(int propertyId, int buildingId, int floorId, int entityId) {
        requestContent(propertyId, buildingId);
        EntityZone zone = new EntityZone(propertyId, buildingId, floorId, entityId);
        for (SearchEntity place : getPlaces(propertyId).all) {
            if (place.getEntityZones().contains(zone)) {
                return place;
            }
        }
        return null;
    }

    /**
     * The property's outdoor places and its buildings by name key, each with its outdoor
     * locations only (a building: its own locations).
     */
    public BuildingSearchEntities getPropertySearchEntities(int propertyId) {
        requestContent(propertyId, -1);
        return new BuildingSearchEntities(new LinkedHashMap<>(getPlaces(propertyId).outdoor));
    }

    /**
     * The places inside the building by name key, each with its locations in the building only.
     */
    public BuildingSearchEntities getBuildingSearchEntities(int propertyId, int buildingId) {
        requestContent(propertyId, buildingId);
        Map<String, SearchEntity> inside = getPlaces(propertyId).byBuilding.get(buildingId);
        return new BuildingSearchEntities(inside != null ? new LinkedHashMap<>(inside) : new LinkedHashMap<>());
    }

    /**
     * Starts loading the property, or the building's entities, when they are not loaded.
     */
    private void requestContent(int propertyId, int buildingId) {
        if (!properties.containsKey(propertyId)) {
            loadPropertyInBackground(propertyId);
        } else if (buildingId > 0 && !buildingEntities.containsKey(buildingId)) {
            loadBuildingInBackground(propertyId, buildingId);
        }
    }

    // endregion

    // region places

    private static final class Places {
        final List<SearchEntity> all = new ArrayList<>();
        final Map<String, SearchEntity> outdoor = new LinkedHashMap<>();
        final Map<Integer, Map<String, SearchEntity>> byBuilding = new HashMap<>();
    }

    private Places getPlaces(int propertyId) {
        synchronized (places) {
            Places result = places.get(propertyId);
            if (result == null) {
                result = makePlaces(propertyId);
                places.put(propertyId, result);
            }
            return result;
        }
    }

    /**
     * The places from the loaded content: the buildings, then the named, searchable entities
     * grouped by name key (by name when they have none), in name order.
     */
    private Places makePlaces(int propertyId) {
        Places result = new Places();
        Cms.Property property = properties.get(propertyId);
        if (property == null) {
            return result;
        }
        CategoryIndex categoryIndex = new CategoryIndex(categories.get(String.valueOf(propertyId)));

        List<Cms.Entity> entities = new ArrayList<>();
        Map<Integer, Cms.Entity> own = propertyEntities.get(propertyId);
        if (own != null) {
            entities.addAll(own.values());
        }
        Map<Integer, List<Cms.Entity>> buildingLevel = new HashMap<>();
        for (Cms.Building building : property.buildings) {
            Map<Integer, Cms.Entity> inside = buildingEntities.get(building.buildingId);
            if (inside == null) {
                continue;
            }
            for (Cms.Entity entity : inside.values()) {
                if (entity.floorId < 0) {
                    buildingLevel.computeIfAbsent(building.buildingId, id -> new ArrayList<>()).add(entity);
                } else {
                    entities.add(entity);
                }
            }
        }

        for (Cms.Building building : property.buildings) {
            String name = Cms.text(building.longName);
            if (name.isEmpty()) {
                continue;
            }
            List<EntityZone> zones = new ArrayList<>();
            for (Cms.Entity entity : buildingLevel.getOrDefault(building.buildingId, Collections.emptyList())) {
                zones.add(zoneOf(entity));
            }
            if (zones.isEmpty()) {
                zones.add(new EntityZone(propertyId, building.buildingId, -1, -1));
            }
            SearchEntity place = new SearchEntity(Common.MapDataType.PROPERTY,
                    BUILDING_NAME_KEY_PREFIX + building.buildingId, name, Cms.imageUrl(building.iconImage),
                    "", "", Collections.emptySet(), Collections.emptySet(), "", zones);
            result.all.add(place);
            result.outdoor.put(place.getNameKey(), place);
        }

        Map<String, List<Cms.Entity>> groups = new LinkedHashMap<>();
        for (Cms.Entity entity : entities) {
            String name = Cms.text(entity.longName);
            if (!entity.searchable || name.isEmpty()) {
                continue;
            }
            String key = !entity.nameKey.isEmpty() ? entity.nameKey : name;
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(entity);
        }
        for (Map.Entry<String, List<Cms.Entity>> group : groups.entrySet()) {
            String key = group.getKey();
            List<Cms.Entity> members = group.getValue();
            result.all.add(makePlace(key, members, typeOf(members.get(0)), categoryIndex));

            List<Cms.Entity> outdoorMembers = new ArrayList<>();
            Map<Integer, List<Cms.Entity>> membersByBuilding = new LinkedHashMap<>();
            for (Cms.Entity member : members) {
                if (member.buildingId > 0) {
                    membersByBuilding.computeIfAbsent(member.buildingId, id -> new ArrayList<>()).add(member);
                } else {
                    outdoorMembers.add(member);
                }
            }
            if (!outdoorMembers.isEmpty()) {
                result.outdoor.put(key, makePlace(key, outdoorMembers, Common.MapDataType.PROPERTY, categoryIndex));
            }
            membersByBuilding.forEach((buildingId, inside) -> result.byBuilding
                    .computeIfAbsent(buildingId, id -> new LinkedHashMap<>())
                    .put(key, makePlace(key, inside, Common.MapDataType.BUILDING, categoryIndex)));
        }
        Collections.sort(result.all);
        return result;
    }

    private static Common.MapDataType typeOf(Cms.Entity entity) {
        return entity.buildingId > 0 ? Common.MapDataType.BUILDING : Common.MapDataType.PROPERTY;
    }

    private static EntityZone zoneOf(Cms.Entity entity) {
        return new EntityZone(entity.propertyId, entity.buildingId, entity.floorId, entity.entityId);
    }

    /**
     * A place of the entities: name and icon of the first, categories (with their parents) and
     * keywords of all.
     */
    private static SearchEntity makePlace(String key, List<Cms.Entity> members, Common.MapDataType type,
                                          CategoryIndex categoryIndex) {
        Cms.Entity first = members.get(0);
        Set<String> categoryIds = new LinkedHashSet<>();
        Set<String> keywords = new LinkedHashSet<>();
        List<EntityZone> zones = new ArrayList<>();
        for (Cms.Entity member : members) {
            categoryIds.addAll(member.categories);
            keywords.addAll(member.localizedKeywords());
            zones.add(zoneOf(member));
        }
        categoryIds.removeIf(id -> id == null || id.isEmpty());
        String categoryUid = categoryIds.isEmpty() ? "" : categoryIds.iterator().next();
        Set<String> categoryTagUIDs = categoryIndex.withParents(categoryIds);
        Set<String> categoryTags = new LinkedHashSet<>();
        for (String id : categoryTagUIDs) {
            String name = categoryIndex.name(id);
            if (!name.isEmpty()) {
                categoryTags.add(name);
            }
        }
        return new SearchEntity(type, key, Cms.text(first.longName), Cms.imageUrl(first.iconImage),
                categoryUid, categoryIndex.name(categoryUid), categoryTagUIDs, categoryTags,
                String.join(SearchFilterHelpers.KEYWORD_SEPARATOR, keywords), zones);
    }

    /**
     * The categories of a property by id, with each one's parent.
     */
    private static final class CategoryIndex {
        private final Map<String, Category> byId = new HashMap<>();
        private final Map<String, String> parents = new HashMap<>();

        CategoryIndex(List<Category> roots) {
            if (roots != null) {
                add(roots, null);
            }
        }

        private void add(Collection<Category> list, String parentId) {
            for (Category category : list) {
                byId.put(category.getCategoryId(), category);
                if (parentId != null) {
                    parents.put(category.getCategoryId(), parentId);
                }
                add(category.children, category.getCategoryId());
            }
        }

        String name(String categoryId) {
            Category category = byId.get(categoryId);
            return category != null ? category.getName() : "";
        }

        Set<String> withParents(Collection<String> categoryIds) {
            Set<String> result = new LinkedHashSet<>();
            for (String id : categoryIds) {
                for (String current = id; current != null && result.add(current); current = parents.get(current)) {
                    // walks up to the root
                }
            }
            return result;
        }
    }

    // endregion

    // region search and instructions

    /**
     * Searches the CMS entities of the properties by text. Blocks.
     */
    public SearchResult search(String query, List<Integer> propertyIds) throws IOException {
        List<Cms.Entity> found = remoteApi.search(new SearchParams(propertyIds, query));
        Set<Cms.Entity> entities = new LinkedHashSet<>();
        if (found != null) {
            for (Cms.Entity entity : found) {
                if (entity != null) {
                    entity.init();
                    entities.add(entity);
                }
            }
        }
        return new SearchResult(entities);
    }

    /**
     * Searches the keywords of the first property's entities. Blocks, also while the entities
     * found are loaded; hits whose entity cannot be loaded are left out.
     */
    public SearchResult searchInsidePropertyApi(String query, List<Integer> propertyIds) throws IOException {
        List<Cms.PoiSearchEntity> hits = remoteApi.searchInsidePropertyApi(new SearchParams(propertyIds, query));
        Set<Cms.Entity> entities = new LinkedHashSet<>();
        if (hits != null) {
            for (Cms.PoiSearchEntity hit : hits) {
                if (hit == null) {
                    continue;
                }
                Cms.Entity entity;
                if (hit.buildingId > 0) {
                    entity = getEntity(Common.MapDataType.BUILDING, hit.propertyId, hit.buildingId, hit.entityId,
                            loadBuilding(hit.propertyId, hit.buildingId));
                } else {
                    CompletableFuture<Void> loaded = properties.containsKey(hit.propertyId)
                            ? CompletableFuture.completedFuture(null) : loadProperty(hit.propertyId);
                    entity = getEntity(Common.MapDataType.PROPERTY, hit.propertyId, -1, hit.entityId, loaded);
                }
                if (entity != null) {
                    entities.add(entity);
                }
            }
        }
        return new SearchResult(entities);
    }

    /**
     * Passes the property's destination instructions, as a completed future, to the callback on
     * the main thread. With useCache, instructions loaded before are used; otherwise (or when
     * there are none) they are asked of the server. The future holds null when they cannot be had.
     */
    public void loadPropertyDestinationInstructions(int propertyId, boolean useCache,
                                                    Consumer<Future<Cms.DestinationInstructionsResponse>> callback) {
        CompletableFuture<Cms.DestinationInstructionsResponse> future = new CompletableFuture<>();
        future.whenComplete((result, error) -> mainHandler.post(() -> callback.accept(future)));
        try {
            executor.execute(() -> {
                try {
                    Cms.DestinationInstructionsResponse result = useCache ? instructions.get(propertyId) : null;
                    if (result == null) {
                        result = remoteApi.getPropertyDestinationInstructions(propertyId);
                        if (result != null && result.getBuildingRoutingMessages() != null) {
                            instructions.put(propertyId, result);
                        }
                    }
                    future.complete(result);
                } catch (RuntimeException e) {
                    future.completeExceptionally(e);
                }
            });
        } catch (RejectedExecutionException e) {
            future.completeExceptionally(e);
        }
    }

    // endregion
}
