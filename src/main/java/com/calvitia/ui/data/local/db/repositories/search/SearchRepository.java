package com.calvitia.ui.data.local.db.repositories.search;

import android.content.Context;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;
import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.RouteOptions;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.models.beans.map.SearchResult;
import com.calvitia.ui.models.beans.map.SearchResultCached;
import com.calvitia.ui.utils.DistanceStringHelper;
import com.calvitia.ui.utils.common.Settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Looks up the searchable places (SearchEntity) of the properties through the core's CMS content
 * (MetadataRepository), and estimates the distance to search results.
 */
public class SearchRepository {
    private final Context context;
    private final MapApi mapApi;
    /** Distance texts by search result, with the time they were fetched. */
    private final Map<SearchResult, SearchResultCached> estimates = new ConcurrentHashMap<>();

    public SearchRepository(Context context, MapApi mapApi) {
        this.context = context.getApplicationContext();
        this.mapApi = mapApi;
    }

    /**
     * The place of the name key among the places of every property whose content is loaded; null
     * when none has it or the core is not running. Answers from what is loaded, without waiting.
     */
    public SearchEntity getSearchEntityByNameKey(String nameKey) {
        CoreApi coreApi = mapApi.getCoreApi();
        if (nameKey == null || !(coreApi instanceof CalvitiaCoreApi)) {
            return null;
        }
        MetadataRepository metadataRepository;
        try {
            metadataRepository = ((CalvitiaCoreApi) coreApi).getMetadataRepository();
        } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException e) {
            return null;
        }
        for (int propertyId : coreApi.propertyManager().getAllIds()) {
            for (SearchEntity place : metadataRepository.getSearchEntitiesMap(propertyId, null).values()) {
                if (nameKey.equals(place.getNameKey())) {
                    return place;
                }
            }
        }
        return null;
    }

    /**
     * Puts the distance from the user to the result into it (SearchResult.setDistance, which
     * refreshes the bound views), as "120 m" / "2 km" or "390 ft" / "1 miles" after the user's
     * distance unit. A text fetched for the same result less than maxAgeSeconds ago is reused;
     * otherwise the core's routing estimate is asked, and the result is left as it is when there
     * is none.
     */
    public void getEstimation(int maxAgeSeconds, SearchResult searchResult) {
        SearchResultCached cached = estimates.get(searchResult);
        if (cached != null && System.currentTimeMillis() - cached.getFetchedTime() < maxAgeSeconds * 1000L) {
            searchResult.setDistance(cached.getEstimate());
            return;
        }

        Consumer<DistanceTime> onEstimate = distanceTime -> {
            if (distanceTime == null) return;
            DistanceStringHelper.Distance distance = Settings.getDistanceUnit(context) != Settings.DistanceUnits.METRIC
                    ? DistanceStringHelper.getRoundedImperialDistanceString(distanceTime.getDistanceMeters())
                    : DistanceStringHelper.getRoundedMetricDistanceString(distanceTime.getDistanceMeters());
            if (distance == null) return;
            String estimate = distance.asString();
            estimates.put(searchResult, new SearchResultCached(estimate, System.currentTimeMillis()));
            searchResult.setDistance(estimate);
        };

        CoreApi.RoutingManager routingManager = mapApi.getCoreApi().routingManager();
        if (searchResult.getSearchEntity() != null) {
            routingManager.getDistanceTimeEstimate(searchResult.getSearchEntity(), new RouteOptions(true, false), onEstimate);
        } else if (searchResult.getTag() != null) {
            routingManager.getDistanceTimeEstimate(searchResult.getTag().toMercatorZone(), new RouteOptions(true, false), onEstimate);
        }
    }
}
