package com.calvitia.locmarketing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calvitia.corepositioning.cppObjects.swig.MarketingEventType;
import com.calvitia.corepositioning.cppObjects.swig.MarketingInteractionType;
import com.calvitia.locmarketing.datasource.CampaignRepository;
import com.calvitia.locmarketing.datasource.remote.response.Campaign;
import com.calvitia.locmarketing.model.ButtonData;
import com.calvitia.locmarketing.model.Feed;
import com.calvitia.locmarketing.model.HomeEntity;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.CoreApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Location marketing: fetches the campaigns of the properties the user is at or near from the
 * campaign server, caches them, and offers each campaign not yet shown to the listener for the
 * in-app notification bar. Its popup and its deeplinks ({@code <any scheme>://<any host>/campaign/<id>})
 * lead to the campaign's positive action, which the listener carries out. Listener calls come on
 * the main thread.
 */
public class LocMarketing {
    private static final String PREFERENCES = "CALVITIA_LOCMARKETING";
    private static final String KEY_SHOWN_CAMPAIGN_IDS = "shown_campaign_ids";
    private static final String DEEPLINK_PATH_SEGMENT = "campaign";

    private final Context context;
    private final LocMarketingListener listener;
    private final CampaignRepository repository;
    /**
     * One thread, so the cache is used by one call at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Properties whose campaigns were fetched while the user is near; touched on the executor only.
     */
    private final Set<Integer> fetchedPropertyIds = new HashSet<>();
    /**
     * Campaigns already handed to the bar in this session; touched on the executor only.
     */
    private final Set<String> offeredCampaignIds = new HashSet<>();
    private volatile int lastPropertyId = -1;

    private final CoreApi.LocationManager.NearbyPropertiesChangedListener nearbyListener =
            new CoreApi.LocationManager.NearbyPropertiesChangedListener() {
                @Override
                public void onAdded(Set<Integer> propertyIds) {
                    fetchAndOffer(propertyIds);
                }

                @Override
                public void onRemoved(Set<Integer> removed) {
                    // Coming near again fetches the property's campaigns anew.
                    Set<Integer> ids = new HashSet<>(removed);
                    executor.execute(() -> fetchedPropertyIds.removeAll(ids));
                }
            };

    private final CoreApi.LocationManager.PositionChangeListener positionListener = position -> {
        int propertyId = position.getPropertyId();
        if (propertyId != lastPropertyId) {
            lastPropertyId = propertyId;
            if (propertyId > 0) {
                Set<Integer> ids = new HashSet<>();
                ids.add(propertyId);
                fetchAndOffer(ids);
            }
        }
    };

    public LocMarketing(Context context, CoreApi coreApi, LocMarketingListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.repository = new CampaignRepository(this.context);

        coreApi.locationManager().addNearbyPropertyChangeListener(nearbyListener);
        coreApi.locationManager().addPositionChangeListener(positionListener);
        fetchAndOffer(coreApi.locationManager().getNearbyProperties());
    }

    /**
     * Shows the cached campaign in a popup whose positive button carries out its action; nothing
     * happens for a campaign that is not cached or an activity that is going away.
     */
    public void showPopUpDialog(Activity activity, String campaignId) {
        executor.execute(() -> {
            Campaign campaign = repository.getCampaign(campaignId);
            Campaign.Creative creative = campaign != null ? campaign.getCreative() : null;
            if (creative == null) return;

            mainHandler.post(() -> {
                if (activity.isFinishing()) return;

                ButtonData button = creative.positiveButton != null ? creative.positiveButton : new ButtonData();
                String label = !TextUtils.isEmpty(button.getLabel()) ? button.getLabel()
                        : activity.getString(R.string.locmarketing_feed_default_action);
                new AlertDialog.Builder(activity)
                        .setTitle(creative.title != null ? creative.title : campaign.name)
                        .setMessage(creative.body)
                        .setPositiveButton(label, (dialog, which) -> runPositiveAction(campaign._id, button))
                        .setNegativeButton(R.string.locmarketing_popup_close, null)
                        .show();
            });
        });
    }

    /**
     * The campaign is not offered to the bar again.
     */
    public void markAsShown(String campaignId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Set<String> shown = new HashSet<>(preferences.getStringSet(KEY_SHOWN_CAMPAIGN_IDS, new HashSet<>()));
        shown.add(campaignId);
        preferences.edit().putStringSet(KEY_SHOWN_CAMPAIGN_IDS, shown).apply();
    }

    /**
     * Whether the intent is a location-marketing deeplink: its URI path is {@code /campaign/<id>}.
     */
    public static boolean canHandle(Intent intent) {
        return getDeeplinkCampaignId(intent) != null;
    }

    /**
     * Carries out the positive action of the deeplink's campaign; nothing happens when the
     * campaign cannot be found.
     */
    public void onNewIntent(Intent intent) {
        String campaignId = getDeeplinkCampaignId(intent);
        if (campaignId == null) return;

        executor.execute(() -> {
            Campaign campaign = repository.getCampaign(campaignId);
            Campaign.Creative creative = campaign != null ? campaign.getCreative() : null;
            if (creative == null || creative.positiveButton == null) return;

            CalvitiaAnalyticsApi.getInstance().addMarketingAnalyticsEvent(campaignId,
                    MarketingEventType.VIEW_FEED, MarketingInteractionType.CLICK_VIEW_DETAILS);
            mainHandler.post(() -> runPositiveAction(campaignId, creative.positiveButton));
        });
    }

    /**
     * The feeds of the properties' campaigns, fetched anew (the cache when offline), to the
     * callback on the main thread. Campaigns without a creative are left out.
     */
    public void getFeeds(Collection<Integer> propertyIds, Consumer<List<Feed>> callback) {
        List<Integer> ids = new ArrayList<>(propertyIds);
        executor.execute(() -> {
            List<Feed> feeds = new ArrayList<>();
            for (int propertyId : ids) {
                for (Campaign campaign : repository.fetchCampaigns(propertyId)) {
                    Feed feed = Feed.from(campaign);
                    if (feed != null) {
                        feeds.add(feed);
                    }
                }
            }
            mainHandler.post(() -> callback.accept(feeds));
        });
    }

    private void runPositiveAction(String campaignId, ButtonData button) {
        if (ButtonData.ACTION_NAVIGATE.equals(button.getAction())) {
            CalvitiaAnalyticsApi.getInstance().addMarketingAnalyticsEvent(campaignId,
                    MarketingEventType.VIEW_FEED, MarketingInteractionType.CLICK_VIEW_MAP);
            listener.navigateToMap(campaignId, button.getHomeEntity());
        } else {
            listener.openWebsite(campaignId, button.getUrl());
        }
    }

    /**
     * Fetches the campaigns of the properties not fetched yet and offers those not shown before.
     */
    private void fetchAndOffer(Set<Integer> propertyIds) {
        if (propertyIds == null || propertyIds.isEmpty()) return;

        List<Integer> ids = new ArrayList<>(propertyIds);
        executor.execute(() -> {
            Set<String> shown = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                    .getStringSet(KEY_SHOWN_CAMPAIGN_IDS, new HashSet<>());
            for (int propertyId : ids) {
                if (!fetchedPropertyIds.add(propertyId)) continue;

                for (Campaign campaign : repository.fetchCampaigns(propertyId)) {
                    if (campaign._id == null || shown.contains(campaign._id)
                            || !offeredCampaignIds.add(campaign._id)) continue;

                    mainHandler.post(() -> listener.showInInAppNotificationBar(campaign));
                }
            }
        });
    }

    private static String getDeeplinkCampaignId(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        if (uri == null) return null;

        List<String> segments = uri.getPathSegments();
        if (segments.size() == 2 && DEEPLINK_PATH_SEGMENT.equals(segments.get(0))
                && !TextUtils.isEmpty(segments.get(1))) {
            return segments.get(1);
        }
        return null;
    }

    public interface LocMarketingListener {
        /**
         * Leads to the campaign's places on the map.
         */
        void navigateToMap(String campaignId, List<HomeEntity> homeEntities);

        /**
         * Opens the campaign's website.
         */
        void openWebsite(String campaignId, String websiteUrl);

        /**
         * Offers a campaign not shown yet for the in-app notification bar.
         */
        void showInInAppNotificationBar(Campaign campaign);
    }
}
