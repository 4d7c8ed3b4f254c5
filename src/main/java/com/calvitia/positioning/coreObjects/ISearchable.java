package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZoneVector;
import com.calvitia.positioning.CoreApi;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Something the user can search for and route to: a named place with one or more locations
 * (entity zones). Implemented by SearchEntity and by the UI's own searchables (tags, results).
 */
public interface ISearchable {
    int getPropertyId();

    int getBuildingId();

    int getFloorId();

    String getName();

    /**
     * The keywords the place is also found by, joined by spaces.
     */
    String getAggregateKeywords();

    String getCategoryName();

    /**
     * Names of the place's categories.
     */
    Set<String> getCategoryTags();

    /**
     * Full URL of the place's icon, or "".
     */
    String getIconUrl();

    /**
     * Ids of the place's categories.
     */
    Set<String> getCategoryTagUIDs();

    String getCategoryUid();

    /**
     * Passes the locations of the place's zones to the callback, which may run on another thread.
     */
    void getLocations(CoreApi coreApi, Consumer<List<MercatorZone>> locationsCallback);

    /**
     * The locations known now, without waiting for map data.
     */
    MercatorZoneVector getLocations();

    Set<EntityZone> getEntityZones();

    /**
     * Set by the search when the place was found by a word other than its name (a keyword or
     * category); "" otherwise.
     */
    void setMatchWord(String matchWord);

    String getMatchWord();
}
