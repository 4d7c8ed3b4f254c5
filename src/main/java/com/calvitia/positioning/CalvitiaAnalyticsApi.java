package com.calvitia.positioning;

import com.google.gson.annotations.Expose;
import com.calvitia.corepositioning.cppObjects.swig.AnalyticsBundleContent;
import com.calvitia.corepositioning.cppObjects.swig.MapAnalyticsActionType;
import com.calvitia.corepositioning.cppObjects.swig.MarketingEventType;
import com.calvitia.corepositioning.cppObjects.swig.MarketingInteractionType;
import com.calvitia.corepositioning.cppObjects.swig.MobileAnalyticsManager;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.Waypoint;
import com.calvitia.positioning.coreObjects.WaypointHelper;

/**
 * A class that lets you report analytics events such as screen updates, searches,
 * marketing events and map events.
 */
public class CalvitiaAnalyticsApi implements CoreApi.AnalyticsManager {
    /**
     * Lazily created singleton. It is cleared by onDestroy and created again on the next
     * getInstance call.
     */
    private static CalvitiaAnalyticsApi instance;
    /**
     * Static and shared by every instance. It is null before onCreate and after onDestroy, and
     * while it is null every reporting method silently does nothing.
     */
    private static CalvitiaPrivateApi privateApi;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CalvitiaAnalyticsApi getInstance() {
        if (instance == null) {
            instance = new CalvitiaAnalyticsApi();
        }

        return instance;
    }

    private CalvitiaAnalyticsApi() {
        // disabled constructor
    }

    /**
     * Package-private; supplies the private API that all reporting goes through. It may be called
     * before or after getInstance.
     */
    static void onCreate(CalvitiaPrivateApi privateApi) {
        CalvitiaAnalyticsApi.privateApi = privateApi;
    }

    /**
     * Update Analytics Screen which user sees now.
     *
     * @param screenName screen name
     */
    @Override
    public void updateScreen(String screenName) {
        // Copied to a local variable so that the null check and the call below use the same
        // reference, even if onDestroy clears the field in between.
        CalvitiaPrivateApi privateApi = CalvitiaAnalyticsApi.privateApi;

        MobileAnalyticsManager mobileAnalyticsManager = null;

        if (privateApi != null) {
            mobileAnalyticsManager = privateApi.getMobileAnalyticsManager();
        }

        if (mobileAnalyticsManager != null) {
            mobileAnalyticsManager.updateCurrentScreen(screenName);
        }
    }


    /**
     * Update Analytics Screen which user sees now.
     *
     * @param screenName         screen name
     *
     * @param screenBundleContent that contains additional data to store with analytics event.
     */
    @Override
    public void updateScreen(String screenName, AnalyticsBundleContent screenBundleContent) {
        CalvitiaPrivateApi privateApi = CalvitiaAnalyticsApi.privateApi;

        MobileAnalyticsManager mobileAnalyticsManager = null;

        if (privateApi != null) {
            mobileAnalyticsManager = privateApi.getMobileAnalyticsManager();
        }

        if (mobileAnalyticsManager != null) {
            mobileAnalyticsManager.updateCurrentScreen(screenName, screenBundleContent);
        }
    }

    /**
     * Creates custom search event for storing user's search activity.
     * Does nothing if any parameter is null.
     *
     * @param searchBarLabel String identifier that stores search bar unique label.
     * @param searchTerm     String that contains search request of user.
     * @param selection      String selected result after search request.
     * @param content        Object with additional information to store with event.
     */
    @Override
    public void addSearchEvent(String searchBarLabel, String searchTerm, String selection, AnalyticsBundleContent content) {
        // All four values are required; a single null drops the whole event without reporting it.
        if (searchBarLabel == null || searchTerm == null || selection == null || content == null) {
            return;
        }

        CalvitiaPrivateApi privateApi = CalvitiaAnalyticsApi.privateApi;

        MobileAnalyticsManager mobileAnalyticsManager = null;

        if (privateApi != null) {
            mobileAnalyticsManager = privateApi.getMobileAnalyticsManager();
        }

        if (mobileAnalyticsManager != null) {
            // The core call takes the search bar label last, unlike this method's parameter order.
            mobileAnalyticsManager.addSearchEvent(searchTerm, selection, content, searchBarLabel);
        }
    }

    /**
     * Creates custom marketing event.
     *
     * @param analyticsName            identify marketing event.
     * @param marketingEventType       marketing event type
     * @param marketingInteractionType marketing interaction type
     */
    @Override
    public void addMarketingAnalyticsEvent(String analyticsName, MarketingEventType marketingEventType, MarketingInteractionType marketingInteractionType) {
        CalvitiaPrivateApi privateApi = CalvitiaAnalyticsApi.privateApi;

        MobileAnalyticsManager mobileAnalyticsManager = null;

        if (privateApi != null) {
            mobileAnalyticsManager = privateApi.getMobileAnalyticsManager();
        }

        if (mobileAnalyticsManager != null) {
            mobileAnalyticsManager.addMarketingAnalyticsEvent(analyticsName, marketingEventType, marketingInteractionType);
        }
    }

    /**
     * Creates custom map event for the given destination.
     *
     * @param destinationWaypoint destination, converted to a {@link Waypoint}.
     * @param mapAnalyticsActionType {@link MapAnalyticsActionType} type of user's action on the map.
     */
    public void addMapAnalyticsEvent(ISearchable destinationWaypoint, MapAnalyticsActionType mapAnalyticsActionType) {
        if (destinationWaypoint == null) {
            return;
        }

        final Waypoint waypoint;

        // Conversion can fail and return null, in which case nothing is reported.
        if ((waypoint = WaypointHelper.from(destinationWaypoint)) == null) {
            return;
        }

        CalvitiaPrivateApi privateApi = CalvitiaAnalyticsApi.privateApi;

        MobileAnalyticsManager mobileAnalyticsManager = null;

        if (privateApi != null) {
            mobileAnalyticsManager = privateApi.getMobileAnalyticsManager();
        }

        if (mobileAnalyticsManager != null) {
            // Only the converted waypoint is passed on, never the original searchable.
            mobileAnalyticsManager.addMapAnalyticsEvent(waypoint.getCppWaypoint(), mapAnalyticsActionType);
        }
    }

    /**
     * Enable or disable posting user's location to server for analytic purposes.
     *
     * @param enable <B>true</B> for enable sending user's location to server, <B>false</B>otherwise.
     */
    @Override
    public void enableLocationReporting(boolean enable) {
        CalvitiaPrivateApi privateApi = CalvitiaAnalyticsApi.privateApi;

        if (privateApi != null) {
            privateApi.enablePostUserPosition(enable);
        }
    }

    /**
     * Set analytics collection mode.
     *
     * @param analyticsCollectionMode analytics collection mode.
     */
    @Override
    public void setAnalyticsCollectionMode(int analyticsCollectionMode) {
        CalvitiaPrivateApi privateApi = CalvitiaAnalyticsApi.privateApi;

        if (privateApi != null) {
            privateApi.setAnalyticsCollectionMode(analyticsCollectionMode);
        }
    }

    /**
     * <p>Releases the private API reference and the singleton instance.</p>
     */
    public static void onDestroy() {
        // getInstance will build a new instance after this, but reporting stays disabled until
        // onCreate runs again.
        privateApi = null;
        instance = null;
    }

    /**
     * <p>Class which helps to populate {@link AnalyticsBundleContent} object.<p/>
     * <p>Example use with {@link CalvitiaAnalyticsApi#updateScreen(String, AnalyticsBundleContent)}:<p/>
     * <code>AnalyticsBundleContent bundleContent  = new CalvitiaAnalyticsApi.AnalyticsBundleBuilder().<br>
     *     setCategoryName(category).<br>
     *     setWaypoint(waypoint).<br>
     *     setPropertyId(12345).<br>
     *     setCampaignId(campaignId).<br>
     *     build();</code>
     *
     */
    public static class AnalyticsBundleBuilder {

        /**
         * A single content object per builder. build() returns that same object, so setters called
         * after build() still change the bundle that was returned.
         */
        private final AnalyticsBundleContent analyticsBundleContent = new AnalyticsBundleContent();
        /**
         * Sets category name custom value for further analytics usage.
         *
         * @param categoryName category name
         * @return {@link AnalyticsBundleBuilder} builder instance
         */
        public AnalyticsBundleBuilder setCategoryName(String categoryName) {
            analyticsBundleContent.addCategory(categoryName);
            return this;
        }

        /**
         * Sets properties ID custom value for further analytics usage.
         *
         * @param propertyId properties ID
         * @return {@link AnalyticsBundleBuilder} builder instance
         */
        public AnalyticsBundleBuilder setPropertyId(int propertyId) {
            analyticsBundleContent.addPropertyId(propertyId);
            return this;
        }

        /**
         * Sets {@link Waypoint} custom value for further analytics usage.
         *
         * @param waypoint point
         * @return {@link AnalyticsBundleBuilder} builder instance
         */
        public AnalyticsBundleBuilder setWaypoint(Waypoint waypoint) {
            // A null waypoint throws a NullPointerException here.
            analyticsBundleContent.addWaypoint(waypoint.getCppWaypoint());
            return this;
        }

        /**
         * Sets campaign ID custom value for further analytics usage.
         *
         * @param campaignId campaign ID field
         * @return {@link AnalyticsBundleBuilder} builder instance
         */
        public AnalyticsBundleBuilder setCampaignId(String campaignId) {
            analyticsBundleContent.addCampaignId(campaignId);
            return this;
        }

        /**
         * Build {@link AnalyticsBundleContent} from setup {@link AnalyticsBundleBuilder} fields.
         *
         * @return stored data as {@link AnalyticsBundleContent} instance.
         */
        public AnalyticsBundleContent build() {
            return analyticsBundleContent;
        }
    }

    /**
     * An entity class which holds the information of search action of user.
     */
    public static class SearchData {
        /**
         * Name of search bar.
         */
        @Expose
        public final String searchBarId;
        /**
         * Search string entered by the user.
         */
        @Expose
        public final String searchString;
        /**
         * Result value after search request by user.
         */
        @Expose
        public final String selectedResultString;

        public SearchData(String searchBarId, String searchString, String selectedResultString) {
            this.searchBarId = searchBarId;
            this.searchString = searchString;
            this.selectedResultString = selectedResultString;
        }
    }
}
