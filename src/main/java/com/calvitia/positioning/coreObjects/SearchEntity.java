package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.MapDataManager;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZoneVector;
import com.calvitia.positioning.CoreApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * A searchable place of a property as the CMS describes it: one name (and name key), icon,
 * categories and keywords, and every location (entity zone) of that name. A building is a place of
 * map data type PROPERTY with a building id; other places have the map data type of their first
 * location. Ordered by name.
 */
public class SearchEntity implements ISearchable, Comparable<SearchEntity> {
    private Common.MapDataType mapDataType = Common.MapDataType.PROPERTY;
    private String nameKey = "";
    private String name = "";
    private String iconUrl = "";
    private String categoryUid = "";
    private String categoryName = "";
    private Set<String> categoryTagUIDs = new LinkedHashSet<>();
    private Set<String> categoryTags = new LinkedHashSet<>();
    private String aggregateKeywords = "";
    private Set<EntityZone> entityZones = new LinkedHashSet<>();
    private String matchWord = "";

    /**
     * An empty place: no name and no locations.
     */
    public SearchEntity() {
    }

    /**
     * @param categoryUid     id of the place's first category ("" for none)
     * @param categoryName    name of that category
     * @param categoryTagUIDs ids of all the place's categories and of their parent categories
     * @param categoryTags    names of the same categories
     */
    public SearchEntity(Common.MapDataType mapDataType, String nameKey, String name, String iconUrl,
                        String categoryUid, String categoryName, Set<String> categoryTagUIDs,
                        Set<String> categoryTags, String aggregateKeywords, Collection<EntityZone> entityZones) {
        this.mapDataType = mapDataType;
        this.nameKey = nameKey;
        this.name = name;
        this.iconUrl = iconUrl;
        this.categoryUid = categoryUid;
        this.categoryName = categoryName;
        this.categoryTagUIDs = new LinkedHashSet<>(categoryTagUIDs);
        this.categoryTags = new LinkedHashSet<>(categoryTags);
        this.aggregateKeywords = aggregateKeywords;
        this.entityZones = new LinkedHashSet<>(entityZones);
    }

    /**
     * A copy (sharing the zones' objects).
     */
    public static SearchEntity from(SearchEntity other) {
        SearchEntity copy = new SearchEntity(other.mapDataType, other.nameKey, other.name, other.iconUrl,
                other.categoryUid, other.categoryName, other.categoryTagUIDs, other.categoryTags,
                other.aggregateKeywords, other.entityZones);
        copy.matchWord = other.matchWord;
        return copy;
    }

    /**
     * The place of this one entity: the entity's own location only, with the name, icon,
     * categories and keywords of the place it belongs to when the CMS has one.
     */
    public static SearchEntity from(Entity entity) {
        EntityZone zone = new EntityZone(entity.getCppEntity().getEntityZone());
        SearchEntity place = entity.getCmsPlace();
        if (place != null) {
            SearchEntity single = from(place);
            single.mapDataType = entity.getMapDataType();
            single.entityZones = new LinkedHashSet<>(Collections.singletonList(zone));
            return single;
        }
        return new SearchEntity(entity.getMapDataType(), entity.getEntityNameKey(), entity.getName(),
                entity.getIconUrl(), "", "", new LinkedHashSet<>(), new LinkedHashSet<>(), "",
                Collections.singletonList(zone));
    }

    /**
     * The property of the first location; -1 without locations.
     */
    @Override
    public int getPropertyId() {
        return entityZones.isEmpty() ? -1 : entityZones.iterator().next().getPropertyId();
    }

    /**
     * The building of the first location; -1 without locations or outdoors.
     */
    @Override
    public int getBuildingId() {
        return entityZones.isEmpty() ? -1 : entityZones.iterator().next().getBuildingId();
    }

    /**
     * The floor of the first location; -1 without locations.
     */
    @Override
    public int getFloorId() {
        return entityZones.isEmpty() ? -1 : entityZones.iterator().next().getFloorId();
    }

    @Override
    public String getName() {
        return name;
    }

    public String getNameKey() {
        return nameKey;
    }

    public Common.MapDataType getMapDataType() {
        return mapDataType;
    }

    @Override
    public String getAggregateKeywords() {
        return aggregateKeywords;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public Set<String> getCategoryTags() {
        return categoryTags;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public Set<String> getCategoryTagUIDs() {
        return categoryTagUIDs;
    }

    @Override
    public String getCategoryUid() {
        return categoryUid;
    }

    /**
     * On a background thread: the locations of all zones, loading map data where needed (zones
     * whose entity cannot be found are left out).
     */
    @Override
    public void getLocations(CoreApi coreApi, Consumer<List<MercatorZone>> locationsCallback) {
        List<EntityZone> zones = new ArrayList<>(entityZones);
        CompletableFuture.runAsync(() -> {
            MercatorZoneVector locations = new MercatorZoneVector();
            for (EntityZone zone : zones) {
                MercatorZone location = MapDataManager.getInstance().getEntityZoneLocation(zone.cppEntityZone);
                if (location != null) {
                    locations.add(location);
                }
            }
            locationsCallback.accept(locations);
        });
    }

    /**
     * The locations known without loading map data (see EntityZone.getLocation).
     */
    @Override
    public MercatorZoneVector getLocations() {
        MercatorZoneVector locations = new MercatorZoneVector();
        for (EntityZone zone : entityZones) {
            MercatorZone location = zone.getLocation();
            if (location != null) {
                locations.add(location);
            }
        }
        return locations;
    }

    @Override
    public Set<EntityZone> getEntityZones() {
        return entityZones;
    }

    @Override
    public void setMatchWord(String matchWord) {
        this.matchWord = matchWord != null ? matchWord : "";
    }

    @Override
    public String getMatchWord() {
        return matchWord;
    }

    /**
     * By name ignoring case, then by name key.
     */
    @Override
    public int compareTo(SearchEntity other) {
        int byName = String.CASE_INSENSITIVE_ORDER.compare(name, other.name);
        return byName != 0 ? byName : nameKey.compareTo(other.nameKey);
    }

    @Override
    public String toString() {
        return "SearchEntity{" + nameKey + ", " + name + ", zones=" + entityZones + "}";
    }
}
