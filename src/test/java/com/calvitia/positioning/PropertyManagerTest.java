/*
 * Tests for the property catalogue, property and building data, entity lookup and POI search on
 * the sample campus. Every test creates a CoreApi and initializes it behind the licence through
 * SdkHost. Each asynchronous call hands a callback that completes a CompletableFuture, and the
 * test blocks on it with SdkHost.await. Synchronous cache lookups are checked before and after
 * downloads to show what each download stores.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.CppPropertyData;
import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.CategoriesResult;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.PoiFilter;
import com.calvitia.positioning.coreObjects.PropertyData;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.cppObjects.modules.network.Login.AuthenticationManager;
import com.calvitia.positioning.interfaces.PropertyDataDownloadListener;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * The property catalogue, property and building data with entity lookup, and POI search
 * (CoreApi.propertyManager(), buildingManager()) on the sample campus, behind the licence.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyManagerTest {

    /**
     * Keeps the collection's iteration order, so assertEquals against a list also checks the order
     * the API returned.
     */
    private static List<String> names(Collection<? extends ISearchable> searchables) {
        return searchables.stream().map(ISearchable::getName).collect(Collectors.toList());
    }

    /**
     * Turns the listener-style deserializePropertyDataAsync into a future. Progress updates are
     * ignored, so only onPropertyDataReady completes it, and that can carry null for an unknown
     * property.
     */
    private static CompletableFuture<CppPropertyData> deserialize(CoreApi.PropertyManager properties, int propertyId) {
        CompletableFuture<CppPropertyData> ready = new CompletableFuture<>();
        properties.deserializePropertyDataAsync(propertyId, new PropertyDataDownloadListener() {
            @Override
            public void onPropertyDataReady(CppPropertyData data) {
                ready.complete(data);
            }

            @Override
            public void onPropertyDataProgress(int numDownloadedBuildings, int numTotalBuildings) {
            }
        });
        return ready;
    }

    @Test
    @Config(qualifiers = "fr")
    public void theCatalogueListsTheAllowedPropertiesWithTheirCmsNames() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        CoreApi.PropertyManager properties = coreApi.propertyManager();

        // A login that allows another property only leaves the catalogue empty.
        AuthenticationManager login = AuthenticationManager.getInstance(SdkHost.app());
        // The campus offers only property 1, so allowing only property 2 leaves nothing in common
        // and both getInfos and getAll come back empty.
        login.saveAllowedProperties(Collections.singletonList(2));
        assertTrue(properties.getInfos().isEmpty());
        assertTrue(properties.getAll().isEmpty());

        // Allowing 1 and 2 yields exactly {1}: the catalogue holds the campus properties that the
        // login also allows.
        login.saveAllowedProperties(Arrays.asList(1, 2));
        assertEquals(Collections.singleton(1), properties.getAllIds());
        assertEquals(Collections.singleton(1), properties.getInfos().keySet());
        // The engine knows the campus by its English name only: the French one is the CMS's.
        assertEquals(Collections.singletonList("Campus Maple Hill"),
                properties.getAll().stream().map(PropertyInfo::getLongName).collect(Collectors.toList()));
        // getInfo gives null for an unknown id, and getInfoOptional gives an empty Optional for
        // the same case.
        PropertyInfo campus = properties.getInfo(1);
        assertEquals(1, campus.getPropertyId());
        assertEquals("Maple Hill", campus.getShortName());
        assertEquals("Pavillon des sciences", campus.getBuildingInfos().get(20).getLongName());
        assertEquals(1, properties.getInfoOptional(1).get().getPropertyId());
        assertFalse(properties.getInfoOptional(99).isPresent());
        assertNull(properties.getInfo(99));
    }

    @Test
    public void propertyAndBuildingDataAreDownloadedCachedAndLookedUp() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        CoreApi.PropertyManager properties = coreApi.propertyManager();
        CoreApi.BuildingManager buildings = coreApi.buildingManager();

        // Nothing is cached before a download; cache lookups never download.
        assertNull(properties.getCached(1));
        // The four-argument getEntity takes property, building, floor and entity ids and answers
        // only from the cache, so it is null until something is downloaded.
        assertNull(properties.getEntity(1, 20, 202, 2005));
        assertNull(buildings.getCachedBuildingData(20));

        CompletableFuture<PropertyData> campusData = new CompletableFuture<>();
        // downloadAndCache fills the cache that getCached and the synchronous getEntity read from.
        // Its entity map iterates in key order, 3001 to 3003.
        properties.downloadAndCache(1, campusData::complete);
        assertEquals(Arrays.asList(3001, 3002, 3003),
                new ArrayList<>(SdkHost.await(campusData).getPropertyEntities().keySet()));
        assertEquals("The Quad", properties.getCached(1).getEntity(3001).getName());
        // Building and floor -1 address an entity held at the property level rather than in a
        // building.
        assertEquals("Bike Parking", properties.getEntity(1, -1, -1, 3002).getName());
        assertEquals(1, SdkHost.await(deserialize(properties, 1)).getPropertyId());

        // An entity of a building that is not loaded yet: its building is downloaded.
        EntityZone studyRoom = new EntityZone(1, 20, 202, 2005);
        // The synchronous lookup misses here because building 20 has not been loaded yet.
        assertNull(properties.getCachedEntity(studyRoom));
        CompletableFuture<Entity> found = new CompletableFuture<>();
        // The asynchronous getEntity loads building 20 first. The lookups that follow show that
        // both the entity and the building data stay cached afterwards.
        properties.getEntity(studyRoom, found::complete);
        Entity entity = SdkHost.await(found);
        assertEquals("Study Room S201", entity.getName());
        assertEquals(202, entity.getFloorId());
        assertEquals("Study Room S201", properties.getCachedEntity(studyRoom).getName());
        assertEquals("Study Room S201", properties.getEntity(1, 20, 202, 2005).getName());
        assertNotNull(buildings.getCachedBuildingData(20));

        CompletableFuture<BuildingData> arts = new CompletableFuture<>();
        // getBuildingData on a building that is not yet cached still delivers its entities, keyed
        // in ascending id order.
        buildings.getBuildingData(10, arts::complete);
        assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1005, 1006, 1007),
                new ArrayList<>(SdkHost.await(arts).getBuildingEntities().keySet()));
        CompletableFuture<BuildingData> science = new CompletableFuture<>();
        // downloadAndCache on building 20, which is already cached, still calls back with its
        // data.
        buildings.downloadAndCache(20, science::complete);
        assertEquals("Computer Lab S202", SdkHost.await(science).getEntity(2006).getName());
        assertEquals("Science Hall", buildings.getBuildingInfo(20).getLongName());
        assertEquals("Arts Building", properties.getBuildingInfo(1, 10).get().getLongName());
        // Building 30 is not part of property 1, so the Optional is empty rather than null.
        assertFalse(properties.getBuildingInfo(1, 30).isPresent());

        // What the campus does not have comes back as null.
        CompletableFuture<PropertyData> unknownProperty = new CompletableFuture<>();
        // Unknown ids still invoke the callback, with null, so the awaits below complete instead
        // of waiting.
        properties.downloadAndCache(99, unknownProperty::complete);
        assertNull(SdkHost.await(unknownProperty));
        CompletableFuture<Entity> inUnknownProperty = new CompletableFuture<>();
        properties.getEntity(new EntityZone(99, -1, -1, 3001), inUnknownProperty::complete);
        assertNull(SdkHost.await(inUnknownProperty));
        CompletableFuture<Entity> unknownEntity = new CompletableFuture<>();
        // A known property and building do not help when the entity id is unknown: the result is
        // still null.
        properties.getEntity(new EntityZone(1, 20, 201, 2999), unknownEntity::complete);
        assertNull(SdkHost.await(unknownEntity));
        assertNull(SdkHost.await(deserialize(properties, 99)));
        CompletableFuture<BuildingData> unknownBuilding = new CompletableFuture<>();
        buildings.downloadAndCache(99, unknownBuilding::complete);
        assertNull(SdkHost.await(unknownBuilding));
        assertNull(buildings.getBuildingInfo(99));
    }

    @Test
    public void poiSearchFiltersByCategoriesAndFindsPlacesByName() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        CoreApi.PropertyManager properties = coreApi.propertyManager();

        // Every named, searchable place: the two buildings and the entities (not the path).
        CompletableFuture<List<? extends ISearchable>> all = new CompletableFuture<>();
        // A null filter applies no filtering and returns all 17 named places.
        properties.searchPoi(1, null, all::complete);
        List<String> allNames = names(SdkHost.await(all));
        assertEquals(17, allNames.size());
        assertTrue(allNames.containsAll(Arrays.asList("Arts Building", "Science Hall", "The Quad", "Maple Café")));
        assertFalse(allNames.contains("Campus Walk"));

        // Places in all categories of one intersection filter: a category by id or by name, a
        // place counting as in the parents of its categories.
        PoiFilter labsOrCafes = new PoiFilter.Builder()
                .addFilter(new PoiFilter.PoiIntersectionFilter.Builder()
                        .addCategory("teaching").addCategory("Laboratories").build())
                .addFilter(new PoiFilter.PoiIntersectionFilter.Builder().addCategory("cafe").build())
                .build();
        // Places are OR-ed across intersection filters and AND-ed within one. "teaching" plus
        // "Laboratories" matches the labs, because Laboratories is a child of Teaching and a place
        // counts as being in its category's parents. "cafe" matches the café. Categories may be
        // given by id or by name.
        CompletableFuture<List<? extends ISearchable>> filtered = new CompletableFuture<>();
        properties.searchPoi(1, labsOrCafes, filtered::complete);
        assertEquals(new HashSet<>(Arrays.asList("Chemistry Lab S101", "Computer Lab S202", "Maple Café")),
                new HashSet<>(names(SdkHost.await(filtered))));

        CompletableFuture<CategoriesResult> categories = new CompletableFuture<>();
        properties.getCategories(1, categories::complete);
        // getCategories returns only the roots, in order. Each root's children field holds its
        // subcategories, so roots.get(2) is Teaching.
        List<Category> roots = SdkHost.await(categories).getCategories();
        assertEquals(Arrays.asList("Food & Drink", "Study", "Teaching", "Entrances & stairs", "Outdoors"),
                roots.stream().map(Category::getName).collect(Collectors.toList()));
        assertEquals(Arrays.asList("Lecture halls", "Classrooms", "Laboratories"),
                roots.get(2).children.stream().map(Category::getName).collect(Collectors.toList()));

        // The places in name order, and those a text finds, most relevant first.
        CompletableFuture<List<SearchEntity>> listed = new CompletableFuture<>();
        // The same places as the unfiltered searchPoi, returned sorted case-insensitively by name.
        properties.getSearchEntityListByPropertyId(1, listed::complete);
        List<SearchEntity> places = SdkHost.await(listed);
        List<String> sorted = new ArrayList<>(names(places));
        // Sorting a copy and comparing it with the original checks that the list was already in
        // case-insensitive order.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names(places));
        assertEquals(new HashSet<>(allNames), new HashSet<>(sorted));

        CompletableFuture<List<SearchEntity>> quiet = new CompletableFuture<>();
        // Results are ranked by relevance, and getMatchWord reports the word that matched the
        // query.
        properties.findEntityByName("quiet", 1, quiet::complete);
        List<SearchEntity> quietPlaces = SdkHost.await(quiet);
        assertEquals(Arrays.asList("Arts Library", "Study Room S201"), names(quietPlaces));
        assertEquals("quiet", quietPlaces.get(0).getMatchWord());
        // Filters and ranks the already-fetched list without a callback. The ranking differs from
        // findEntityByName, and the match word "Study" keeps the case of the matched text, not the
        // lowercase query.
        List<? extends ISearchable> study = coreApi.utilities().filterAndSortSearchables("study", places);
        assertEquals(Arrays.asList("Study Room S201", "Arts Library"), names(study));
        assertEquals("Study", study.get(1).getMatchWord());
    }
}
