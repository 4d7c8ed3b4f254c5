package com.calvitia.ui.data.local.db;

import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.Entity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The user's favourite entities. Database work runs on one worker thread, in call order; results
 * come back on that thread.
 */
public class SavedEntitiesRepository {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final SavedEntitiesDbHelper dbHelper;

    /**
     * Entities are keyed by their ids alone, so the core is not asked.
     */
    public SavedEntitiesRepository(CoreApi coreApi, SavedEntitiesDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Saves or removes the entity as a favourite.
     */
    public void setSaved(Entity entity, boolean saved) {
        executor.execute(() -> {
            if (saved) {
                dbHelper.insert(entity.getPropertyId(), entity.getBuildingId(), entity.getFloorId(), entity.getEntityId());
            } else {
                dbHelper.delete(entity.getPropertyId(), entity.getBuildingId(), entity.getFloorId(), entity.getEntityId());
            }
        });
    }

    /**
     * Tells whether the entity is a favourite.
     */
    public void isSaved(Entity entity, Consumer<Boolean> callback) {
        executor.execute(() -> callback.accept(
                dbHelper.contains(entity.getPropertyId(), entity.getBuildingId(), entity.getFloorId(), entity.getEntityId())));
    }
}
