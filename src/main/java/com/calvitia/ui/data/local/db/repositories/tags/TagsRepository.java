package com.calvitia.ui.data.local.db.repositories.tags;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stores and reads {@link Tag} items, running each database call on a background thread.
 */

public class TagsRepository {

    /**
     * Shared instance, created on first getInstance and cleared by onDestroy.
     */
    private static TagsRepository instance;

    private final TagsDbHelper tagsDbHelper;


    /**
     * Single-thread executor, so repository tasks run one at a time in submission order.
     */
    private ExecutorService mExecutorService;


    /**
     * Synchronized so concurrent first calls build only one repository. Later calls return the
     * existing instance and ignore the context passed in.
     */
    public static synchronized TagsRepository getInstance(Context context) {

        if(instance == null)
            instance = new TagsRepository(context);

        return instance;
    }

    private TagsRepository(Context context) {

        tagsDbHelper = new TagsDbHelper(context);
    }

    // Don't forget to call onDestroy to release resources.
    public static void onDestroy() {

        if(instance != null) {
            // shutdownNow interrupts the running task and drops queued ones, so their callbacks
            // may never be called.
            if(instance.mExecutorService != null && !instance.mExecutorService.isShutdown())
                instance.mExecutorService.shutdownNow();

            instance.mExecutorService = null;
            instance.tagsDbHelper.close();
        }

        // The next getInstance builds a new repository with a new helper. A caller still holding
        // the old reference gets a fresh executor on its next call, because getExecutorService
        // recreates it.
        instance = null;
    }

    /**
     * Create single tag.
     * @param tag {@link Tag} object to create.
     * @param onResult {@link Consumer} to pass the result {@link Boolean}.
     */
    public void createTag(Tag tag, Consumer<Boolean> onResult) {

        // Callbacks run on the executor's worker thread, not the caller's thread. Consumers that
        // touch views must switch threads themselves.
        getExecutorService().execute(() -> {
            boolean result = tagsDbHelper.insertTag(tag) != -1; // -1 if it fails
            if(onResult != null) {
                onResult.accept(result);
            }
        });
    }

    /**
     * Create single tag returning it's inserted id.
     * @param tag {@link Tag} object to create.
     * @param onResult {@link Consumer} to pass the result {@link Integer}.
     */
    public void createCustomTag(Tag tag, Consumer<Integer> onResult) {

        // A null tag is answered at once on the caller's thread with -1, without using the
        // executor.
        if(tag == null) {
            if(onResult != null) {
                onResult.accept(-1);
            }
            return;
        }

        getExecutorService().execute(() -> {
            int result = tagsDbHelper.insertTag(tag); // -1 if it fails
            if(onResult != null) {
                onResult.accept(result);
            }
        });
    }

    /**
     * It will insert the {@link Tag} if it's a new tag, or replace the existing one for the
     * equivalent {@link Tag} unique ID.
     * @param tag {@link Tag} object to upsert.
     * @param onResult {@link Consumer} to pass the result {@link Tag} being successful or error.
     */
    public void upsert(Tag tag, Consumer<Tag> onResult) {

        // The callback gets the row as read back after the write, or null when the insert fails or
        // the read-back finds nothing.
        getExecutorService().execute(() -> {

            int tagId = tag.getId();

            ContentValues values = new ContentValues(); // The values to insert
            // The tag's own ID is written. With CONFLICT_REPLACE, a row that clashes with an
            // existing one on a unique constraint replaces it instead of failing.
            values.put("ID", tagId);
            values.put("TITLE", tag.getTitle());
            values.put("ICON", tag.getTagIcon());
            values.put("ICON_SIZE", tag.getTagIconSize());
            values.put("PROPERTY_ID", tag.getPropertyId());
            values.put("BUILDING_ID", tag.getBuildingId());
            values.put("FLOOR_ID", tag.getFloorId());
            values.put("X", tag.getX());
            values.put("Y", tag.getY());
            values.put("Z", tag.getZ());
            values.put("TAG_TYPE", tag.getTagType());
            // The timestamp is set to now on every upsert, so replacing a tag also resets its
            // creation time.
            values.put("CREATION_TIMESTAMP", System.currentTimeMillis());

            long id = tagsDbHelper
                    .getWritableDatabase()
                    .insertWithOnConflict(
                            "tags",
                            null,
                            values,
                            SQLiteDatabase.CONFLICT_REPLACE);

            int insertId = (int) id; // -1 if the insert failed

            // The lookup uses the returned row ID, so a failed insert skips the read entirely.
            Tag item = insertId != -1 ? tagsDbHelper.getTagById(insertId) : null;

            if(insertId != -1 && item != null) {
                if(onResult != null) {
                    onResult.accept(item);
                }
            }
            else {
                if(onResult != null) {
                    onResult.accept(null);
                }
            }
        });
    }

    /**
     * Fetch a single {@link Tag} by it's {@link Tag} ID.
     * @param tagId The {@link Tag} ID value.
     * @param onResult {@link Consumer} to pass the result {@link Tag} if there is an item for this ID.
     */
    public void fetchTagById(int tagId, Consumer<Tag> onResult) {

        getExecutorService().execute(() -> {
            Tag result = tagsDbHelper.getTagById(tagId);
            if(onResult != null) {
                onResult.accept(result);
            }
        });
    }


    /**
     * Fetch the list of all {@link Tag}.
     * @param onResult {@link Consumer} to pass the result {@link List} of {@link Tag}.
     */
    public void fetchTags(Consumer<List<Tag>> onResult) {

        getExecutorService().execute(() -> {
            List<Tag> result = tagsDbHelper.getAllTags();
            if(onResult != null) {
                onResult.accept(result);
            }
        });
    }

    /**
     * Fetch a list of {@link Tag} by it's {@link Property} ID.
     * @param propertyId The {@link Property} ID value.
     * @param onResult {@link Consumer} to pass the result {@link List} of {@link Tag} if there are items for this ID.
     */
    public void fetchTagsByProperty(int propertyId, Consumer<List<Tag>> onResult) {

        getExecutorService().execute(() -> {
            List<Tag> result = tagsDbHelper.getTagsByProperty(propertyId);
            if(onResult != null) {
                onResult.accept(result);
            }
        });
    }

    /**
     * Remove a single {@link Tag}.
     * @param tag The {@link Tag} to remove.
     * @param onResult {@link Consumer} to pass the result if it was removed.
     */
    public void removeTag(Tag tag, Consumer<Boolean> onResult) {

        // A null tag is answered at once on the caller's thread with false.
        if(tag == null) {
            if(onResult != null) {
                onResult.accept(false);
            }
            return;
        }

        getExecutorService().execute(() -> {
            tagsDbHelper.delete(tag);

            // Success is judged by reading back. It is true only when no tag with this ID is found
            // after the delete.
            boolean result = tagsDbHelper.getTagById(tag.getId()) == null;
            if(onResult != null) {
                onResult.accept(result);
            }
        });
    }

    /**
     * Remove a list of {@link Tag} by it's {@link Tag} ID.
     * @param tagIds The {@link Tag} IDs.
     * @param onResult {@link Consumer} to pass the result if it was removed.
     */
    public void removeTags(ArrayList<Integer> tagIds, Consumer<Boolean> onResult) {

        // A null or empty list reports false on the caller's thread, so an empty request counts as
        // nothing removed.
        if(tagIds == null || tagIds.isEmpty()) {
            if(onResult != null) {
                onResult.accept(false);
            }
            return;
        }

        getExecutorService().execute(() -> {
            tagsDbHelper.delete(tagIds);

            // True only when none of the given IDs are found afterwards.
            boolean result = tagsDbHelper.getTagsByIds(tagIds).isEmpty();
            if(onResult != null) {
                onResult.accept(result);
            }
        });
    }

    /**
     * Remove all {@link Tag}.
     * @param onResult {@link Consumer} to pass the result if they were removed.
     */
    public void removeAllTags(Consumer<Boolean> onResult) {

        getExecutorService().execute(() -> {

            tagsDbHelper.deleteAll();

            // No other repository task can run between the delete and this check, because they
            // share one single-thread executor.
            boolean result = tagsDbHelper.getAllTags().isEmpty();
            if(onResult != null) {
                onResult.accept(result);
            }
        });
    }

    /**
     * Search a list of {@link Tag} by it's {@link Property} ID and a {@link String} query
     * @param propertyId The {@link Property} ID value.
     * @param query The {@link String} query to search.
     * @param onResult {@link Consumer} to pass the result {@link List} of {@link Tag} if there are items for this ID.
     */
    public void searchTags(int propertyId, String query, Consumer<List<Tag>> onResult) {

        getExecutorService().execute(() -> {
            List<Tag> result = tagsDbHelper.searchTagsByQuery(propertyId, query);
            if(onResult != null) {
                onResult.accept(result);
            }
        });
    }

    // HELPERS ===========================

    private synchronized ExecutorService getExecutorService() {

        // Recreated lazily after onDestroy or shutdown, so calls made after onDestroy still run
        // instead of being rejected.
        if(mExecutorService == null || mExecutorService.isShutdown())
            mExecutorService = Executors.newSingleThreadExecutor();

        return mExecutorService;
    }
}
