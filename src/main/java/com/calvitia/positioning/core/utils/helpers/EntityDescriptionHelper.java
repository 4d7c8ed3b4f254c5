/*
 * Keeps one shared, lazily created store of entity descriptions together with the preferences
 * passed to initialize. getStored cleans the stored list in place and hands it back.
 * getNameFromEntityDescriptions pulls the usable names out of any list it is given. The two flags
 * are exposed for callers to poll.
 */
package com.calvitia.positioning.core.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvitia.positioning.core.models.userMapReporting.EntityDescription;
import com.calvitia.positioning.core.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EntityDescriptionHelper
{
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static EntityDescriptionHelper instance;

    private SharedPreferences preferences;

    /**
     * Stays null until something loads it, and getStored treats null as an empty result.
     */
    private List<EntityDescription> entityDescriptions;
    private Boolean fetching = false;
    private Boolean lastFetchingFailed = false;

    /**
     * Synchronized, so two threads making the first call at once still create only one instance.
     */
    public static synchronized EntityDescriptionHelper getInstance()
    {
        if (instance == null)
        {
            instance = new EntityDescriptionHelper();
        }

        return instance;
    }

    /**
     * Only the preferences are kept; the context argument is not stored.
     */
    public void initialize(Context context, SharedPreferences preferences)
    {
        this.preferences = preferences;
    }

    public void fetchEntityDescriptionsFromDisk()
    {
    }

    public void fetchEntityDescriptionsFromServer(final Context context)
    {
    }

    /**
     * Returns the stored list itself, not a copy, so caller changes alter the helper's state. The
     * cleanup stops at the first null entry or null name and returns a fresh empty list, but
     * removals already made stay. For example, [A, "", null] becomes [A, null] and the caller gets
     * [].
     */
    public List<EntityDescription> getStored()
    {
        // Nothing loaded yet.
        if (entityDescriptions == null)
        {
            return new ArrayList<>();
        }
        else
        {
            Iterator<EntityDescription> entityDescriptionIterator = entityDescriptions.iterator();

            // Drop entries with empty names; bail out on null entries or names.
            while (entityDescriptionIterator.hasNext())
            {
                EntityDescription entity = entityDescriptionIterator.next();

                if (entity == null)
                {
                    Logger.wtf("getStored: Entity is null?");
                    return new ArrayList<>();
                }
                else if (entity.getName() == null)
                {
                    Logger.wtf("getStored: Entity.getName() is null?");
                    return new ArrayList<>();
                }
                else if (entity.getName().equals(""))
                {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that list.remove would throw mid-iteration.
                    entityDescriptionIterator.remove();
                }
            }

            return entityDescriptions;
        }
    }

    /**
     * Unlike getStored, this skips null entries and null or empty names instead of stopping on
     * them. It keeps order and duplicates, and it never modifies the input list.
     */
    public ArrayList<String> getNameFromEntityDescriptions(List<EntityDescription> entityDescriptions)
    {
        ArrayList<String> names = new ArrayList<>();

        for (EntityDescription entity : entityDescriptions)
        {
            if (entity != null && entity.getName() != null && !entity.getName().equals(""))
            {
                names.add(entity.getName());
            }
        }

        return names;
    }

    public Boolean isFetching()
    {
        return fetching;
    }

    public Boolean isLastFetchingFailed()
    {
        return lastFetchingFailed;
    }
}
