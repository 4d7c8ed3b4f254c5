package com.calvitia.template_core.search;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.calvitia.locmarketing.LocationMarketingApiProvider;
import com.calvitia.locmarketing.model.ButtonData;
import com.calvitia.locmarketing.model.Feed;
import com.calvitia.locmarketing.model.HomeEntity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.template_core.R;
import com.calvitia.ui.search.SearchCallbacksProvider;
import com.calvitia.ui.search.SearchResultItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Adds the news-feed campaigns of the searched property to the search results. The search runs
 * off the main thread and wants its results at once, while the campaigns come asynchronously: each
 * search asks for the property's campaigns and waits for them (at most FEEDS_TIMEOUT_SECONDS,
 * after which it lists no campaign). The host decides how a feed opens ({@link #openFeed(String)}).
 */
public class SearchFeedCallbackImpl implements SearchCallbacksProvider.SearchFeedCallback {

    private static final long FEEDS_TIMEOUT_SECONDS = 10;

    private final Application application;
    private final LocationMarketingApiProvider locationMarketingApiProvider;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SearchFeedCallbackImpl(Application application, LocationMarketingApiProvider locationMarketingApiProvider) {
        this.application = application;
        this.locationMarketingApiProvider = locationMarketingApiProvider;
    }

    /**
     * Does nothing here; the host overrides it.
     */
    @Override
    public void openFeed(String feedId) {
    }

    /**
     * Adds a header and one item (type 60, id = campaign id) per campaign whose title or text
     * contains the query, or that leads to one of the found places.
     */
    @Override
    public void updateSearchResultItemsWithFeeds(List<? extends ISearchable> searchables, int propertyId,
                                                 String query, List<SearchResultItem> resultItems) {
        CompletableFuture<List<Feed>> propertyFeeds = new CompletableFuture<>();
        mainHandler.post(() -> locationMarketingApiProvider.getLocationMarketingSdk(locMarketing ->
                locMarketing.getFeeds(Collections.singletonList(propertyId), propertyFeeds::complete)));

        List<Feed> feeds;
        try {
            feeds = propertyFeeds.get(FEEDS_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            return;
        }

        String lowerQuery = query.toLowerCase(Locale.ROOT);
        List<SearchResultItem> feedItems = new ArrayList<>();
        for (Feed feed : feeds) {
            if (contains(feed.getTitle(), lowerQuery) || contains(feed.getBody(), lowerQuery)
                    || leadsToFoundPlace(feed, searchables)) {
                SearchResultItem item = new SearchResultItem(60, feed.getTitle(), propertyId);
                item.setId(feed.getCampaignId());
                item.subTitle1 = feed.getBody();
                feedItems.add(item);
            }
        }
        if (!feedItems.isEmpty()) {
            resultItems.add(new SearchResultItem(0, application.getString(R.string.template_news_feed), propertyId));
            resultItems.addAll(feedItems);
        }
    }

    private static boolean contains(String text, String lowerQuery) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerQuery);
    }

    private static boolean leadsToFoundPlace(Feed feed, List<? extends ISearchable> searchables) {
        ButtonData button = feed.getPositiveButtonData();
        if (button == null || button.getHomeEntity() == null || searchables == null) return false;

        for (HomeEntity homeEntity : button.getHomeEntity()) {
            for (ISearchable searchable : searchables) {
                if (searchable == null) continue;
                for (EntityZone zone : searchable.getEntityZones()) {
                    if (zone.getPropertyId() == homeEntity.getPropertyId()
                            && zone.getBuildingId() == homeEntity.getBuildingId()
                            && zone.getFloorId() == homeEntity.getFloorId()
                            && zone.getEntityId() == homeEntity.getEntityId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
