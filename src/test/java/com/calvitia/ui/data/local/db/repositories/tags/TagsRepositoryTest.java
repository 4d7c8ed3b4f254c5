/*
 * Tests of the tags repository, whose calls report through a callback instead of returning a
 * value. The call helper turns each request into a blocking result: it completes a future from the
 * callback, records the callback's thread, and waits through SdkHost.await, so the asserts read
 * like plain return values. The first test walks tags through create, fetch, search, upsert and
 * removal, then checks that no callback ran on the main looper's thread. The second test checks a
 * batch removal and an empty one.
 */
package com.calvitia.ui.data.local.db.repositories.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.calvitia.testing.SdkHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TagsRepositoryTest {
    private TagsRepository tags;
    private final List<Thread> callbackThreads = new ArrayList<>();

    @Before
    public void setUp() {
        // The static onDestroy runs before getInstance, and again in tearDown, so each test starts
        // from the same reset of the shared repository rather than the one a previous test used.
        TagsRepository.onDestroy();
        tags = TagsRepository.getInstance(SdkHost.app());
    }

    @After
    public void tearDown() {
        TagsRepository.onDestroy();
    }

    @Test
    public void tagsAreStoredFoundAndRemovedOnTheWorkerThread() {
        // The Tag arguments, as the getters below read them back, are type, name, property id,
        // building id, floor id, x and y. createTag answers with a boolean, while createCustomTag
        // answers with the new tag's id, which the fetches below use.
        assertTrue(call(done -> tags.createTag(new Tag(Tag.TAG_TYPE_1, "Cafe corner", 1, 10, 101, 10.5, 20.25, 0), done)));
        int parkingId = call(done -> tags.createCustomTag(new Tag(Tag.TAG_TYPE_2, "Parking spot", 1, 20, 201, 30, 40, 0), done));
        // The result is discarded, so the type argument is given explicitly for call to infer.
        this.<Boolean>call(done -> tags.createTag(new Tag(Tag.TAG_TYPE_1, "Cafe elsewhere", 2, 30, 301, 50, 60, 0), done));

        Tag parking = call(done -> tags.fetchTagById(parkingId, done));
        assertEquals("Parking spot", parking.getName());
        assertEquals(20, parking.getBuildingId());
        assertEquals(201, parking.getFloorId());
        assertEquals(30.0, parking.getX(), 1e-9);
        assertEquals(Set.of("Cafe corner", "Parking spot", "Cafe elsewhere"), names(call(tags::fetchTags)));
        // Filtering by property 1 leaves out "Cafe elsewhere", which is stored under property 2.
        assertEquals(Set.of("Cafe corner", "Parking spot"), names(call(done -> tags.fetchTagsByProperty(1, done))));
        // The search matches part of the title, in the property asked for.
        assertEquals(Set.of("Cafe corner"), names(call(done -> tags.searchTags(1, "caf", done))));

        // Upsert replaces the tag of the same id.
        parking.setTitle("Parking level 2");
        // The explicit Consumer<Tag> type lets the chained getName compile, since the lambda alone
        // gives call no type to infer.
        assertEquals("Parking level 2", call((Consumer<Tag> done) -> tags.upsert(parking, done)).getName());
        assertEquals("Parking level 2", call((Consumer<Tag> done) -> tags.fetchTagById(parkingId, done)).getName());

        assertTrue(call(done -> tags.removeTag(parking, done)));
        // After the removal, fetching the id hands back null rather than failing.
        assertNull(call((Consumer<Tag> done) -> tags.fetchTagById(parkingId, done)));
        assertTrue(call(tags::removeAllTags));
        assertTrue(call(tags::fetchTags).isEmpty());

        // callbackThreads holds one entry per callback made in this test, and none of them may be
        // the main looper's thread.
        for (Thread thread : callbackThreads) {
            assertNotSame(Looper.getMainLooper().getThread(), thread);
        }
    }

    @Test
    public void removingSeveralTagsRemovesJustThose() {
        int first = call(done -> tags.createCustomTag(new Tag(Tag.TAG_TYPE_1, "First", 1, 10, 101, 1, 1, 0), done));
        int second = call(done -> tags.createCustomTag(new Tag(Tag.TAG_TYPE_1, "Second", 1, 10, 101, 2, 2, 0), done));
        this.<Integer>call(done -> tags.createCustomTag(new Tag(Tag.TAG_TYPE_1, "Third", 1, 10, 101, 3, 3, 0), done));

        // Only the two ids given are removed, so "Third" is kept.
        assertTrue(call(done -> tags.removeTags(new ArrayList<>(Arrays.asList(first, second)), done)));

        assertEquals(Set.of("Third"), names(call(tags::fetchTags)));
        // Nothing asked, nothing removed.
        assertFalse(this.<Boolean>call(done -> tags.removeTags(new ArrayList<>(), done)));
    }

    private static Set<String> names(List<Tag> list) {
        return list.stream().map(Tag::getName).collect(Collectors.toSet());
    }

    /** What the repository hands its callback, noting the thread it called back on. */
    private <T> T call(Consumer<Consumer<T>> request) {
        CompletableFuture<T> result = new CompletableFuture<>();
        request.accept(value -> {
            // The thread is recorded before the future completes, so it is in the list by the time
            // await returns.
            callbackThreads.add(Thread.currentThread());
            result.complete(value);
        });
        return SdkHost.await(result);
    }
}
