/*
 * Runs the campus app's single activity. It creates the map UI SDK controller and three view
 * models, installs the navigation graph, and sends screen changes through one NavController while
 * fragments call back through the listener interfaces it implements. Startup is a chain: a
 * new-version check either opens the force-update screen or starts setupCalvitiaSdk, whose core
 * step wires the alerts SDK; onAppOpen then adds observers and goes to the welcome flow or a home
 * screen, applying any deeplink. Alerts, marketing campaigns and emergency alerts all feed one
 * in-app notification bar, and a click leads to the map, the feed or an entity picker. The side
 * menu, toolbar, progress overlay and bottom bar are driven through the ActivityHandler methods,
 * which return early until the binding exists.
 */
package com.calvitia.template_campus.ui.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calvitia.alerts.AlertsManager;
import com.calvitia.alerts.AlertsManagerImpl;
import com.calvitia.alerts.AlertsOnChangeListener;
import com.calvitia.alerts.EmergencyAlertNotification;
import com.calvitia.alerts.ScheduledAlertNotification;
import com.calvitia.alerts.datasource.local.ScheduledAlert;
import com.calvitia.alerts.datasource.remote.AlertsResponse;
import com.calvitia.alerts.datasource.remote.BaseAlert;
import com.calvitia.alerts.datasource.remote.CmsEntityZone;
import com.calvitia.alerts.datasource.remote.EmergencyAlertsResponse;
import com.calvitia.alerts.services.InAppNotificationLiveDatas;
import com.calvitia.alerts.ui.AlertsPartialFragment;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.MarketingEventType;
import com.calvitia.corepositioning.cppObjects.swig.MarketingInteractionType;
import com.calvitia.inapp_notification.InAppNotification;
import com.calvitia.inapp_notification.InAppNotificationsApi;
import com.calvitia.inapp_notification.CalvitiaInAppNotificationsApi;
import com.calvitia.locmarketing.CampaignNotification;
import com.calvitia.locmarketing.LocMarketing;
import com.calvitia.locmarketing.LocationMarketingApiProvider;
import com.calvitia.locmarketing.datasource.remote.response.Campaign;
import com.calvitia.locmarketing.model.Feed;
import com.calvitia.locmarketing.model.HomeEntity;
import com.calvitia.locmarketing.ui.dialog.LocationOptionDialog;
import com.calvitia.locmarketing.ui.feed.FeedFragment;
import com.calvitia.map.MapApi;
import com.calvitia.map.listeners.CalvitiaMapNotification;
import com.calvitia.map.models.plotting.SmallIcon;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CalvitiaCoreApiProvider;
import com.calvitia.positioning.CalvitiaInitCallback;
import com.calvitia.positioning.MessageType;
import com.calvitia.positioning.SdkError;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.utils.LogTime;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.deeplink.DeeplinkData;
import com.calvitia.template_campus.R;
import com.calvitia.template_campus.databinding.ActivityCalvitiaAppTemplateMainBinding;
import com.calvitia.template_core.IntentHelper;
import com.calvitia.template_core.NavigationGraphDirections;
import com.calvitia.template_core.data.repositories.CategoryRepository;
import com.calvitia.template_core.managers.PreferenceManager;
import com.calvitia.template_core.managers.UserAccountManager;
import com.calvitia.template_core.search.SearchAlertCallbackImpl;
import com.calvitia.template_core.search.SearchCoreSdkCallbackImpl;
import com.calvitia.template_core.search.SearchFeedCallbackImpl;
import com.calvitia.template_core.ui.ActivityHandler;
import com.calvitia.template_core.ui.MallmAppViewModel;
import com.calvitia.template_core.ui.alerts.AlertsFilterUtils;
import com.calvitia.template_core.ui.alerts.AlertsFragment;
import com.calvitia.template_core.ui.forceupdate.ForceUpdateActivity;
import com.calvitia.template_core.ui.login.LoginViewModel;
import com.calvitia.template_core.ui.main.DebugInfo;
import com.calvitia.template_core.ui.main.interfaces.IOnSideMenuItemClicked;
import com.calvitia.template_core.ui.map.EntitiesDialogFragment;
import com.calvitia.template_core.ui.splash.SplashScreenFragment;
import com.calvitia.template_core.ui.splash.SplashScreenFragmentDirections;
import com.calvitia.template_core.ui.welcome.WelcomeIntroFragment;
import com.calvitia.template_core.ui.welcome.WelcomeIntroFragmentDirections;
import com.calvitia.template_core.ui.welcome.WelcomeCalvitiaFragment;
import com.calvitia.template_core.ui.welcome.WelcomeCalvitiaFragmentDirections;
import com.calvitia.template_core.ui.welcome.WelcomePrivacyPolicyFragment;
import com.calvitia.template_core.ui.welcome.WelcomePrivacyPolicyFragmentDirections;
import com.calvitia.template_core.ui.welcome.WelcomeTermsFragment;
import com.calvitia.template_core.ui.welcome.WelcomeTermsFragmentDirections;
import com.calvitia.template_core.ui.welcome.model.WelcomePageTheme;
import com.calvitia.template_core.ui.welcome.model.WelcomePagerModel;
import com.calvitia.template_core.utils.EmergencyAlertProcessor;
import com.calvitia.template_core.utils.NavigationHelper;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.CalvitiaSdkController;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.interfaces.OnActionCompleteCallback;
import com.calvitia.ui.managers.ModeManager;
import com.calvitia.ui.map.MapFragment;
import com.calvitia.ui.map.MapStatus;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.routing.steps.StepsFragment;
import com.calvitia.ui.models.beans.map.ItineraryStop;
import com.calvitia.ui.search.SearchCallbacksProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Serves as the listener for the splash, welcome, feed, alerts and route-steps fragments, and as
 * the provider of the map UI API, core API, marketing SDK and search callbacks, so those fragments
 * reach SDK objects and navigation only through this instance.
 */
public class CalvitiaCampusTemplateMainActivity extends AppCompatActivity
        implements NavController.OnDestinationChangedListener,
        IOnSideMenuItemClicked, CalvitiaMapUiApiProvider, CalvitiaCoreApiProvider, LocationMarketingApiProvider,
        FeedFragment.FeedFragmentListener, AlertsFragment.Listener, SplashScreenFragment.SplashScreenFragmentListener,
        StepsFragment.Listener, WelcomeCalvitiaFragment.WelcomeCalvitiaFragmentListener,
        WelcomeIntroFragment.WelcomeIntroFragmentListener,
        WelcomeTermsFragment.WelcomeTermsFragmentListener,
        SearchCallbacksProvider,
        ActivityHandler,
        WelcomePrivacyPolicyFragment.WelcomePrivacyPolicyFragmentListener {

    /**
     * Set in onCreate; most ActivityHandler methods check it for null and return early, so they
     * are no-ops if called before the content view exists.
     */
    private ActivityCalvitiaAppTemplateMainBinding mBinding;
    private MallmAppViewModel mViewModel;
    private LoginViewModel mLoginViewModel;
    /**
     * Assigned in setupUI, which onCreate calls; the navigation helpers dereference it without a
     * null check, so they need onCreate to have run.
     */
    NavController navController;
    private MapViewModel mMapViewModel;
    /**
     * Built on first use by getInAppNotificationApi; read it only through that method.
     */
    private InAppNotificationsApi _inAppNotificationApi;
    /**
     * Created in onCreate, and again in onNewIntent if it is still null; almost every SDK call
     * goes through its getMapApi().getCoreApi() chain.
     */
    private MapUiApi calvitiaMapUiApi;
    private AlertsManager alertsManager;
    /**
     * The one alert listener currently registered; registerAlertsCallback unregisters it before
     * replacing it, and a building-plotted event replays alerts through it.
     */
    private AlertsOnChangeListener alertCallback;
    /**
     * Stays null until setupLocMarketingSdk runs, and each run replaces it with a new instance;
     * getLocationMarketingSdk creates it on demand.
     */
    private LocMarketing locMarketing;
    private SharedPreferences pref;
    /**
     * Captured in onCreate and used when forwarding result code 200 to the fragments.
     */
    private FragmentManager fragmentManager;
    /**
     * This field and the two below are filled only by the public setters and handed to the welcome
     * fragments by the matching getters; each stays null if its setter was never called.
     */
    private List<WelcomePagerModel> welcomePagerList;

    private WelcomePageTheme welcomePageTheme;
    private WelcomePagerModel welcomeScreenDetails;
    private SearchCoreSdkCallbackImpl searchCoreSdkCallback;
    private SearchAlertCallbackImpl searchAlertCallback;
    private SearchFeedCallbackImpl searchFeedCallback;
    /**
     * Read in continueToOpenAppAfterDisclaimerAccepted, so it must be set before onAppOpen runs.
     */
    private boolean enableWelcomeScreen = false;
    /**
     * Read in onWelcomeComplete to choose between the login screen and a home screen.
     */
    private boolean enableProfileLoginScreen = false;
    private boolean enablePropertyFilter = false;
    private boolean enablePostUserPositionAnalytics = true;
    /**
     * Remembered toolbar height; hideToolbar stores it before collapsing the bar to 0, and
     * showToolbar puts it back.
     */
    private int appBarHeight;
    private boolean restrictBackgroundGpsScanning = false;

    /**
     * One listener shared by every notification the bar shows; it branches on the concrete
     * notification type, so a new notification type needs its own branch here.
     */
    private final CalvitiaInAppNotificationsApi.Listener inAppNotificationListener = new CalvitiaInAppNotificationsApi.Listener() {
        @Override
        public void onInAppNotificationClick(InAppNotification notification) {
            // A campaign click records a CLICK_VIEW_DETAILS marketing event before it navigates.
            if (notification instanceof CampaignNotification) {
                Campaign campaign = ((CampaignNotification) notification).getCampaign();
                CalvitiaAnalyticsApi.getInstance().addMarketingAnalyticsEvent(campaign._id,
                        MarketingEventType.VIEW_FEED, MarketingInteractionType.CLICK_VIEW_DETAILS);

                // The nav host's primary navigation fragment is the screen shown at the moment; on
                // the map the campaign opens as a pop-up over it, elsewhere the feed opens at that
                // campaign.
                Fragment navHostChildFragment = (CalvitiaCampusTemplateMainActivity.this).getNavHostFragment()
                        .getChildFragmentManager().getPrimaryNavigationFragment();
                if (navHostChildFragment instanceof MapFragment) {
                    locMarketing.showPopUpDialog(CalvitiaCampusTemplateMainActivity.this, campaign._id);
                } else {
                    navigateToFeedFragment(campaign._id);
                }
            } else if (notification instanceof ScheduledAlertNotification) {
                // The alert comes on the alerts SDK's worker thread; the map is opened on the UI thread.
                alertsManager.fetchScheduledAlertsById(notification.getId(),
                        scheduledAlert -> runOnUiThread(() -> showAlertEntityOnMap(scheduledAlert)));
            } else if (notification instanceof EmergencyAlertNotification) {
                // Built again for each click from the property manager and the NavController, so
                // it always sees the current navigation state.
                EmergencyAlertProcessor emergencyAlertProcessor = new EmergencyAlertProcessor(CalvitiaCampusTemplateMainActivity.this,
                        calvitiaMapUiApi.getMapApi().getCoreApi().propertyManager(), navController);
                EmergencyAlertsResponse.EmergencyAlert emergencyAlert = ((EmergencyAlertNotification) notification).getEmergencyAlert();
                emergencyAlertProcessor.processEmergencyAlertOnClick(emergencyAlert);
            }
        }

        // Parses the stored alert JSON and collects the blocked entity zones of its modified
        // locations. No zone means no action, one zone opens the map at it, and several open a
        // picker; for example three zones list three choices, and picking one calls
        // navigateToMapFragment with its four ids.
        private void showAlertEntityOnMap(ScheduledAlert scheduledAlert) {
            List<CmsEntityZone> entityZones = AlertsFilterUtils.findAllBlockedEntityZones(
                    new Gson().fromJson(scheduledAlert.json, AlertsResponse.Alert.class).actionPayload.modifiedLocations);

            if (entityZones.isEmpty())
                return;

            if (entityZones.size() == 1) {
                CmsEntityZone entityZone = entityZones.get(0);
                navigateToMapFragment(entityZone.pid, entityZone.bid, entityZone.fid, entityZone.eid);
            } else {
                EntitiesDialogFragment entitiesDialogFragment = EntitiesDialogFragment.newInstance(entityZones);
                entitiesDialogFragment.setListener(new EntitiesDialogFragment.Listener() {
                    @Override
                    public void onItemSelected(int pid, int bid, int fid, int eid) {
                        navigateToMapFragment(pid, bid, fid, eid);
                    }

                    @Override
                    public void onClose() {
                    }
                });
                // The dialog is shown through the activity's own fragment manager under its TAG.
                entitiesDialogFragment.show(getSupportFragmentManager(), EntitiesDialogFragment.TAG);
            }
        }

        // A null notification is ignored; a campaign records a VIEW_NO_ACTION event, the same pair
        // of values onFeedViewed sends.
        @Override
        public void onViewed(InAppNotification alert) {
            if (alert == null) return;

            if (alert instanceof CampaignNotification) {
                String campaignId = ((CampaignNotification) alert).getCampaign()._id;
                CalvitiaAnalyticsApi.getInstance().addMarketingAnalyticsEvent(campaignId,
                        MarketingEventType.VIEW_FEED, MarketingInteractionType.VIEW_NO_ACTION);
            } else if (alert instanceof ScheduledAlertNotification) {
                String alertId = ((ScheduledAlertNotification) alert).getId();
            }
        }
    };

    /**
     * Answers the location-choice dialog that opens when a campaign or feed item points at more
     * than one place; both choices end in navigateToMapFragmentAndSelectEntity.
     */
    private final LocationOptionDialog.LocationOptioningListener locationOptioningListener = new LocationOptionDialog.LocationOptioningListener() {

        @Override
        public void navigateClosestLocationClicked(LocationOptionDialog locationOptionDialog) {
            SearchEntity homeSearchEntity = locationOptionDialog.getHomeSearchEntity();
            // Without a home search entity there is no property to select, so the choice is
            // dropped without navigating.
            if (homeSearchEntity == null) return;

            int propertyId = homeSearchEntity.getPropertyId();
            int buildingId = homeSearchEntity.getBuildingId();
            int floorId = homeSearchEntity.getFloorId();

            // -1 when the dialog has no entity info
            HomeEntity entityInfo = locationOptionDialog.getEntityInfo();
            int entityId = entityInfo != null ? entityInfo.getEntityId() : -1;

            // Goes through property selection first, so the property is drawn before the map
            // screen looks for the entity.
            CalvitiaCampusTemplateMainActivity.this.navigateToMapFragmentAndSelectEntity(propertyId, buildingId, floorId, entityId);
        }

        @Override
        public void navigateSelectedLocationClicked(EntityZone entityInfo, Common.MapDataType mapDataType) {
            int propertyId = entityInfo.getPropertyId();
            int buildingId = entityInfo.getBuildingId();
            int floorId = entityInfo.getFloorId();
            int entityId = entityInfo.getEntityId();

            navigateToMapFragmentAndSelectEntity(propertyId, buildingId, floorId, entityId);
        }
    };

    /**
     * Builds one alert icon per resolvable entity: each alert's JSON is parsed, the entity zones
     * of every style are flattened, null zones are dropped, each zone is resolved through the
     * property manager and entities it cannot resolve are dropped. Example: two alerts with two
     * zones each, one zone unresolvable, give three icons.
     */
    private void addSmallIcons(MapApi mapApi, Set<ScheduledAlert> scheduledAlertSet) {
        List<SmallIcon> smallIcons = scheduledAlertSet
                .stream()
                .map(scheduledAlert -> new Gson().fromJson(scheduledAlert.json, AlertsResponse.Alert.class))
                .flatMap(alert -> alert.actionPayload.styles.stream())
                .flatMap(
                        style -> style.locations.getEntityZones()
                                .stream()
                )
                .filter(Objects::nonNull)
                .map(zone -> calvitiaMapUiApi.getMapApi().getCoreApi()
                        .propertyManager().getEntity(zone.pid, zone.bid, zone.fid, zone.eid))
                .filter(Objects::nonNull)
                .map(entity -> SmallIcon.from(null, R.drawable.ic_alert_colored, entity))
                .collect(Collectors.toList());

        // All icons go to the custom plot in one call.
        mapApi.mapView().customPlot().addIcons(getBaseContext(), smallIcons);
    }

    /**
     * Runs the callback once the side menu is closed. If the MotionLayout already sits at its
     * start (closed) state the callback fires at once with true; otherwise a listener is installed
     * first and the close transition is started afterwards, so its completion cannot be missed.
     */
    private void closeSideMenu(OnActionCompleteCallback onActionCompleteCallback) {
        if (mBinding.sideMenu.sideMenuParent.getCurrentState() == mBinding.sideMenu.sideMenuParent.getStartState()) {
            onActionCompleteCallback.onActionComplete(true);
            return;
        }
        // setTransitionListener replaces any transition listener already on the layout, so only
        // one pending close callback exists at a time.
        mBinding.sideMenu.sideMenuParent.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {
            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {
            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int i) {
                // Removed before calling back, so later open or close transitions do not run this
                // callback again.
                motionLayout.setTransitionListener(null);
                onActionCompleteCallback.onActionComplete(true);
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {
            }
        });
        closeSideMenu();
    }

    private void continueToOpenAppAfterDisclaimerAccepted() {
        // The welcome flow comes first while the intro has not been completed and the feature is
        // on; everything else waits until welcome ends through onWelcomeComplete.
        if (!isCompletedWelcomeIntro() && this.enableWelcomeScreen) {
            navigateToWelcomeCalvitiaFragment();
        } else {
            // Marketing and the Firebase token are set up here only if the core is already
            // initialized; otherwise getLocationMarketingSdk creates the marketing SDK later on
            // demand.
            if (calvitiaMapUiApi.getMapApi().getCoreApi().isInitialized()) {
                setupLocMarketingSdk(calvitiaMapUiApi.getMapApi().getCoreApi());
                processFirebaseToken(calvitiaMapUiApi.getMapApi().getCoreApi());
            }

            Intent startIntent = getIntent();
            Uri deeplinkUri = startIntent.getData();
            boolean hasAlert = startIntent.hasExtra("AlertJsonData");

            // processDeeplink returns whether the URI was taken. Its callback then stores the data
            // and, for a positive property id, downloads and selects that property first. The home
            // screen opens whether or not that download succeeded; the link's screen then opens
            // over it, as in onNewIntent only on success.
            boolean foundDeeplink = calvitiaMapUiApi.getMapApi().getCoreApi().processDeeplink(deeplinkUri, deeplink -> {
                updateDeeplinkDataWithAlertExtra(startIntent, deeplink);
                mViewModel.setDeeplinkLiveData(deeplink);

                if (deeplink.getPropertyId() > 0) {
                    downloadAndSelectProperty(deeplink.getPropertyId(), isSuccess -> {
                        openInsideOrOutsideHomeFragment();
                        if (isSuccess) {
                            navigateToRelevantFragment(deeplink);
                        }
                    });
                } else {
                    openInsideOrOutsideHomeFragment();
                    navigateToRelevantFragment(deeplink);
                }
            });

            // No deeplink was taken, so the plain home screen opens.
            if (!foundDeeplink) {
                openInsideOrOutsideHomeFragment();
            }
        }
        // The debug text is hidden on every path.
        mBinding.tvDebug.setVisibility(View.GONE);
    }

    /**
     * Shows the progress bar, selects the property (downloading it first if it is not on the
     * device), then hides the bar and reports on the UI thread. A download failure reports false
     * without trying to select; otherwise the plot result's success flag is passed on.
     */
    private void downloadAndSelectProperty(int propertyId, OnActionCompleteCallback callback) {
        showProgressBar();

        // We separate actions depending if we already have the property downloaded on the device or not
        if (mViewModel.isPropertyIdDownloaded(propertyId)) {
            mMapViewModel.selectProperty(propertyId, new MapApi.DefaultSelectPropertyListener() {
                @Override
                public void onPlotted(boolean success, int propertyId) {
                    super.onPlotted(success, propertyId);

                    CalvitiaCampusTemplateMainActivity.this.runOnUiThread(() -> {
                        CalvitiaCampusTemplateMainActivity.this.hideProgressBar();
                        callback.onActionComplete(success);
                    });
                }
            });
        } else {
            // The download listener runs selection only after onComplete, so plotting never starts
            // on a missing property.
            mViewModel.startPropertyDownload(this, propertyId, new PropertyDownloadManager.Listener() {
                @Override
                public void onComplete(int propertyId) {
                    mMapViewModel.selectProperty(propertyId, new MapApi.DefaultSelectPropertyListener() {
                        @Override
                        public void onPlotted(boolean success, int propertyId) {
                            super.onPlotted(success, propertyId);

                            CalvitiaCampusTemplateMainActivity.this.runOnUiThread(() -> {
                                CalvitiaCampusTemplateMainActivity.this.hideProgressBar();
                                callback.onActionComplete(success);
                            });
                        }
                    });
                }

                @Override
                public void onFail(int propertyId, Exception exception) {
                    CalvitiaCampusTemplateMainActivity.this.runOnUiThread(() -> {
                        CalvitiaCampusTemplateMainActivity.this.hideProgressBar();
                        callback.onActionComplete(false);
                    });
                }
            });
        }
    }

    /**
     * Built on first use from the inAppNotificationsContainer view and the shared listener; every
     * later call returns the same instance, so every notification path shares one bar.
     */
    private InAppNotificationsApi getInAppNotificationApi() {
        if (_inAppNotificationApi == null) {
            FragmentContainerView inAppNotificationsContainer = findViewById(R.id.inAppNotificationsContainer);
            _inAppNotificationApi = new CalvitiaInAppNotificationsApi(
                    getSupportFragmentManager(),
                    inAppNotificationsContainer,
                    inAppNotificationListener
            );
        }

        return _inAppNotificationApi;
    }

    private NavHostFragment getNavHostFragment() {
        // Returns null if no fragment with id nav_content is attached; callers dereference it
        // directly.
        return (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_content);
    }

    /**
     * Works out a two-letter country code. It asks for the best enabled low-power, coarse provider
     * and takes its last known fix, or tries network then GPS when none qualifies. The fix is
     * reverse-geocoded to at most one address. A missing fix, no address, no country code or an
     * IOException leaves the code empty, and then the mobile network's country ISO is used
     * instead.
     */
    private String getUserCountryCode(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);

        // true limits the choice to enabled providers, so this is null when none of them fits the
        // criteria.
        String bestProvider = locationManager.getBestProvider(criteria, true);

        Location lastKnownLocation;
        if (bestProvider != null) {
            lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
        } else {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastKnownLocation == null) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
        String country = "";
        if (lastKnownLocation != null) {
            double latitude = lastKnownLocation.getLatitude();
            double longitude = lastKnownLocation.getLongitude();
            Geocoder gcd = new Geocoder(context);

            try {
                List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1); // 1 is max results
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    if (address.getCountryCode() != null) {
                        country = address.getCountryCode();
                    }
                }
            } catch (IOException e) {
            }
        }

        // Also covers a geocoder failure, because the catch block leaves country at its empty
        // starting value.
        if (TextUtils.isEmpty(country)) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getNetworkCountryIso();
        }

        return country;
    }

    /**
     * Maps the current destination to a back action: the inside home switches to outdoor mode
     * through the view model instead of popping, the outside home closes the activity, image
     * cropping returns to the profile, the profile goes home, and any other screen uses the
     * default back handling.
     */
    private void handleBackpress(NavDestination navDestination) {
        MapStatus mapStatus = mMapViewModel.getMapStatusLiveData().getValue();
        if (mapStatus != null) {
            String description = mapStatus.name();
        }
        if (navDestination != null && navDestination.getId() == R.id.inside_home_fragment) {
            mViewModel.goOutdoorMode();
        } else if (navDestination != null && navDestination.getId() == R.id.outside_home_fragment) {
            finish();
        } else if (navDestination != null && navDestination.getId() == R.id.crop_image_fragment) {
            navController.navigate(R.id.profile_fragment);
        } else if (navDestination != null && navDestination.getId() == R.id.profile_fragment) {
            onHomeClicked();
        } else {
            // super.onBackPressed calls AppCompatActivity's implementation, not this class's
            // override, so it does not loop back into the side-menu check.
            super.onBackPressed();
        }
    }

    private void initSearchView() {
        SearchView searchView = (SearchView) mBinding.toolbar.getMenu().findItem(R.id.menu_item_search).getActionView();
        searchView.setIconifiedByDefault(true);

        // The toolbar search field is only an entry point: gaining focus opens the search screen,
        // so expandSearchView's requestFocus leads there too.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                this.navigateToSearchFragment();
            }
        });
    }

    private boolean isCompletedWelcomeIntro() {
        // The same preferences file onCreate opens; mode 0 is Context.MODE_PRIVATE. A missing key
        // reads as false, so a fresh install counts as not having completed the intro.
        SharedPreferences sharedPrefs = getSharedPreferences("CALVITIA_PREFERENCES", 0);
        return sharedPrefs.getBoolean("COMPLETE_WELCOME_INTRO", false);
    }

    private boolean isUserLoggedIn() {
        // Logged in means a stored user id exists.
        return PreferenceManager.getInstance(getApplicationContext()).getCalvitiaId() != null;
    }

    /**
     * Picks the home screen from the map view model's inside-a-property state;
     * openInsideOrOutsideHomeFragment asks ModeManager instead.
     */
    private void navigateFromWelcomeToMallMapp() {
        if (navController == null) {
            return;
        }
        if (mMapViewModel.isInsideAProperty()) {
            navController.navigate(NavigationGraphDirections.actionGlobalInsideHomeFragment());
        } else {
            navController.navigate(NavigationGraphDirections.actionGlobalOutsideHomeFragment());
        }
    }

    /**
     * A null campaign id leaves the feed uid argument unset, so the feed opens without focusing
     * one item; the screen title is always hidden.
     */
    private void navigateToFeedFragment(String campaignId) {
        NavigationGraphDirections.ActionGlobalFeedFragment actionGlobalFeedFragment = NavigationGraphDirections
                .actionGlobalFeedFragment();
        if (campaignId != null)
            actionGlobalFeedFragment.setFeedUid(campaignId);
        actionGlobalFeedFragment.setShowScreenTitle(false);
        if (navController != null) {
            navController.navigate(actionGlobalFeedFragment);
        }
    }

    /**
     * No-op when already on the inside home or when there is no current destination; otherwise it
     * navigates and shows the bottom bar, which only this home uses.
     */
    private void navigateToInsideHomeFragment() {
        NavDestination navDestination = navController.getCurrentDestination();

        if (navDestination != null) {
            if (navDestination.getId() != R.id.inside_home_fragment) {
                navController.navigate(NavigationGraphDirections.actionGlobalInsideHomeFragment());
                mBinding.bottomNavigationView.setVisibility(View.VISIBLE);
            }
        } else {
            return;
        }
    }

    /**
     * Direct actions to login exist only from the splash screen and the welcome intro. From any
     * other destination nothing is navigated, yet the bottom bar is still hidden.
     */
    private void navigateToLoginFragment() {
        if (navController == null) {
            return;
        }
        NavDestination navDestination = navController.getCurrentDestination();

        if (navDestination != null) {
            if (navDestination.getId() != R.id.login_fragment) {
                if (navDestination.getId() == R.id.splash_screen_fragment) {
                    navController.navigate(SplashScreenFragmentDirections.actionSplashScreenFragmentToLoginFragment());
                } else if (navDestination.getId() == R.id.welcome_intro_fragment) {
                    navController.navigate(WelcomeIntroFragmentDirections.actionWelcomeIntroFragmentToLoginFragment());
                }
                mBinding.bottomNavigationView.setVisibility(View.GONE);
            }
        } else {
            return;
        }
    }

    /**
     * For when we receive a deeplink trying to select a specific entity on the map, or to route to
     * its destinations.
     */
    private void navigateToMapFragment(DeeplinkData deeplinkData) {
        // A select link goes straight to the entity; every other path here is treated as routing.
        if ("/map/select".equals(deeplinkData.getFeaturePath())) {
            navigateToMapFragment(deeplinkData.getPropertyId(), deeplinkData.getBuildingId(),
                    deeplinkData.getFloorId(), deeplinkData.getEntityId());
            return;
        }
        // A routing link opens the map (unless it is already the primary fragment) with the link's
        // destinations after "my location" in the itinerary; the map previews the route.
        Fragment navHostChildFragment = getNavHostFragment().getChildFragmentManager().getPrimaryNavigationFragment();
        if (!(navHostChildFragment instanceof MapFragment)) {
            NavigationHelper.navigateSafelyToAction(this.navController,
                    NavigationGraphDirections.actionGlobalMapFragment());
        }
        List<ItineraryStop> stops = new ArrayList<>();
        // "My location" is always the first stop, so a link with two destinations gives an
        // itinerary of three stops.
        stops.add(ItineraryStop.createFromMyLocation(getResources()));
        for (ISearchable destination : MapViewModel.extractRoutingParams(calvitiaMapUiApi.getMapApi().getCoreApi(),
                deeplinkData.getPropertyId(), deeplinkData.getDestinations())) {
            // Each destination that is not a Tag is cast to SearchEntity, so extractRoutingParams
            // must return only these two kinds.
            stops.add(destination instanceof Tag ? ItineraryStop.createFromTag((Tag) destination)
                    : ItineraryStop.createFromSearchEntity((SearchEntity) destination));
        }
        // The itinerary manager receives the full stop list, and routing is then requested for
        // that same list with a null second argument.
        mMapViewModel.getItineraryManager().setAll(stops);
        mMapViewModel.requestRouting(stops, null);
    }

    /**
     * Selects the property, drawing it if it is not yet drawn, and once it is plotted hides the
     * progress bar and opens the map at the entity on the UI thread. The map opens whatever the
     * success flag says.
     */
    private void navigateToMapFragmentAndSelectEntity(int propertyId, int buildingId, int floorId, int entityId) {
        showProgressBar();

        calvitiaMapUiApi.getMapApi().mapView().data().selectPropertyAndDrawIfNeeded(
                propertyId,
                new MapApi.DefaultSelectPropertyListener() {
                    @Override
                    public void onPlotted(boolean success, int propertyId) {
                        super.onPlotted(success, propertyId);

                        runOnUiThread(() -> {
                            CalvitiaCampusTemplateMainActivity.this.hideProgressBar();
                            CalvitiaCampusTemplateMainActivity.this.navigateToMapFragment(propertyId, buildingId, floorId, entityId);
                        });
                    }
                });
    }

    /**
     * Like navigateToInsideHomeFragment, but it hides the bottom bar, which the outside home does
     * not use.
     */
    private void navigateToOutsideHomeFragment() {
        NavDestination navDestination = navController.getCurrentDestination();

        if (navDestination != null) {
            if (navDestination.getId() != R.id.outside_home_fragment) {
                NavigationGraphDirections.ActionGlobalOutsideHomeFragment actionGlobalOutsideHomeFragment =
                        NavigationGraphDirections.actionGlobalOutsideHomeFragment();
                navController.navigate(actionGlobalOutsideHomeFragment);
                mBinding.bottomNavigationView.setVisibility(View.GONE);
            }
        } else {
            return;
        }
    }

    /**
     * Acts on the link's feature path: "/feeds" hands the link to a feed already on screen or
     * opens the feed, the two map paths go to navigateToMapFragment, and other paths do nothing. A
     * switch on a null String throws NullPointerException, so the path must be set.
     */
    private void navigateToRelevantFragment(DeeplinkData deeplink) {
        Fragment navHostChildFragment = getNavHostFragment().getChildFragmentManager().getPrimaryNavigationFragment();

        String featurePath = deeplink.getFeaturePath();
        switch (featurePath) {
            case "/feeds":
                if (navHostChildFragment instanceof FeedFragment) {
                    ((FeedFragment) navHostChildFragment).setDeeplinkData(deeplink);
                } else {
                    navigateToFeedFragment(null);
                }
                break;
            case "/map/select":
            case "/map/routing":
                this.navigateToMapFragment(deeplink);
                break;
        }
    }

    /**
     * The search screen gets -1 as its property when opened from the outside home and the selected
     * property id otherwise; e.g. on the map with property 12 selected, search opens scoped to 12.
     * Nothing happens if search is already showing.
     */
    private void navigateToSearchFragment() {
        if (navController.getCurrentDestination() == null) return;

        if (navController.getCurrentDestination().getId() != R.id.search_fragment) {
            int propertyId = navController.getCurrentDestination().getId() == R.id.outside_home_fragment ?
                    -1 : this.calvitiaMapUiApi.getMapApi().data().getSelectedPropertyId();
            NavigationGraphDirections.ActionGlobalSearchFragment searchLaunchIntent = NavigationGraphDirections.actionGlobalSearchFragment(propertyId);
            navController.navigate(searchLaunchIntent);
        }
    }

    private void openInsideOrOutsideHomeFragment() {
        Logger.dStacktrace("openInsideOrOutsideHomeFragment: Stack trace");
        // The choice follows ModeManager's inside/outside mode, not the view model.
        if (ModeManager.getInstance().isInside()) {
            navigateToInsideHomeFragment();
        } else {
            navigateToOutsideHomeFragment();
        }
    }

    private void openSideMenu() {
        // The end state of the MotionLayout is the open menu; toggleSideMenu and onBackPressed
        // compare against it.
        mBinding.sideMenu.sideMenuParent.transitionToEnd();
    }

    private void prepareToolbar() {
        // Records the layout height now so showToolbar has a value to restore even if hideToolbar
        // was never called.
        this.appBarHeight = mBinding.appBarLayout.getLayoutParams().height;

        SearchView searchView = (SearchView) mBinding.toolbar.getMenu().findItem(R.id.menu_item_search).getActionView();
        if (searchView != null) {
            // Lets the expanded search view fill the whole toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
        }
    }

    /**
     * Fetches the FCM token asynchronously; a failed task is ignored, and a token is handed to the
     * alerts manager for this core so emergency alerts can be pushed.
     */
    private void processFirebaseToken(CoreApi coreApi) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    // Send token to Alert SDK to enable receiving Emergency Alerts
                    AlertsManager alertsManager = AlertsManagerImpl.getInstance(getApplicationContext(), coreApi);
                    alertsManager.sendFirebaseTokenForEmergencyAlerts(getApplicationContext(), token);
                });
    }

    /**
     * Keeps at most one listener: a null id is ignored, any previous listener is unregistered, and
     * a new one bound to this property is registered.
     */
    private void registerAlertsCallback(Integer propertyId) {
        if (propertyId == null) {
            return;
        }

        if (alertCallback != null) {
            // We only listen for alerts on one property at the time
            alertsManager.unregisterListener(alertCallback);
        }

        alertCallback = new AlertsOnChangeListener(propertyId) {
            // Set difference current minus previous, based on ScheduledAlert equals and hashCode.
            // Example: previous {A, B} and current {B, C} give added {C}, and diffRemoved gives
            // {A}.
            private Set<ScheduledAlert> diffAdded(Set<ScheduledAlert> previous, Set<ScheduledAlert> current) {
                Set<ScheduledAlert> newItems = new HashSet<>(current);
                newItems.removeAll(previous);
                return newItems;
            }

            private Set<ScheduledAlert> diffRemoved(Set<ScheduledAlert> previous, Set<ScheduledAlert> current) {
                Set<ScheduledAlert> removedItems = new HashSet<>(previous);
                removedItems.removeAll(current);
                return removedItems;
            }

            // Groups resolved entities by entity style and highlights each group in its style's
            // fill color. HashMap.put replaces, so if two styles have equal entityStyle keys only
            // the last group is highlighted.
            private void highlightRelatedEntities(MapApi mapApi, Set<ScheduledAlert> newAlerts) {
                Map<BaseAlert.ActionPayload.Style.EntityStyle, List<Entity>> entityHighligtsMap = new HashMap<>();

                for (ScheduledAlert sa : newAlerts) {
                    AlertsResponse.Alert alert = new Gson().fromJson(sa.json, AlertsResponse.Alert.class);

                    alert.actionPayload.styles.forEach(
                            style -> entityHighligtsMap.put(style.entityStyle,
                                    style.locations.getEntityZones()
                                            .stream()
                                            .map(zone -> mapApi.getCoreApi().propertyManager()
                                                    .getEntity(zone.pid, zone.bid, zone.fid, zone.eid))
                                            .filter(Objects::nonNull)
                                            .collect(Collectors.toList())
                            )
                    );
                }

                entityHighligtsMap.forEach((style, entities) ->
                        mapApi.mapView().customPlot().highlightEntities(entities, style.fill.color));
            }

            // Collects every resolvable entity of the removed alerts and clears their highlight in
            // a single call, whatever style they had.
            private void removeHighlightFromRelatedEntities(MapApi mapApi, Set<ScheduledAlert> removedAlerts) {
                List<Entity> allEntityZones = new ArrayList<>();
                for (ScheduledAlert sa : removedAlerts) {
                    AlertsResponse.Alert alert = new Gson().fromJson(sa.json, AlertsResponse.Alert.class);
                    alert.actionPayload.styles.forEach(style -> {
                        List<Entity> zones = style.locations
                                .getEntityZones()
                                .stream()
                                .map(zone -> mapApi.getCoreApi().propertyManager()
                                        .getEntity(zone.pid, zone.bid, zone.fid, zone.eid))
                                .filter(Objects::nonNull)
                                .collect(Collectors.toList());

                        allEntityZones.addAll(zones);
                    });
                }
                mapApi.mapView().customPlot().removeEntityHighlight(allEntityZones);
            }

            // Redraws only when this listener's property is the one selected on the map: added
            // alerts get highlights and icons, removed ones lose both. It returns early while the
            // map UI or map API is null.
            @Override
            public void onChangeInOngoingAlerts(Set<ScheduledAlert> prevAlerts,
                                                Set<ScheduledAlert> newAlerts) {
                String prevSet = prevAlerts.stream().map(alert -> alert.alertId).collect(Collectors.joining(", "));
                String newSet = newAlerts.stream().map(alert -> alert.alertId).collect(Collectors.joining(", "));
                if (calvitiaMapUiApi == null) {
                    return;
                }
                MapApi mapApi = calvitiaMapUiApi.getMapApi();
                if (mapApi == null) return;

                // equals on the boxed id matches by value, so the same property number matches
                // even through different Integer instances.
                if (propertyId.equals(mapApi.mapView().data().getSelectedPropertyId())) {
                    Set<ScheduledAlert> addedAlerts = diffAdded(prevAlerts, newAlerts);
                    Set<ScheduledAlert> removedAlerts = diffRemoved(prevAlerts, newAlerts);

                    if (!addedAlerts.isEmpty()) {
                        highlightRelatedEntities(mapApi, addedAlerts);
                        addSmallIcons(mapApi, addedAlerts);
                    }
                    if (!removedAlerts.isEmpty()) {
                        removeHighlightFromRelatedEntities(mapApi, removedAlerts);
                        removeSmallIcons(mapApi, removedAlerts);
                    }

                } else {
                    Integer selectedPropertyId = mapApi.mapView().data().getSelectedPropertyId();
                }
            }
        };

        alertsManager.registerListener(alertCallback);
    }

    private void removeSmallIcons(MapApi mapApi, Set<ScheduledAlert> scheduledAlertSet) {
        List<SmallIcon> smallIcons = scheduledAlertSet
                .stream()
                .map(scheduledAlert -> new Gson().fromJson(scheduledAlert.json, AlertsResponse.Alert.class))
                .flatMap(alert -> alert.actionPayload.styles.stream())
                .flatMap(
                        style -> style.locations.getEntityZones()
                                .stream()
                )
                .filter(Objects::nonNull)
                .map(zone -> calvitiaMapUiApi.getMapApi().getCoreApi()
                        .propertyManager().getEntity(zone.pid, zone.bid, zone.fid, zone.eid))
                .filter(Objects::nonNull)
                .map(entity -> SmallIcon.from(null, R.drawable.ic_alert_colored, entity))
                .collect(Collectors.toList());

        mapApi.mapView().customPlot().removeIcons(smallIcons);
    }

    private void setMapViewVisibility(int visibility) {
        calvitiaMapUiApi.setMapViewVisibility(visibility);
    }

    /**
     * alertsManager is assigned only here, and only when the core is a CalvitiaCoreApi. Until then
     * it is null for getAlertsFragment, the search alert callback and registerAlertsCallback.
     */
    private void setupAlertSdk(CoreApi coreApi) {
        // With any other CoreApi type the alerts SDK stays off and alertsManager stays null.
        if (coreApi instanceof CalvitiaCoreApi) {
            CalvitiaCoreApi calvitiaCoreApi = (CalvitiaCoreApi) coreApi;
            alertsManager = AlertsManagerImpl.getInstance(getApplicationContext(), calvitiaCoreApi);
            // An alert at the user's location goes straight to the bar, flagged true like the
            // alert entries added by the activated-notification observer.
            alertsManager.setUserAtLocationCallback((scheduledAlert, isUserAtLocation) -> {
                ScheduledAlertNotification notification = new ScheduledAlertNotification(scheduledAlert, isUserAtLocation);
                getInAppNotificationApi().showInInAppNotificationBar(notification, true);
            });

            // Only positive property ids switch the alert listener; any other id keeps the
            // previous one. A building drawn after the alerts came gets their places drawn: its
            // entities are known only once it is drawn.
            CalvitiaMapNotification.addListener((type, propertyId) -> {
                if (type == CalvitiaMapNotification.Type.propertyChange) {
                    // The notification value arrives as an Object and is cast to Integer here.
                    Integer newPropertyId = (Integer) propertyId;
                    if (newPropertyId != null && newPropertyId > 0) {
                        registerAlertsCallback(newPropertyId);
                    }
                } else if (type == CalvitiaMapNotification.Type.buildingPlotted && alertCallback != null) {
                    // Replays every ongoing alert as newly added against an empty previous set, so
                    // the freshly plotted building gets highlights and icons.
                    alertCallback.onChangeInOngoingAlerts(new HashSet<>(),
                            new HashSet<>(alertsManager.getOngoingAlertsForProperty(alertCallback.getPropertyId())));
                }
            });

            // InAppNotifications from Alerts SDK
            InAppNotificationLiveDatas.DeactivatedLiveData.getInstance()
                    .observe(this, event -> {
                        if (event == null) return;

                        String activeNotificationId = event.get();  // event used once

                        if (activeNotificationId != null)
                            getInAppNotificationApi().removeFromInAppNotificationBar(activeNotificationId);
                    });

            InAppNotificationLiveDatas.ActivatedLiveData.getInstance()
                    .observe(this, event -> {
                        if (event == null) return;

                        InAppNotification activeNotificationId = event.get();  // event used once

                        if (activeNotificationId == null)
                            return;

                        // Scheduled and emergency alerts pass true to the bar, all other
                        // notifications false.
                        boolean isScheduledAlertNotification = (activeNotificationId instanceof ScheduledAlertNotification) ||
                                (activeNotificationId instanceof EmergencyAlertNotification);
                        getInAppNotificationApi().showInInAppNotificationBar(activeNotificationId, isScheduledAlertNotification);
                    });
        }
    }

    /**
     * Writes the debug text once, then rewrites it with the property id the user is at on every
     * position change, posting the update to the UI thread. Any exception while setting up is
     * swallowed, so the debug view simply stays as it was.
     */
    private void setupDebugInfo() {
        try {
            DebugInfo debugInfo = new DebugInfo(this);
            debugInfo.asSpanned();
            mBinding.tvDebug.setText(debugInfo.asSpanned());

            CoreApi coreApi = provideCalvitiaCoreApi();
            if (coreApi != null) {
                coreApi.locationManager().addPositionChangeListener(position -> {
                    debugInfo.propertyIdUserIsAt = position.getPropertyId();
                    runOnUiThread(() -> mBinding.tvDebug.setText(debugInfo.asSpanned()));
                });
            }
        } catch (Exception e) {
        }
    }

    private void setupLocMarketingSdk(CoreApi coreApi) {
        // Each call builds a new LocMarketing and replaces the field; the listener below handles
        // map navigation, web links and the notification bar for it.
        locMarketing = new LocMarketing(getApplicationContext(), coreApi, new LocMarketing.LocMarketingListener() {
            @Override
            public void navigateToMap(String campaignId, List<HomeEntity> homeEntities) {
                // One target place opens the map at it, several open the location-choice dialog.
                if (homeEntities.size() == 1) {
                    HomeEntity entityInfo = homeEntities.get(0);

                    int propertyId = entityInfo.getPropertyId();
                    int buildingId = entityInfo.getBuildingId();
                    int floorId = entityInfo.getFloorId();
                    int entityId = entityInfo.getEntityId();

                    CalvitiaCampusTemplateMainActivity.this.navigateToMapFragmentAndSelectEntity(propertyId, buildingId,
                            floorId, entityId);
                } else {
                    LocationOptionDialog locationOptionDialog = LocationOptionDialog.newInstance(coreApi, homeEntities, CalvitiaCampusTemplateMainActivity.this.locationOptioningListener);

                    locationOptionDialog.show(getSupportFragmentManager(), LocationOptionDialog.TAG);
                }

                // Marked as shown in both branches, after the navigation or dialog has started.
                locMarketing.markAsShown(campaignId);
            }

            @Override
            public void openWebsite(String campaignId, String websiteUrl) {
                // Marked as shown before the browser starts, so a failed launch still counts; a
                // bad URL or missing browser is silently ignored.
                locMarketing.markAsShown(campaignId);

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }

            @Override
            public void showInInAppNotificationBar(Campaign campaign) {
                // A campaign with no creatives has nothing to show, so it never reaches the bar.
                if (campaign.creatives.isEmpty()) {
                    return;
                }

                InAppNotification inAppNotification = new CampaignNotification(campaign);
                getInAppNotificationApi().showInInAppNotificationBar(inAppNotification, false);
            }
        });
    }

    /**
     * Called from onAppOpen; each call registers another observer on each LiveData.
     */
    private void setupObservers() {
        mViewModel.getUserCountryCode();

        // When the user leaves a property, the inside home is replaced by the outside home, and
        // explore or feed pop back to the outside home.
        mViewModel.getIsInside().observe(this, isInside -> {
            CategoryRepository categoryRepository = new CategoryRepository(calvitiaMapUiApi.getMapApi().getCoreApi());

            NavDestination navDestination = navController.getCurrentDestination();

            if (navDestination != null) {
                int destinationId = navDestination.getId();
                if (destinationId == R.id.outside_home_fragment) {
                    if (isInside) {
                    }
                } else if (destinationId == R.id.property_list_fragment) {
                    if (isInside) {
                    }
                } else if (destinationId == R.id.inside_home_fragment) {
                    if (!isInside) {
                        navController.navigate(NavigationGraphDirections.actionGlobalOutsideHomeFragment());
                    }
                } else if (destinationId == R.id.explore_fragment) {
                    if (!isInside) {
                        // popBackStack with inclusive false keeps the outside home and removes the
                        // screens above it.
                        navController.popBackStack(R.id.outside_home_fragment, false);
                    }
                } else if (destinationId == R.id.feed_fragment) {
                    if (!isInside) {
                        navController.popBackStack(R.id.outside_home_fragment, false);
                    }
                }
            }
        });

        mViewModel.isSettingsOptionsClicked().observe(this, isSettingsOptionsClicked -> {
            if (isSettingsOptionsClicked)
                navController.navigate(R.id.settings_fragment);
        });

        // Every change to connected restarts positioning or property setup, including each
        // reconnection.
        mViewModel.getConnectionLiveData().observe(this, isConnected -> {
            if (isConnected) {
                mViewModel.initPositioningOrPropertiesSetup();
            }
        });
    }

    /**
     * Sets the navigation graph in code, registers this activity for destination changes, then
     * sets up the toolbar, search view, side menu and bottom bar. prepareToolbar runs before any
     * hide or show of the toolbar so the saved height is valid.
     */
    private void setupUI() {

        navController = Navigation.findNavController(this, R.id.nav_content);

        // set the graph for the nav host to use.
        NavGraph graph = navController.getNavInflater().inflate(R.navigation.navigation_graph);
        navController.setGraph(graph);

        // this allows us to listen for changes in the navhost and make UI changes to accommodate the new screen.
        navController.addOnDestinationChangedListener(this);

        prepareToolbar();

        setToolbarHomeIconAsSideMenu();
        initSearchView();

        mBinding.sideMenu.setListener(this);
        // Both the close button and the dimmed background close the menu.
        mBinding.sideMenu.sideMenuClose.setOnClickListener((v -> closeSideMenu()));
        mBinding.sideMenu.sideMenuBackgroundClickable.setOnClickListener((v -> closeSideMenu()));

        // With a reselection listener set, tapping the current tab does not reach the selection
        // listener, so the shown screen is not opened again.
        mBinding.bottomNavigationView.setOnItemReselectedListener(item -> {
                });

        mBinding.bottomNavigationView.setOnItemSelectedListener(item -> {
            CharSequence menuItemTitle = item.getTitle();
            int menuItemId = item.getItemId();
            // The map tab shows the progress bar first and opens the map 350 ms later on the main
            // looper; other tabs navigate immediately.
            if (item.getItemId() == R.id.map_fragment) {
                showProgressBar();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NavigationUI.onNavDestinationSelected(item, navController);
                    }
                }, 350);
            } else {
                NavigationUI.onNavDestinationSelected(item, navController);
            }

            // Returning true shows the tapped item as selected.
            return true;
        });
    }

    /**
     * Hides the entry for the screen already shown and the property-only entries outside a
     * property. Example: inside a property on explore, home, map, change-building and feed stay
     * visible while explore is hidden.
     */
    private void sideMenuIsInside(boolean isInside, NavDestination navigationDestination) {
        if (navigationDestination.getId() == R.id.feed_fragment) {
            mBinding.sideMenu.tvSideMenuNewsFeed.setVisibility(View.GONE);
        } else {
            mBinding.sideMenu.tvSideMenuNewsFeed.setVisibility(View.VISIBLE);
        }
        if (navigationDestination.getId() == R.id.settings_fragment) {
            mBinding.sideMenu.tvSideMenuSettings.setVisibility(View.GONE);
        } else {
            mBinding.sideMenu.tvSideMenuSettings.setVisibility(View.VISIBLE);
        }
        if (isInside) {
            mBinding.sideMenu.tvSideMenuMap.setVisibility(View.VISIBLE);
            mBinding.sideMenu.tvSideMenuChangeBuilding.setVisibility(View.VISIBLE);
            if (navigationDestination.getId() == R.id.inside_home_fragment) {
                mBinding.sideMenu.tvSideMenuHome.setVisibility(View.GONE);
            } else {
                mBinding.sideMenu.tvSideMenuHome.setVisibility(View.VISIBLE);
            }
            if (navigationDestination.getId() == R.id.explore_fragment) {
                mBinding.sideMenu.tvSideMenuExplore.setVisibility(View.GONE);
            } else {
                mBinding.sideMenu.tvSideMenuExplore.setVisibility(View.VISIBLE);
            }
        } else {
            mBinding.sideMenu.tvSideMenuMap.setVisibility(View.GONE);
            mBinding.sideMenu.tvSideMenuExplore.setVisibility(View.GONE);
            mBinding.sideMenu.tvSideMenuChangeBuilding.setVisibility(View.GONE);
            if (navigationDestination.getId() == R.id.outside_home_fragment) {
                mBinding.sideMenu.tvSideMenuHome.setVisibility(View.GONE);
            } else {
                mBinding.sideMenu.tvSideMenuHome.setVisibility(View.VISIBLE);
            }
        }
    }

    private void toggleSideMenu() {
        if (mBinding.sideMenu.sideMenuParent.getCurrentState() == mBinding.sideMenu.sideMenuParent.getEndState()) {
            closeSideMenu();
        } else {
            openSideMenu();
        }
    }

    /**
     * When the intent carries an "AlertJsonData" extra, the emergency alert parsed from it
     * overrides the link's property id and its raw JSON becomes the payload. Callers run this
     * before checking the property id, so the alert chooses which property is downloaded.
     * Malformed JSON leaves the deeplink data unchanged.
     */
    private void updateDeeplinkDataWithAlertExtra(Intent intent, DeeplinkData deeplinkData) {
        String deeplinkAlertJson = intent.getStringExtra("AlertJsonData");
        if (deeplinkAlertJson == null) return;

        Gson gson = new Gson();
        try {
            EmergencyAlertsResponse.EmergencyAlert emergencyAlert = gson.fromJson(deeplinkAlertJson,
                    EmergencyAlertsResponse.EmergencyAlert.class);

            deeplinkData.setPropertyId(emergencyAlert.getPropertyId());
            deeplinkData.setPayloadJsonData(deeplinkAlertJson);
        } catch (JsonSyntaxException ignored) {
        }
    }

    /**
     * Collapses the toolbar's search item and returns its view, or null before the binding exists.
     */
    @Override
    public SearchView collapseSearchView() {
        if (mBinding == null) return null;

        MenuItem searchMenuItem = mBinding.toolbar.getMenu().findItem(R.id.menu_item_search);
        searchMenuItem.collapseActionView();

        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.onActionViewCollapsed();

        return searchView;
    }

    /**
     * Hides or shows the whole notification container; notifications added while it is hidden are
     * not removed by this.
     */
    @Override
    public void enableInAppNotificationBar(boolean enable) {
        if (mBinding == null)
            return;

        FragmentContainerView container = mBinding.inAppNotificationsContainer;
        if (container != null) {
            if (enable) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Read only in onCoreInitialized of setupCalvitiaSdk, so call it before initialization.
     */
    public void enablePostUserPosition(boolean enable) {
        // The flag is passed to the core's analytics manager as the location-reporting switch.
        this.enablePostUserPositionAnalytics = enable;
    }

    /**
     * Read in onWelcomeComplete, so set it before the welcome flow ends.
     */
    public void enableProfileLoginScreen(boolean enable) {
        enableProfileLoginScreen = enable;
    }

    /**
     * Read only in onSuccess of setupCalvitiaSdk.
     */
    public void enablePropertyFilter(boolean enable) {
        enablePropertyFilter = enable;
    }

    /**
     * Read when the app opens after the disclaimer; after that, changing it has no effect.
     */
    public void enableWelcomeScreen(boolean enable) {
        enableWelcomeScreen = enable;
    }

    /**
     * Returns the search view at once; focus, and with it the search screen, comes only after the
     * side menu has finished closing.
     */
    @Override
    public SearchView expandSearchView() {
        if (mBinding == null) return null;

        MenuItem searchMenuItem = mBinding.toolbar.getMenu().findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        this.closeSideMenu(success -> {
            searchView.requestFocus();
        });

        return searchView;
    }

    @Override
    public Fragment getAlertsFragment(List<String> alertsIds) {
        // Keeps only ScheduledAlert results flagged for list view; alertsManager must already have
        // been set up by setupAlertSdk.
        List<ScheduledAlert> scheduledAlertsList = alertsManager.fetchAlertsByAlertIds(alertsIds).stream()
                .filter(alert -> (alert instanceof ScheduledAlert))
                .filter(alert -> ((ScheduledAlert) alert).isConfigurationListView())
                .map(alert -> (ScheduledAlert) alert)
                .collect(Collectors.toList());
        AlertsPartialFragment partialAlertFragment = AlertsPartialFragment.newInstance(scheduledAlertsList, false);
        return partialAlertFragment;
    }

    /**
     * Hands over the marketing instance, creating it on first use. If the core is not initialized
     * yet, the whole library is initialized first and its result flag is ignored. If the binding
     * is not set, setupCalvitiaSdk returns without calling back, and the consumer is never called.
     */
    @Override
    public void getLocationMarketingSdk(Consumer<LocMarketing> onActionCompleteCallback) {
        if (locMarketing == null) {

            CoreApi coreApi = calvitiaMapUiApi.getMapApi().getCoreApi();
            if (coreApi.isInitialized()) {
                setupLocMarketingSdk(coreApi);
                onActionCompleteCallback.accept(locMarketing);
            } else {
                setupCalvitiaSdk((bool) -> {
                    setupLocMarketingSdk(calvitiaMapUiApi.getMapApi().getCoreApi());

                    onActionCompleteCallback.accept(locMarketing);
                });
            }
        } else {
            onActionCompleteCallback.accept(locMarketing);
        }
    }

    /**
     * Built on first call and cached, capturing the alertsManager value at that moment, so call it
     * after setupAlertSdk has run.
     */
    @Override
    public SearchCallbacksProvider.SearchAlertCallback getSearchAlertCallback() {
        if (this.searchAlertCallback == null) {
            this.searchAlertCallback = new SearchAlertCallbackImpl(getApplication(),
                    this.calvitiaMapUiApi.getMapApi().getCoreApi(),
                    this.alertsManager,
                    new SearchAlertCallbackImpl.Listener() {
                        @Override
                        public void navigateToMapFragment(int pid, int bid, int fid, int eid) {
                            CalvitiaCampusTemplateMainActivity.this.navigateToMapFragment(pid, bid, fid, eid);
                        }

                        @Override
                        public void showEntitiesDialogFragment(List<CmsEntityZone> entities) {
                            EntitiesDialogFragment entitiesDialogFragment = EntitiesDialogFragment.newInstance(entities);
                            entitiesDialogFragment.setListener(new EntitiesDialogFragment.Listener() {
                                @Override
                                public void onItemSelected(int pid, int bid, int fid, int eid) {
                                    CalvitiaCampusTemplateMainActivity.this.navigateToMapFragment(pid, bid, fid, eid);
                                }

                                @Override
                                public void onClose() {
                                }
                            });

                            // This local shadows the fragmentManager field and reads the manager
                            // fresh.
                            FragmentManager fragmentManager = CalvitiaCampusTemplateMainActivity.this.getSupportFragmentManager();
                            if (fragmentManager != null) {
                                entitiesDialogFragment.show(fragmentManager, EntitiesDialogFragment.TAG);
                            }
                        }
                    }
            );
        }
        return this.searchAlertCallback;
    }

    /**
     * Cached after the first call, holding the view model and NavController as they were then.
     */
    @Override
    public SearchCallbacksProvider.SearchCoreSdkCallback getSearchCoreSdkCallback() {
        if (this.searchCoreSdkCallback == null) {
            this.searchCoreSdkCallback = new SearchCoreSdkCallbackImpl(this.mViewModel, this.navController);
        }
        return this.searchCoreSdkCallback;
    }

    @Override
    public SearchCallbacksProvider.SearchFeedCallback getSearchFeedCallback() {
        if (this.searchFeedCallback == null) {
            // Overrides openFeed so search results open the feed through this activity's
            // navigation.
            this.searchFeedCallback = new SearchFeedCallbackImpl(getApplication(), this) {
                @Override
                public void openFeed(String feedUuid) {
                    CalvitiaCampusTemplateMainActivity.this.navigateToFeedFragment(feedUuid);
                }
            };
        }
        return this.searchFeedCallback;
    }

    /**
     * Returns null before the binding exists or when the toolbar menu has no item with that id.
     */
    @Override
    public MenuItem getToolbarMenuItem(final int menuItemId) {
        if (mBinding == null) return null;

        MenuItem menuItem = mBinding.toolbar.getMenu().findItem(menuItemId);
        return menuItem;
    }

    /**
     * Null until setWelcomePageThemeDetails is called.
     */
    @Override
    public WelcomePageTheme getWelcomePageThemeDetail() {
        return this.welcomePageTheme;
    }

    @Override
    public List<WelcomePagerModel> getWelcomePagerList() {
        return this.welcomePagerList;
    }

    @Override
    public WelcomePagerModel getWelcomeScreenDetails() {
        return this.welcomeScreenDetails;
    }

    /**
     * Hides only; showBottombar also checks the tab for a screen.
     */
    @Override
    public void hideBottombar() {
        if (mBinding == null) return;

        BottomNavigationView bottomNavigationView = mBinding.bottomNavigationView;
        if (bottomNavigationView != null) {
            bottomNavigationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideMapContainer() {
        if (mBinding == null) return;

        setMapViewVisibility(View.GONE);
    }

    @Override
    public void hideProgressBar() {
        if (mBinding == null) return;

        mBinding.progressBarContainer.setVisibility(View.GONE);
    }

    /**
     * Collapses the app bar to height 0 after saving its current height. A second call sees 0 and
     * returns, so the saved height is never overwritten with 0. Example: height 168 is saved, the
     * bar becomes 0, and showToolbar later restores 168.
     */
    @Override
    public void hideToolbar() {
        if (mBinding == null) return;

        AppBarLayout appBarLayout = mBinding.appBarLayout;
        if (appBarLayout == null)
            return;

        ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();

        if (layoutParams.height == 0)
            return;

        this.appBarHeight = layoutParams.height;
        layoutParams.height = 0;

        mBinding.appBarLayout.setLayoutParams(layoutParams);
        mBinding.appBarLayout.requestLayout();
    }

    /**
     * The search screen opens only once the binding exists.
     */
    @Override
    public void launchSearchFragment() {
        if (this.mBinding == null) return;
        this.navigateToSearchFragment();
    }

    /**
     * Uses an action of welcome_calvitia_fragment, so it must be called while that is the current
     * destination. NavController throws IllegalArgumentException for an action the current
     * destination does not know.
     */
    @Override
    public void navigateToWelcomeIntroFragment() {
        NavDestination navDestination = navController.getCurrentDestination();

        if (navDestination != null) {
            if (navDestination.getId() != R.id.welcome_intro_fragment) {
                navController.navigate(WelcomeCalvitiaFragmentDirections.actionWelcomeCalvitiaFragmentToWelcomeIntroFragment());
                mBinding.bottomNavigationView.setVisibility(View.GONE);
            }
        } else {
            return;
        }
    }

    @Override
    public void navigateToWelcomeCalvitiaFragment() {
        // From the splash screen the global welcome-graph action is used; from the terms or
        // privacy screens their own back action. Any other destination is not navigated, yet the
        // bottom bar is still hidden.
        NavDestination navDestination = navController.getCurrentDestination();

        if (navDestination != null) {

            if (navDestination.getId() != R.id.welcome_calvitia_fragment) {
                if (navDestination.getId() == R.id.splash_screen_fragment) {
                    navController.navigate(NavigationGraphDirections.actionGlobalWelcomeGraph());
                } else if (navDestination.getId() == R.id.welcome_terms_fragment) {
                    navController.navigate(WelcomeTermsFragmentDirections.actionWelcomeTermsFragmentToWelcomeCalvitiaFragment());
                } else if (navDestination.getId() == R.id.welcome_privacy_policy_fragment) {
                    navController.navigate(WelcomePrivacyPolicyFragmentDirections.actionWelcomePrivacyPolicyFragmentToWelcomeCalvitiaFragment());
                }
                mBinding.bottomNavigationView.setVisibility(View.GONE);
            }
        } else {
            return;
        }
    }

    /**
     * Same precondition as navigateToWelcomeIntroFragment: the action belongs to
     * welcome_calvitia_fragment.
     */
    @Override
    public void navigateToWelcomePrivacyPolicyFragment() {
        NavDestination navDestination = navController.getCurrentDestination();

        if (navDestination != null) {
            if (navDestination.getId() != R.id.welcome_privacy_policy_fragment) {
                navController.navigate(WelcomeCalvitiaFragmentDirections.actionWelcomeCalvitiaFragmentToWelcomePrivacyPolicyFragment());
                mBinding.bottomNavigationView.setVisibility(View.GONE);
            }
        } else {
            return;
        }
    }

    /**
     * Same precondition as navigateToWelcomeIntroFragment: the action belongs to
     * welcome_calvitia_fragment.
     */
    @Override
    public void navigateToWelcomeTermsFragment() {
        NavDestination navDestination = navController.getCurrentDestination();

        if (navDestination != null) {
            if (navDestination.getId() != R.id.welcome_terms_fragment) {
                navController.navigate(WelcomeCalvitiaFragmentDirections.actionWelcomeCalvitiaFragmentToWelcomeTermsFragment());
                mBinding.bottomNavigationView.setVisibility(View.GONE);
            }
        } else {
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google account access results from the login and logout screens
        if (requestCode == 10 || requestCode == 20) {
            // The account call runs between showing and hiding the progress bar, so the bar is
            // visible only for as long as that call takes.
            showProgressBar();
            UserAccountManager userAccountManager = new UserAccountManager(this.calvitiaMapUiApi.getMapApi().getCoreApi());
            userAccountManager.handleGoogleAccountAccessResult(this, data, this.mLoginViewModel, requestCode);
            hideProgressBar();
        }
        // Result 200 is forwarded to every fragment of the activity's fragment manager, last added
        // first, skipping null entries.
        if (requestCode == 200) {
            List<Fragment> fragmentList = fragmentManager.getFragments();
            if (!fragmentList.isEmpty()) {
                for (int i = fragmentList.size() - 1; i >= 0; i--) {
                    Fragment fragment = fragmentManager.getFragments().get(i);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    public void onAppOpen() {
        // Observers are attached before navigation starts, so the first isInside and connection
        // values are seen by them.
        this.setupObservers();

        continueToOpenAppAfterDisclaimerAccepted();
    }

    /**
     * Gets called whenever user presses on the back button.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isDeepLink"))
            if (getIntent().getExtras().getBoolean("isDeepLink")) {
                // getExtras() returns a copy, so the flag is written to the intent itself
                getIntent().putExtra("isDeepLink", false);
            }
        NavDestination navDestination = navController.getCurrentDestination();
        MapStatus mapStatus = mMapViewModel.getMapStatusLiveData().getValue();

        // An open side menu takes the back press and closes; only a closed menu lets the press
        // reach navigation.
        if (mBinding.sideMenu.sideMenuParent.getCurrentState() == mBinding.sideMenu.sideMenuParent.getEndState()) {
            this.closeSideMenu();
        } else {
            handleBackpress(navDestination);
        }
    }

    @Override
    public void onChangeBuildingClicked() {
        // Leaving the building is done through outdoor mode; the isInside observer then moves the
        // screens.
        mViewModel.goOutdoorMode();

        this.closeSideMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the map UI can adjust its views to the new configuration.
        calvitiaMapUiApi.onConfigurationChanged(this, newConfig);
    }

    /**
     * Order matters here. calvitiaMapUiApi must exist before the view model factories that take it,
     * and the content view must be set before setupUI, because Navigation.findNavController looks
     * up R.id.nav_content in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Params.initialize(this);

        Application application = getApplication();

        // Initializing the interface

        calvitiaMapUiApi = CalvitiaSdkController.newInstance(this);

        // ViewModelProvider keeps these instances across configuration changes, so a recreated
        // activity gets the same view models back.
        this.mViewModel = new ViewModelProvider(this, MallmAppViewModel.createProvider(application, this.calvitiaMapUiApi)).get(MallmAppViewModel.class);
        mBinding = (ActivityCalvitiaAppTemplateMainBinding) DataBindingUtil.setContentView(this, R.layout.activity_calvitia_app_template_main);
        this.mMapViewModel = new ViewModelProvider(this, MapViewModel.createProvider(application, this.calvitiaMapUiApi)).get(MapViewModel.class);
        mLoginViewModel = new ViewModelProvider(this, LoginViewModel.createProvider(application, this.calvitiaMapUiApi)).get(LoginViewModel.class);
        mBinding.setViewmodel(mViewModel);
        mBinding.setLifecycleOwner(this);
        fragmentManager = getSupportFragmentManager();
        pref = getSharedPreferences("CALVITIA_PREFERENCES", 0);

        this.setupUI();

        getIntent().getData();
    }

    @Override
    public void onDestinationChanged(NavController controller, NavDestination navDestination, Bundle arguments) {
        CharSequence destinationLabel = navDestination.getLabel();
        sideMenuIsInside(mViewModel.isInsideAProperty(), navDestination);

    }

    /**
     * The alert and map SDKs are torn down before the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        if (alertsManager != null)
            alertsManager.onDestroy();

        if (calvitiaMapUiApi != null)
            calvitiaMapUiApi.onDestroy();

        super.onDestroy();
    }

    // Click handlers method bodies

    @Override
    public void onExploreClicked() {
        // Before we navigate away, make sure we are not already on the explore_fragment
        if (navController.getCurrentDestination() != null) {
            if (navController.getCurrentDestination().getId() == R.id.explore_fragment) {
                // Simply close the side menu if we are already on explore_fragment
                closeSideMenu();

                return;
            }

            // Before going to the explore_fragment, make sure user is inside a property
            if (mViewModel.isInsideAProperty()) {
                NavOptions navOptions = new NavOptions
                        .Builder()
                        .setEnterAnim(R.anim.nav_default_enter_anim)
                        .setExitAnim(R.anim.nav_default_exit_anim)
                        .build();

                navController.navigate(R.id.explore_fragment, null, navOptions);

            }
        }

        // Also closes the menu when outside a property, where explore is not opened.
        closeSideMenu();
    }

    @Override
    public void onFeedClicked() {
        if (navController.getCurrentDestination() != null) {
            if (navController.getCurrentDestination().getId() != R.id.feed_fragment) {
                // Gson turns a null list into the string "null", so the feed always gets a JSON
                // argument.
                String propertyIdsString = new Gson().toJson(mViewModel.propertyIdsLiveData.getValue());
                NavigationGraphDirections.ActionGlobalFeedFragment feedIntent = NavigationGraphDirections
                        .actionGlobalFeedFragment();
                feedIntent.setShowScreenTitle(false);
                feedIntent.setPropertyIdsListJson(propertyIdsString);

                navController.navigate(feedIntent);
            }
        }

        closeSideMenu();
    }

    @Override
    public void onFeedFragmentViewCreated(int filterPropertyId) {
        boolean isFeedOutdoor = filterPropertyId == -1;

        /*
            Recheck if feed outdoor or indoor based on the Location in Selected property and not from the Filter
            The reason is because Feed can appear as Global Feed ("All Locations Feed") even if we are inside a property
            in this case "filterPropertyId" will be -1 and will assume it's outdoor
         */
        if (calvitiaMapUiApi.getMapApi().data().getSelectedLocation() != null) {
            isFeedOutdoor = calvitiaMapUiApi.getMapApi().data().getSelectedLocation().getPropertyId() == -1;
        }

        if (isFeedOutdoor) {
            this.showToolbar();
            this.hideBottombar();

        } else {
            // With a filter of -1 but a selected location inside property 7, the feed counts as
            // indoor and getInfo(-1) is looked up; if that gives null, the toolbar is shown with
            // its current title.
            PropertyInfo property = calvitiaMapUiApi.getMapApi().getCoreApi().propertyManager().getInfo(filterPropertyId);
            if (property != null) {
                this.setToolbarTitle(property.getLongName());
            } else {
                this.showToolbar();
            }

            // The indoor feed shows the bottom bar with the feed tab checked.
            this.showBottombar(R.id.feed_fragment);
        }
    }

    @Override
    public void onFeedSelected(Feed feed) {
        String campaignId = feed.getCampaignId();
        // Only NAVIGATE buttons lead to the map; any other action opens the feed's website.
        if (feed.getPositiveButtonData().getAction().equals("NAVIGATE")) {
            List<HomeEntity> entities = feed.getPositiveButtonData().getHomeEntity();
            if (entities.size() == 1) {
                HomeEntity scanModel = entities.get(0);

                int propertyId = scanModel.getPropertyId();
                int buildingId = scanModel.getBuildingId();
                int floorId = scanModel.getFloorId();
                int entityId = scanModel.getEntityId();


                int propertyState = provideCalvitiaCoreApi().propertyManager().getDownloadStatus(propertyId).getStatus();
                // Status 1: the property still has to be downloaded
                if (propertyState == 1) {
                    NavDestination navDestination = navController.getCurrentDestination();

                    if (navDestination != null) {
                        // If the property list is already showing, no observer is added and
                        // nothing navigates.
                        if (navDestination.getId() != R.id.property_list_fragment) {
                            // A one-shot observer: it removes itself on the first event carrying
                            // this property id, pops back to the feed, then opens the map at the
                            // entity; events for other properties are ignored.
                            mViewModel.getPropertyDownloadedEvent().observe(this, new Observer<Integer>() {
                                @Override
                                public void onChanged(Integer integer) {
                                    if (integer != null && integer == propertyId) {
                                        mViewModel.getPropertyDownloadedEvent().removeObserver(this);
                                        navController.popBackStack(R.id.feed_fragment, false);
                                        navigateToMapFragmentAndSelectEntity(propertyId, buildingId, floorId, entityId);
                                    }
                                }
                            });
                            NavigationGraphDirections.ActionGlobalPropertyListFragment
                                    actionGlobalPropertyListFragment = NavigationGraphDirections.actionGlobalPropertyListFragment();
                            actionGlobalPropertyListFragment.setPropertyId(propertyId);
                            navController.navigate(actionGlobalPropertyListFragment);
                        }
                    }
                } else {
                    navigateToMapFragmentAndSelectEntity(propertyId, buildingId, floorId, entityId);
                }
            } else {
                LocationOptionDialog locationOptionDialog = LocationOptionDialog.newInstance(mViewModel.getCoreApi(), entities, this.locationOptioningListener);
                locationOptionDialog.show(getSupportFragmentManager(), LocationOptionDialog.TAG);
            }

            // Recorded for every NAVIGATE tap, whether it ends on the map, the property list or
            // the dialog.
            CalvitiaAnalyticsApi.getInstance().addMarketingAnalyticsEvent(feed.getCampaignId(),
                    MarketingEventType.VIEW_FEED, MarketingInteractionType.CLICK_VIEW_MAP);
        } else {
            IntentHelper.launchWebsiteIntent(this, feed);
        }
    }

    @Override
    public void onFeedShareClicked(Feed feed) {
        IntentHelper.launchFeedShareIntent(this, calvitiaMapUiApi.getMapApi().getCoreApi(), feed);
    }

    @Override
    public void onFeedViewed(Feed feed) {
        CalvitiaAnalyticsApi.getInstance().addMarketingAnalyticsEvent(feed.getCampaignId(),
                MarketingEventType.VIEW_FEED, MarketingInteractionType.VIEW_NO_ACTION);
    }

    @Override
    public void onHasNewVersion(boolean hasForceUpdate) {
        // A forced update replaces this activity with the update screen; otherwise the SDK starts
        // with no completion callback.
        if (hasForceUpdate) {
            startActivity(new Intent(getApplicationContext(), ForceUpdateActivity.class));
            finish();
        } else {
            this.setupCalvitiaSdk(null);
        }
    }

    @Override
    public void onHomeClicked() {
        if (mBinding == null) {
            return;
        }

        if (navController.getCurrentDestination() != null) {
            // On either home screen nothing is navigated; the menu still closes.
            if (navController.getCurrentDestination().getId() != R.id.inside_home_fragment &&
                    navController.getCurrentDestination().getId() != R.id.outside_home_fragment) {
                NavOptions navOptions = new NavOptions
                        .Builder()
                        .setEnterAnim(R.anim.nav_default_enter_anim)
                        .setExitAnim(R.anim.nav_default_exit_anim)
                        .build();

                // Chooses the inside or outside home by the view model's property state, with the
                // default enter and exit animations.
                if (mViewModel.isInsideAProperty()) {
                    navController.navigate(R.id.inside_home_fragment, null, navOptions);
                } else {
                    navController.navigate(R.id.outside_home_fragment, null, navOptions);
                }
            }
        }
        closeSideMenu();
    }

    @Override
    public void onMapClicked() {
        if (navController.getCurrentDestination() != null) {
            // Before we navigate away, make sure we are not already on the map_fragment
            if (navController.getCurrentDestination().getId() != R.id.map_fragment) {

                // Before going to the map_fragment, make sure user is inside a property
                if (mViewModel.isInsideAProperty()) {
                    NavOptions navOptions = new NavOptions
                            .Builder()
                            .setEnterAnim(R.anim.nav_default_enter_anim)
                            .setExitAnim(R.anim.nav_default_exit_anim)
                            .build();
                    navController.navigate(R.id.map_fragment, null, navOptions);
                }
            }
        }
        closeSideMenu();
    }

    /**
     * Unlike the first launch, a deeplink here does not reopen a home screen, and if the property
     * download fails nothing is navigated. Core deeplinks are tried first, then marketing links,
     * then default handling. No setIntent is called, so getIntent still returns the launch intent.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        Uri deeplinkUri = newIntent.getData();

        // Check if Calvitia should process the deeplink
        if (calvitiaMapUiApi.getMapApi().getCoreApi().processDeeplink(deeplinkUri, deeplink -> {
            updateDeeplinkDataWithAlertExtra(newIntent, deeplink);
            mViewModel.setDeeplinkLiveData(deeplink);

            if (deeplink.getPropertyId() > 0) {
                this.downloadAndSelectProperty(deeplink.getPropertyId(), isSuccess -> {
                    if (isSuccess) {
                        navigateToRelevantFragment(deeplink);
                    }
                });
            } else {
                navigateToRelevantFragment(deeplink);
            }
        })) {
            return;
        }

        String dataString = newIntent.getDataString();

        // Location marketing deeplink
        if (LocMarketing.canHandle(newIntent)) {
            if (locMarketing == null) {
                // The controller is created again if it is missing before the SDK is started.
                if (calvitiaMapUiApi == null) {
                    calvitiaMapUiApi = CalvitiaSdkController.newInstance(this);
                }

                // Starts the whole SDK and handles the marketing link only if initialization
                // succeeds; on failure the link is dropped.
                this.setupCalvitiaSdk((success) -> {
                    if (success) {
                        setupLocMarketingSdk(calvitiaMapUiApi.getMapApi().getCoreApi());
                        locMarketing.onNewIntent(newIntent);
                    }
                });
            } else {
                locMarketing.onNewIntent(newIntent);
            }
            return;
        }

        super.onNewIntent(newIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The map UI may consume the result; only results it does not consume reach the default
        // handler.
        if (calvitiaMapUiApi.onRequestPermissionsResult(requestCode, permissions, grantResults))
            return;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        // Asks Play services to fix its availability on every resume.
        gApi.makeGooglePlayServicesAvailable(this);
    }

    @Override
    public void onSettingsClicked() {
        if (navController.getCurrentDestination() != null) {
            if (navController.getCurrentDestination().getId() != R.id.settings_fragment) {
                NavOptions navOptions = new NavOptions
                        .Builder()
                        .setEnterAnim(R.anim.nav_default_enter_anim)
                        .setExitAnim(R.anim.nav_default_exit_anim)
                        .build();
                // Opens settings with the default enter and exit animations unless settings is
                // already showing.
                navController.navigate(R.id.settings_fragment, null, navOptions);
            }
        }
        closeSideMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWelcomeComplete() {
        // With the profile login screen enabled, the login screen follows welcome; otherwise a
        // home screen does.
        if (enableProfileLoginScreen) {
            this.navigateToLoginFragment();
        } else {
            navigateFromWelcomeToMallMapp();
        }
    }

    /**
     * Valid only after onCreate has created calvitiaMapUiApi.
     */
    @Override
    public CoreApi provideCalvitiaCoreApi() {
        return calvitiaMapUiApi.getMapApi().getCoreApi();
    }

    @Override
    public MapUiApi provideCalvitiaUiApi() {
        return this.calvitiaMapUiApi;
    }

    /**
     * Read only in onCoreInitialized of setupCalvitiaSdk, so call it before initialization.
     */
    protected void restrictBackgroundGpsScanning(boolean isRestricted) {
        restrictBackgroundGpsScanning = isRestricted;
    }

    @Override
    public void setToolbarHomeIcon(final Drawable homeIcon, final View.OnClickListener onClickListener) {
        if (mBinding == null) return;
        if (mBinding.appBarLayout == null) return;

        mBinding.toolbar.setNavigationIcon(homeIcon);
        mBinding.toolbar.setNavigationOnClickListener(onClickListener);
    }

    @Override
    public void setToolbarHomeIconAsSideMenu() {
        if (mBinding == null) return;
        if (mBinding.appBarLayout == null) return;

        mBinding.toolbar.setNavigationIcon(R.drawable.ic_menu_24px);
        // Restores the menu icon and makes it toggle the side menu.
        mBinding.toolbar.setNavigationOnClickListener((v -> this.toggleSideMenu()));
    }

    @Override
    public void setToolbarHomeIconAsUp() {
        if (mBinding == null) return;
        if (mBinding.appBarLayout == null) return;

        mBinding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24);
        // A single tap puts back the menu icon and pops one screen.
        mBinding.toolbar.setNavigationOnClickListener((v -> {
            this.setToolbarHomeIconAsSideMenu();
            navController.popBackStack();
        }));
    }

    @Override
    public void setToolbarLogo(Drawable logo) {
        if (mBinding == null) return;
        if (mBinding.appBarLayout == null) return;

        mBinding.toolbar.setLogo(logo);
        // Showing a logo also expands a collapsed toolbar; setToolbarTitle does the same.
        this.showToolbar();
    }

    @Override
    public void setToolbarTitle(String toolbarTitle) {
        if (mBinding == null) return;
        if (mBinding.appBarLayout == null) return;

        mBinding.toolbar.setTitle(toolbarTitle);

        this.showToolbar();
    }

    public void setWelcomePageThemeDetails(WelcomePageTheme welcomePageDetails) {
        this.welcomePageTheme = welcomePageDetails;
    }

    public void setWelcomePagerList(List<WelcomePagerModel> welcomePagerList) {
        this.welcomePagerList = welcomePagerList;
    }

    public void setWelcomeScreenDetails(WelcomePagerModel welcomePagerDetail) {
        this.welcomeScreenDetails = welcomePagerDetail;
    }

    /**
     * Starts the core, map and map UI SDKs inside the map container and reports the overall result
     * to the optional callback. Without a binding it returns and the callback is never called. Two
     * timers measure the full start and the core alone, and a third is started for the map step.
     */
    public void setupCalvitiaSdk(OnActionCompleteCallback onActionCompleteCallback) {
        if (mBinding == null) return;

        FrameLayout mapControllerContainer = mBinding.flMapContent;


        LogTime.Ref logTimeFullSdk = LogTime.getInstance().start(LogTime.LogTimeKey.CORE_PLUS_MAP_PLUS_MAPUI_SDK_INITIALIZE);
        LogTime.Ref logTimeOnlyCoreSdk = LogTime.getInstance().start(LogTime.LogTimeKey.CORE_SDK_INITIALIZE);
        this.calvitiaMapUiApi.initializeCalvitiaSDK(this, mapControllerContainer, new CalvitiaInitCallback() {

            @Override
            public void onCoreInitialized() {
                // The alerts SDK is wired before the reporting and scanning flags are applied,
                // then the map view model is initialized.
                setupAlertSdk(calvitiaMapUiApi.getMapApi().getCoreApi());
                calvitiaMapUiApi.getMapApi().getCoreApi().analyticsManager().enableLocationReporting(enablePostUserPositionAnalytics);
                calvitiaMapUiApi.getMapApi().getCoreApi().restrictOffPremiseBackgroundLocationScanning(restrictBackgroundGpsScanning);
                logTimeOnlyCoreSdk.end();
                LogTime.getInstance().start(LogTime.LogTimeKey.MAP_SDK_INITIALIZE);
                // After init we must also init the View Model
                if(mMapViewModel!=null)
                    mMapViewModel.init();
            }

            @Override
            public void onMapInitialized() {
                LogTime.getInstance().end(LogTime.LogTimeKey.MAP_SDK_INITIALIZE);
            }

            /**
             * This can be used to display startup message to the user.
             */
            @Override
            public void onMessage(MessageType messageType, String message) {
                // Message types other than the two below clear the startup message with null.
                String progressMessage = null;

                switch (messageType) {
                    case CHECK_LICENCE:
                        progressMessage = getString(R.string.validating_licence);
                        break;
                    case PREPARE_PROPERTY_LIST:
                        progressMessage = getString(R.string.fetching_properties);
                        break;
                }

                mViewModel.setStartupProgressMessage(progressMessage);
            }

            @Override
            public void onSuccess() {
                logTimeFullSdk.end();
                // The country code is worked out only after a full start, and then the app view
                // model is initialized.
                String userCountryCode = getUserCountryCode(CalvitiaCampusTemplateMainActivity.this);
                Logger.recordCustomKey("country", userCountryCode);
                mViewModel.setUserCountryCode(userCountryCode);
                mViewModel.setEnablePropertiesFilter(enablePropertyFilter);
                mViewModel.init();

                if (onActionCompleteCallback != null) {
                    onActionCompleteCallback.onActionComplete(true);
                }
            }

            @Override
            public void onFailure(SdkError e) {
                // The failure goes to the view model and the callback gets false.
                mViewModel.sdkInitFailure(e);

                if (onActionCompleteCallback != null) {
                    onActionCompleteCallback.onActionComplete(false);
                }
            }
        });

    }

    /**
     * Shows the bottom bar and checks the tab with this id; an unknown id shows the bar and leaves
     * the selection unchanged.
     */
    @Override
    public void showBottombar(final int menuItemId) {
        if (mBinding == null) return;

        BottomNavigationView bottomNavigationView = mBinding.bottomNavigationView;
        if (bottomNavigationView != null) {
            bottomNavigationView.setVisibility(View.VISIBLE);

            MenuItem menuItem = mBinding.bottomNavigationView.getMenu().findItem(menuItemId);
            if (menuItem != null) {
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                }
            }
        }
    }

    @Override
    public void showEntityOnMap(int propertyId, int buildingId, int floorId, int entityId) {
        navigateToMapFragmentAndSelectEntity(propertyId, buildingId, floorId, entityId);
    }

    @Override
    public void showMapContainer() {
        if (mBinding == null) return;

        setMapViewVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressBar() {
        if (mBinding == null) return;

        // Always resets the message to the loading text; the overload below takes a custom
        // message.
        mBinding.progressMessage.setText(getString(R.string.loading));

        mBinding.progressBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the saved height only when the bar is collapsed; a height above 0 means it is
     * already visible.
     */
    @Override
    public void showToolbar() {
        if (mBinding == null) return;

        AppBarLayout appBarLayout = mBinding.appBarLayout;
        if (appBarLayout == null)
            return;

        ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();

        if (layoutParams.height > 0)
            return;

        layoutParams.height = this.appBarHeight;

        mBinding.appBarLayout.setLayoutParams(layoutParams);
        mBinding.appBarLayout.requestLayout();
    }

    @Override
    public void showProgressBar(final String message) {
        if (mBinding == null) return;

        mBinding.progressMessage.setText(message);

        mBinding.progressBarContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Stores the property in the map view model first. If the map is not on screen it navigates
     * with all four ids as arguments; otherwise it asks the map fragment already shown to select
     * the entity.
     */
    private void navigateToMapFragment(int propertyId, int buildingId, int floorId, int entityId) {
        mMapViewModel.setPropertyId(propertyId);
        NavDestination currentDestination = navController.getCurrentDestination();
        if (currentDestination != null) {
            if (currentDestination.getId() != R.id.map_fragment) {
                NavigationGraphDirections.ActionGlobalMapFragment action = NavigationGraphDirections.actionGlobalMapFragment();
                action.setPropertyId(propertyId);
                action.setBuildingId(buildingId);
                action.setFloorId(floorId);
                action.setEntityId(entityId);
                navController.navigate(action);
            } else {
                Fragment navHostChildFragment = getNavHostFragment().getChildFragmentManager().getPrimaryNavigationFragment();
                if (navHostChildFragment instanceof MapFragment) {
                    ((MapFragment) navHostChildFragment).selectEntity(propertyId, buildingId, floorId, entityId);
                } else {
                    String message = "navigateToMapFragment: primaryNavigationFragment was of type " +
                            navHostChildFragment.getClass().toString();
                }
            }
        }
    }

    @Override
    public void setToolbarHomeIcon(final int homeIconRid, final View.OnClickListener onClickListener) {
        if (mBinding == null) return;
        if (mBinding.appBarLayout == null) return;

        // Same as the Drawable version but takes a resource id, and it also replaces the click
        // handler.
        mBinding.toolbar.setNavigationIcon(homeIconRid);
        mBinding.toolbar.setNavigationOnClickListener(onClickListener);
    }

    private void closeSideMenu() {
        // Starts the close transition with no completion callback; the overload above waits for
        // it.
        mBinding.sideMenu.sideMenuParent.transitionToStart();
    }
}
