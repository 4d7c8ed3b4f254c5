package com.calvitia.ui.search;

import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.positioning.coreObjects.ISearchable;

import java.util.List;

/**
 * Implemented by the activity hosting the {@link SearchDialogFragment}: hands it the host's
 * handlers for search results the SDK does not open itself. Each getter may return null when the
 * host has no such handler.
 */
public interface SearchCallbacksProvider {

    SearchAlertCallback getSearchAlertCallback();

    SearchCoreSdkCallback getSearchCoreSdkCallback();

    SearchFeedCallback getSearchFeedCallback();

    interface SearchAlertCallback {
        /**
         * Shows the alert with this id on the map.
         */
        void openAlertOnMap(String alertId);
    }

    interface SearchFeedCallback {
        /**
         * Opens the feed with this id.
         */
        void openFeed(String feedId);

        /**
         * Adds to resultItems the feed items matching the query and the found searchables of the
         * property.
         */
        void updateSearchResultItemsWithFeeds(List<? extends ISearchable> searchables, int propertyId,
                                              String query, List<SearchResultItem> resultItems);
    }

    interface SearchCoreSdkCallback {
        /**
         * Opens the list of the properties holding a store found outside any property.
         */
        void openGlobalStorePropertyList(Poi poi, String name, String type, String screenName);

        /**
         * Root categories of the properties.
         */
        List<Category> getCategories(List<Integer> propertyIds);
    }
}
