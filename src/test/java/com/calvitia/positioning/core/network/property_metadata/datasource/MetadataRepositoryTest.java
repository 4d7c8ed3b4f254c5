/*
 * Tests the metadata repository, and the property manager's search and category calls, against CMS
 * content the test backend serves for property 1. Callbacks complete CompletableFutures, read with
 * a 10-second timeout. The instructions helper polls instead, since its callback runs on the main
 * thread. The tests cover search by name, keyword and category; root categories and their
 * children; caching of destination instructions; a 404 answer for an unknown property; and asking
 * again for categories after an unreachable server.
 */
package com.calvitia.positioning.core.network.property_metadata.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitia.backend.BackendServer;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.positioning.core.network.property_metadata.response.Cms;
import com.calvitia.positioning.coreObjects.CategoriesResult;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MetadataRepositoryTest {

    @Test
    public void searchCategoriesAndNamesComeFromTheContentServer() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);
        CoreApi.PropertyManager properties = coreApi.propertyManager();

        CompletableFuture<List<SearchEntity>> lectureHalls = new CompletableFuture<>();
        properties.findEntityByName("lecture", 1, lectureHalls::complete);
        // Both halls contain "lecture", and the list is asserted in the order returned.
        assertEquals(List.of("Lecture Hall A101", "Lecture Hall S102"), names(lectureHalls.get(10, TimeUnit.SECONDS)));

        // Found by a keyword, with its category and the category's parent.
        CompletableFuture<List<SearchEntity>> coffee = new CompletableFuture<>();
        properties.findEntityByName("coffee", 1, coffee::complete);
        // "coffee" is not in the café's name, so this first hit comes through a keyword.
        SearchEntity cafe = coffee.get(10, TimeUnit.SECONDS).get(0);
        assertEquals("Maple Café", cafe.getName());
        // containsAll allows more tags; the match must carry both the category and its parent.
        assertTrue(cafe.getCategoryTags().containsAll(List.of("Cafés", "Food & Drink")));

        CompletableFuture<CategoriesResult> categories = new CompletableFuture<>();
        properties.getCategories(1, categories::complete);
        List<Category> roots = categories.get(10, TimeUnit.SECONDS).getCategories();
        // Root categories in server order; "food" is the first root, and its only child is "cafe".
        assertEquals(List.of("food", "study", "teaching", "access", "outdoors"), ids(roots));
        assertEquals(List.of("cafe"), ids(roots.get(0).children));

        MetadataRepository repository = ((CalvitiaCoreApi) coreApi).getMetadataRepository();
        // Searches the repository directly across a list of property ids; only entity 3002 carries
        // "bike".
        MetadataRepository.SearchResult bikes = repository.search("bike", List.of(1));
        assertEquals(List.of(3002), bikes.entities.stream().map(e -> e.entityId).collect(Collectors.toList()));
        assertEquals("Maple Hill Campus", Cms.text(repository.getProperty(1).longName));
        assertEquals("20 Maple Hill Road, Maple Hill", repository.getBuilding(1, 20).fullAddress);
    }

    @Test
    public void destinationInstructionsAreLoadedThenTakenFromTheCache() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);
        MetadataRepository repository = ((CalvitiaCoreApi) coreApi).getMetadataRepository();
        BackendServer backend = SdkHost.backend();

        // The first load passes useCache false, so it goes to the server.
        Cms.DestinationInstructionsResponse instructions = instructions(repository, 1, false);
        Cms.BuildingRoutingMessages arts = instructions.getBuildingRoutingMessages().get(0);
        assertEquals(10, arts.getBuildingId());
        assertEquals(1006, arts.getRoutingMessages().get(1).getEntityId());
        assertEquals("Keep your voice down: the Arts Library is a quiet zone.", arts.getRoutingMessages().get(1).getEndMsg());

        // The second load uses the cache: the request count stays at 1 and the same two buildings
        // come back.
        assertEquals(2, instructions(repository, 1, true).getBuildingRoutingMessages().size());
        assertEquals(1, backend.requestCount("/cms/api/v1/instructions/1"));

        // A property the server does not know: the answer carries its status and no messages.
        Cms.DestinationInstructionsResponse unknown = instructions(repository, 99, true);
        assertEquals(404, unknown.getResponseCode());
        // The answer for an unknown property is null, not an empty list.
        assertNull(unknown.getBuildingRoutingMessages());
    }

    @Test
    public void categoriesTheServerCouldNotGiveAreAskedAgain() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);
        MetadataRepository repository = ((CalvitiaCoreApi) coreApi).getMetadataRepository();

        BackendServer.stop();
        try {
            // An unreachable server gives an empty list rather than an exception.
            assertEquals(List.of(), repository.getRootCategories(1));
        } finally {
            SdkHost.backend();
        }
        // Once the server is back, the same call returns all five roots, so the empty answer was
        // not kept.
        assertEquals(5, repository.getRootCategories(1).size());
    }

    /** Loads the instructions and waits for them on the main thread, where the callback runs. */
    private static Cms.DestinationInstructionsResponse instructions(MetadataRepository repository, int propertyId,
                                                                    boolean useCache) throws Exception {
        // The callback hands over a Future, which this outer future collects.
        CompletableFuture<Future<Cms.DestinationInstructionsResponse>> delivered = new CompletableFuture<>();
        repository.loadPropertyDestinationInstructions(propertyId, useCache, delivered::complete);
        assertTrue(SdkHost.waitFor(delivered::isDone, 10_000));
        // isDone is already true here, so the outer get returns at once and the inner get gives
        // the loaded response.
        return delivered.get().get();
    }

    private static List<String> names(List<SearchEntity> entities) {
        return entities.stream().map(SearchEntity::getName).collect(Collectors.toList());
    }

    private static List<String> ids(List<Category> categories) {
        return categories.stream().map(Category::getCategoryId).collect(Collectors.toList());
    }
}
