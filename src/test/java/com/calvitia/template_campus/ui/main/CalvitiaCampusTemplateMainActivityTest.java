/*
 * Drives the campus launcher activity under Robolectric, from a cold start through licence,
 * navigation, settings, deep links, the news feed and the in-app notification bar. setUp fetches
 * the shared CoreApi and resets ModeManager to outdoor mode. Each test then builds its activity
 * with start() or startBehindLicence(), which store the ActivityController so tearDown can end it
 * and tests can deliver later intents. Tests act by clicks, by direct activity calls or by new
 * intents. They check the NavController's current destination and its arguments. Timing rests on
 * SdkHost polling waits and on idling the main Looper, and the helpers read feed and notification
 * rows by child index.
 */
package com.calvitia.template_campus.ui.main;

import static com.calvitia.template_campus.ui.main.LauncherHost.nav;
import static com.calvitia.template_campus.ui.main.LauncherHost.on;
import static com.calvitia.template_campus.ui.main.LauncherHost.visibleTexts;
import static com.calvitia.template_campus.ui.main.LauncherHost.waitRunningClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.alerts.AlertsManagerImpl;
import com.calvitia.alerts.datasource.AlertsRepository;
import com.calvitia.alerts.datasource.local.ScheduledAlert;
import com.calvitia.locmarketing.ui.dialog.LocationOptionDialog;
import com.calvitia.map.views.MainMapFragment;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.template_campus.R;
import com.calvitia.template_core.ui.MallmAppViewModel;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.models.beans.map.RouteOptions;
import com.calvitia.ui.utils.common.Settings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.managers.ModeManager;
import com.calvitia.ui.map.MapViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Each test starts a fresh activity. The coordinate pairs below are passed straight to
 * SdkHost.gpsFix, always with 5 as the third argument.
 */
@RunWith(RobolectricTestRunner.class)
public class CalvitiaCampusTemplateMainActivityTest {
    /** A point in the Arts building (property 1, building 10). */
    private static final double ARTS_X = -8190845;
    private static final double ARTS_Y = 5700610;
    /** The campus quad (property 1, outside the buildings) and Lecture Hall A101 (entity 1003). */
    private static final double QUAD_X = -8190759.73;
    private static final double QUAD_Y = 5700618.4;
    /**
     * The notification-bar test re-sends this fix once a second through the private API until the
     * hall's alert reaches the bar.
     */
    private static final double LECTURE_HALL_X = -8190819.65;
    private static final double LECTURE_HALL_Y = 5700598.43;

    /**
     * Fetched in setUp before each test, then used to check initialisation and download status and
     * to feed GPS fixes.
     */
    private CoreApi coreApi;
    /**
     * Set only by start and startBehindLicence. It is kept so tearDown can end the activity and so
     * deep-link tests can call newIntent on the same activity.
     */
    private ActivityController<CalvitiaCampusTemplateMainActivity> controller;

    @After
    public void tearDown() {
        // The activity ends as the app ends it: its alerts SDK (a singleton) goes with it.
        if (controller != null) {
            // The controller is null only when a test failed before starting an activity. The
            // lifecycle calls run in the order an app exit would take: pause, stop, destroy.
            controller.pause().stop().destroy();
        }
    }

    /**
     * ModeManager is a singleton shared across tests, so forcing outdoor mode (false) here stops a
     * test that switched to inside mode from leaking that state into the next one.
     */
    @Before
    public void setUp() {
        coreApi = SdkHost.coreApi();
        ModeManager.getInstance().initializeMode(false);
    }

    @Test
    public void withoutALicenceTheLauncherStaysOnTheSplashWithTheLicenceMessage() {
        // The plain start grants no licence, so start-up cannot pass the licence check.
        CalvitiaCampusTemplateMainActivity activity = start();
        // Two licence checks (5 s apart) are refused.
        SdkHost.waitFor(() -> false, 6_000);

        // The splash stays the current destination after the wait, showing the validating text.
        assertEquals(R.id.splash_screen_fragment, nav(activity).getCurrentDestination().getId());
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.validating_licence)));
        // The request_location text is absent, so the launcher has not moved on past the licence
        // step.
        assertFalse(texts.toString(), texts.contains(activity.getString(com.calvitia.positioning.R.string.request_location)));
        // The engine stays uninitialised while the licence is refused.
        assertFalse(coreApi.isInitialized());
        // No map in the map container.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fl_map_content)).getChildCount());
    }

    @Test
    public void behindTheLicenceTheSplashOpensTheHomeOverTheMap() throws Exception {
        // The licence is granted here, so the splash goes on to a home. With no position yet, it
        // picks the outside home.
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence();

        // No position at the start: outside home, without the bottom bar.
        assertEquals(R.id.outside_home_fragment, nav(activity).getCurrentDestination().getId());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation_view).getVisibility());
        View mapContainer = activity.findViewById(R.id.fl_map_content);
        assertEquals(View.VISIBLE, mapContainer.getVisibility());
        // The map fragment lives in fl_map_content, outside the navigation host. The parent check
        // proves its view is attached to that very container.
        Fragment map = activity.getSupportFragmentManager().findFragmentById(R.id.fl_map_content);
        assertTrue(String.valueOf(map), map instanceof MainMapFragment);
        assertTrue(map.getView().getParent() == mapContainer);

        // MapViewModel was initialised: it hears the user's positions.
        MapViewModel mapViewModel = new ViewModelProvider(activity).get(MapViewModel.class);
        // A single fix must flip the view model's availability flag within 5 s. That only happens
        // if the model was already listening when the home opened.
        SdkHost.gpsFix(coreApi, ARTS_X, ARTS_Y, 5);
        assertTrue(SdkHost.waitFor(() -> Boolean.TRUE.equals(mapViewModel.getIsUserPositionAvailable().getValue()), 5_000));
    }

    @Test
    public void theSideMenuOpensFromTheNavIconAndItsEntriesNavigate() {
        // Runs without the licence, so the side menu and settings must work even while start-up is
        // held at the splash.
        CalvitiaCampusTemplateMainActivity activity = start();
        MotionLayout menu = activity.findViewById(R.id.side_menu);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        navIcon(toolbar).performClick();
        // The menu is a MotionLayout. It counts as open once its current state equals the end
        // state of its transition.
        assertTrue(SdkHost.waitFor(() -> menu.getCurrentState() == menu.getEndState(), 3_000));
        activity.findViewById(R.id.tv_side_menu_settings).performClick();
        SdkHost.waitFor(() -> on(activity, R.id.settings_fragment), 5_000);
        assertEquals(R.id.settings_fragment, nav(activity).getCurrentDestination().getId());

        // The mode is switched to inside before the call. onChangeBuildingClicked must then leave
        // the app view model outside any property.
        ModeManager.getInstance().initializeMode(true);
        activity.onChangeBuildingClicked();
        assertFalse(new ViewModelProvider(activity).get(MallmAppViewModel.class).isInsideAProperty());
    }

    @Test
    public void backOnInsideHomeGoesOutdoorAndBackOnOutsideHomeLeavesTheApp() {
        CalvitiaCampusTemplateMainActivity activity = start();
        ModeManager.getInstance().initializeMode(true);
        // The splash's call once the start-up has a result (here: the licence still refused).
        activity.onAppOpen();
        // With ModeManager set to inside, onAppOpen lands on the inside home, which is the home
        // that shows the bottom bar.
        SdkHost.waitFor(() -> on(activity, R.id.inside_home_fragment), 5_000);
        assertEquals(R.id.inside_home_fragment, nav(activity).getCurrentDestination().getId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation_view).getVisibility());

        // The first back press goes from inside home to outside home and flips ModeManager to
        // outdoor, while the activity keeps running.
        activity.onBackPressed();
        SdkHost.waitFor(() -> on(activity, R.id.outside_home_fragment), 5_000);
        assertEquals(R.id.outside_home_fragment, nav(activity).getCurrentDestination().getId());
        assertFalse(ModeManager.getInstance().isInside());
        assertFalse(activity.isFinishing());

        // A second back press on outside home finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSettingsScreenStoresAndRestoresUnitsTimeFormatAndRouteOptions() {
        CalvitiaCampusTemplateMainActivity activity = start();
        activity.onSettingsClicked();
        SdkHost.waitFor(() -> on(activity, R.id.settings_fragment), 5_000);
        assertEquals(R.id.settings_fragment, nav(activity).getCurrentDestination().getId());

        ((RadioButton) activity.findViewById(R.id.rb_feet)).performClick();
        ((RadioButton) activity.findViewById(R.id.rb_12h)).performClick();
        ((CompoundButton) activity.findViewById(R.id.route_options_accessibility)).performClick();
        PreferenceManager preferences = PreferenceManager.getInstance(activity);
        // Choosing feet stores 2 as the distance preference.
        assertEquals(2, preferences.getDistancePreference());
        // The 12-hour choice stores the pattern and also sets the static current pattern at once,
        // so both are checked.
        assertEquals("h:mm a", preferences.getTimeFormatPreference());
        assertEquals("h:mm a", Settings.DateTimePattern.current);
        RouteOptions options = preferences.getRouteOptions();
        assertTrue(options.isAccessibilityRequired());
        // With accessibility required, only elevators stay allowed. Stairs and escalators are
        // turned off.
        assertEquals(Arrays.asList(false, true, false),
                Arrays.asList(options.isAllowStairs(), options.isAllowElevators(), options.isAllowEscalators()));

        // A new settings screen shows what was stored.
        nav(activity).popBackStack();
        activity.onSettingsClicked();
        // The wait also needs rb_feet to exist, so the checks do not run on a destination whose
        // views are not yet attached.
        SdkHost.waitFor(() -> on(activity, R.id.settings_fragment) && activity.findViewById(R.id.rb_feet) != null, 5_000);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_feet)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_12h)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.route_options_accessibility)).isChecked());
        assertFalse(((CompoundButton) activity.findViewById(R.id.route_options_stairs)).isChecked());
        // Stairs stays unchecked and disabled for as long as accessibility is on.
        assertFalse(activity.findViewById(R.id.route_options_stairs).isEnabled());

        // Turning accessibility off allows every way again.
        ((CompoundButton) activity.findViewById(R.id.route_options_accessibility)).performClick();
        // Re-read after the click: clearing accessibility turns all three options back to true.
        options = preferences.getRouteOptions();
        assertFalse(options.isAccessibilityRequired());
        assertEquals(Arrays.asList(true, true, true),
                Arrays.asList(options.isAllowStairs(), options.isAllowElevators(), options.isAllowEscalators()));
    }

    @Test
    public void fromOutsideHomeTheSearchAndTheMapTabOpenTheirScreens() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence();
        assertEquals(R.id.outside_home_fragment, nav(activity).getCurrentDestination().getId());

        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_item_search).getActionView();
        // Expanding the search view and focusing its text field is enough to reach the search
        // screen. Nothing is typed.
        searchView.setIconified(false);
        searchView.findViewById(androidx.appcompat.R.id.search_src_text).requestFocus();
        SdkHost.waitFor(() -> on(activity, R.id.search_fragment), 5_000);
        assertEquals(R.id.search_fragment, nav(activity).getCurrentDestination().getId());
        // Outside home passes -1 as propertyId to the search screen.
        assertEquals(-1, nav(activity).getCurrentBackStackEntry().getArguments().getInt("propertyId"));
        nav(activity).popBackStack();

        BottomNavigationView bottomBar = activity.findViewById(R.id.bottom_navigation_view);
        // The map tab shows the progress container at once, but the navigation to the map comes
        // later.
        bottomBar.setSelectedItemId(R.id.map_fragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_container).getVisibility());
        // After 300 ms of main-looper time the destination is still outside home, so the switch is
        // delayed past that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(R.id.outside_home_fragment, nav(activity).getCurrentDestination().getId());
        // After another 50 ms, the test polls for up to 5 s until the map destination is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        boolean onMap = SdkHost.waitFor(() -> nav(activity).getCurrentDestination().getId() == R.id.map_fragment, 5_000);
        assertTrue(nav(activity).getCurrentDestination().toString(), onMap);
    }

    @Test
    public void aMapDeeplinkSelectsItsPropertyAtLaunchAndOpensTheMapWhenItArrivesLater() throws Exception {
        // The query holds property 1, building 10, floor 101 and entity 1001. mapArguments reads
        // them back in that same order.
        String mapLink = "https://campus.test/deeplink/app/map/select?property=1&building=10&floor=101&entity=1001";
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence(new Intent(Intent.ACTION_VIEW, Uri.parse(mapLink)));

        // At launch: property 1 is downloaded and selected, then the home opens inside it and the
        // link's place on the map over it.
        assertTrue(SdkHost.waitWhileTimePasses(() -> nav(activity).getCurrentDestination().getId() == R.id.map_fragment, 10_000, 100));
        assertEquals(Arrays.asList(1, 10, 101, 1001), mapArguments(activity));
        assertEquals(1, activity.provideCalvitiaUiApi().getMapApi().data().getSelectedPropertyId());
        assertEquals(DownloadStatus.DOWNLOADED, coreApi.propertyManager().getDownloadStatus(1).getStatus());
        // The progress container is hidden again once the map is open.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_container).getVisibility());
        // Popping the map reveals the inside home, so the map was opened over the home, not in its
        // place.
        nav(activity).popBackStack();
        assertEquals(R.id.inside_home_fragment, nav(activity).getCurrentDestination().getId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation_view).getVisibility());

        // Later links: one that is no link of the app changes nothing; a campaign link leads to
        // the campaign's place (the café); the map deeplink opens the map.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://campus.test/about")));
        // The condition is never true, so this simply lets 100 ms pass while the intent is
        // handled, before checking that nothing changed.
        SdkHost.waitFor(() -> false, 100);
        assertEquals(R.id.inside_home_fragment, nav(activity).getCurrentDestination().getId());
        // The path's last segment matches the feedUid used later. The link ends on entity 1002, in
        // the same building and on the same floor.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://campus.test/campaign/campaign-cafe-welcome")));
        assertTrue(SdkHost.waitWhileTimePasses(() -> nav(activity).getCurrentDestination().getId() == R.id.map_fragment, 10_000, 100));
        assertEquals(Arrays.asList(1, 10, 101, 1002), mapArguments(activity));
        nav(activity).popBackStack();
        assertEquals(R.id.inside_home_fragment, nav(activity).getCurrentDestination().getId());
        // The same map link, sent again now that property 1 is already selected, still reaches the
        // map.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(mapLink)));
        assertTrue(SdkHost.waitWhileTimePasses(() -> nav(activity).getCurrentDestination().getId() == R.id.map_fragment, 10_000, 100));
        assertEquals(1, activity.provideCalvitiaUiApi().getMapApi().data().getSelectedPropertyId());
    }

    @Test
    public void theNewsFeedListsThePropertysCampaignsAndLeadsToTheirPlaces() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence();
        // The entry is clicked without opening the menu first, since performClick acts on the view
        // directly.
        activity.findViewById(R.id.tv_side_menu_news_feed).performClick();
        SdkHost.waitFor(() -> false, 200);
        assertEquals(R.id.feed_fragment, nav(activity).getCurrentDestination().getId());
        Bundle args = nav(activity).getCurrentBackStackEntry().getArguments();
        // The feed receives its property ids as a JSON array string, here only property 1, and is
        // told not to show a screen title.
        assertEquals("[1]", args.getString("propertyIdsListJson"));
        assertFalse(args.getBoolean("showScreenTitle"));
        // Titles come in list order. feedAction's indices below rely on this: 0 is the café
        // campaign and 1 is exam week.
        assertEquals(Arrays.asList("Coffee on us", "Exam week: quiet rooms open late"), feedTitles(activity));

        // The café campaign leads to one place; its property is not downloaded yet, so the
        // property list asks for it first and the map opens on the café once it is downloaded.
        feedAction(activity, 0).performClick();
        SdkHost.waitFor(() -> false, 200);
        // Property 1 is not downloaded in this test, so the café action goes through the property
        // list, which receives propertyId 1.
        assertEquals(R.id.property_list_fragment, nav(activity).getCurrentDestination().getId());
        assertEquals(1, nav(activity).getCurrentBackStackEntry().getArguments().getInt("propertyId"));
        RecyclerView properties = activity.findViewById(R.id.rv_property_data_list);
        // The list shows a single row. Clicking its action icon must end, within 20 s, on the map
        // at entity 1002, with the property downloaded.
        assertTrue(SdkHost.waitWhileTimePasses(() -> properties.getChildCount() == 1, 5_000, 100));
        properties.getChildAt(0).findViewById(R.id.iv_data_action).performClick();
        assertTrue(SdkHost.waitWhileTimePasses(() -> nav(activity).getCurrentDestination().getId() == R.id.map_fragment, 20_000, 100));
        assertEquals(Arrays.asList(1, 10, 101, 1002), mapArguments(activity));
        assertEquals(DownloadStatus.DOWNLOADED, coreApi.propertyManager().getDownloadStatus(1).getStatus());

        // Back on the feed, the exam-week campaign leads to two places: the user chooses.
        nav(activity).popBackStack();
        assertEquals(R.id.feed_fragment, nav(activity).getCurrentDestination().getId());
        // After the pop, the feed's rows may be laid out again, so the wait keeps re-reading
        // titles until both rows are back.
        assertTrue(SdkHost.waitFor(() -> feedTitles(activity).size() == 2, 10_000));
        feedAction(activity, 1).performClick();
        SdkHost.waitFor(() -> false, 200);
        // Exam week has two places, so there is no direct navigation. A LocationOptionDialog is
        // shown under its tag so the user can choose.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(LocationOptionDialog.TAG) instanceof LocationOptionDialog);
    }

    @Test
    public void theNotificationBarShowsCampaignsAndAlertsAndLeadsToThem() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence();
        // What the alerts SDK's 5-minute sync does: the property's alerts are cached.
        new AlertsRepository(SdkHost.app()).updateSync(1);

        // On the campus, location marketing offers the property's campaigns in the bar; off the
        // map, a campaign opens the feed at that campaign.
        SdkHost.gpsFix(coreApi, QUAD_X, QUAD_Y, 5);
        // barTitles returns an empty list while the bar's list is absent, so this wait also covers
        // the bar not being shown yet.
        assertTrue(SdkHost.waitFor(() -> barTitles(activity).containsAll(
                Arrays.asList("Coffee on us", "Exam week: quiet rooms open late")), 10_000));
        barRow(activity, "Coffee on us").performClick();
        // Running the pending main-thread work lets the click's navigation finish before the
        // destination is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.feed_fragment, nav(activity).getCurrentDestination().getId());
        assertEquals("campaign-cafe-welcome", nav(activity).getCurrentBackStackEntry().getArguments().getString("feedUid"));

        // In the closed lecture hall, its alert shows in the bar and leads to the hall on the map
        // (once the alerts SDK has handed the ongoing alert to the engine, which fires it on entry).
        // The user stays in the hall and the location provider reports a fix each second: the
        // engine knows the hall once the map's download of its building is in.
        assertTrue(waitRunningClock(() -> AlertsManagerImpl.getInstance(SdkHost.app(), coreApi).getOngoingAlertsForProperty(1)
                .stream().anyMatch(alert -> alert.alertId.equals("alert-lecture-hall-renovation")), 10_000));
        // These fixes go through the private API instead of coreApi. The cast requires coreApi to
        // be a CalvitiaCoreApi.
        CalvitiaPrivateApi locationInput = ((CalvitiaCoreApi) coreApi).getCalvitiaPrivateApi();
        // A one-element array so the lambda can update the time of the last fix.
        long[] lastFix = {0};
        assertTrue(waitRunningClock(() -> {
            // waitRunningClock calls this lambda repeatedly. The check allows at most one fix per
            // wall-clock second, so fixes keep arriving while the hall's building is loaded.
            if (System.currentTimeMillis() - lastFix[0] >= 1_000) {
                lastFix[0] = System.currentTimeMillis();
                SdkHost.gpsFix(locationInput, LECTURE_HALL_X, LECTURE_HALL_Y, 5);
            }
            return barTitles(activity).contains("Lecture Hall A101 closed");
        }, 20_000));
        barRow(activity, "Lecture Hall A101 closed").performClick();
        // The click hands work to the alerts worker. This waits for the worker and then for the UI
        // thread before the destination is checked.
        alertsWorkerDone();
        assertEquals(R.id.map_fragment, nav(activity).getCurrentDestination().getId());
        // The alert leads to entity 1003, the lecture hall, on floor 101 of building 10.
        assertEquals(Arrays.asList(1, 10, 101, 1003), mapArguments(activity));

        // On the map, a campaign shows its popup; its button offers the campaign's two places.
        barRow(activity, "Exam week: quiet rooms open late").performClick();
        // On the map the campaign shows an AlertDialog. It is recognised as the latest dialog
        // whose visible texts include the campaign title.
        assertTrue(SdkHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Exam week: quiet rooms open late"), 5_000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads to the place-choice dialog, and the map stays the current
        // destination.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(LocationOptionDialog.TAG) instanceof LocationOptionDialog);
        assertEquals(R.id.map_fragment, nav(activity).getCurrentDestination().getId());
    }

    /**
     * Waits until the alerts SDK's worker, which runs its tasks in turn, has run those handed to it
     * so far, then runs what they handed to the UI thread.
     */
    private void alertsWorkerDone() {
        // Only the timing of the callback matters, not its result. The lookup is queued behind
        // earlier tasks, so its completion shows that those tasks have run.
        CompletableFuture<ScheduledAlert> done = new CompletableFuture<>();
        AlertsManagerImpl.getInstance(SdkHost.app(), coreApi).fetchScheduledAlertsById("", done::complete);
        // Blocks until the callback has completed the future.
        SdkHost.await(done);
        // Then runs what the worker posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Integer> mapArguments(CalvitiaCampusTemplateMainActivity activity) {
        // Reads the current back-stack entry's arguments in the order property, building, floor,
        // entity, which matches the deep link's query.
        Bundle args = nav(activity).getCurrentBackStackEntry().getArguments();
        return Arrays.asList(args.getInt("propertyId"), args.getInt("buildingId"), args.getInt("floorId"),
                args.getInt("entityId"));
    }

    private static List<String> feedTitles(CalvitiaCampusTemplateMainActivity activity) {
        // Waits up to 10 s for at least one row, then reads the titles of the rows laid out at
        // that moment. If there are still no rows, it returns an empty list.
        RecyclerView feeds = activity.findViewById(com.calvitia.locmarketing.R.id.rvFeeds);
        SdkHost.waitFor(() -> feeds.getChildCount() > 0, 10_000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < feeds.getChildCount(); i++) {
            titles.add(((TextView) feeds.getChildAt(i).findViewById(com.calvitia.locmarketing.R.id.tvFeedTitle))
                    .getText().toString());
        }
        return titles;
    }

    private static View feedAction(CalvitiaCampusTemplateMainActivity activity, int index) {
        // index counts laid-out child views, not adapter positions, so it only works for rows on
        // screen.
        RecyclerView feeds = activity.findViewById(com.calvitia.locmarketing.R.id.rvFeeds);
        return feeds.getChildAt(index).findViewById(com.calvitia.locmarketing.R.id.btnFeedAction);
    }

    private static List<String> barTitles(CalvitiaCampusTemplateMainActivity activity) {
        List<String> titles = new ArrayList<>();
        // Returns an empty list while the notification list is not in the view tree, so callers
        // can poll it safely.
        ViewGroup list = activity.findViewById(com.calvitia.inapp_notification.R.id.inapp_notification_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(com.calvitia.inapp_notification.R.id.inapp_notification_title))
                    .getText().toString());
        }
        return titles;
    }

    private static View barRow(CalvitiaCampusTemplateMainActivity activity, String title) {
        // The row is found by its title's position in barTitles. An absent title gives -1, and
        // getChildAt then returns null.
        ViewGroup list = activity.findViewById(com.calvitia.inapp_notification.R.id.inapp_notification_list);
        return list.getChildAt(barTitles(activity).indexOf(title));
    }

    private CalvitiaCampusTemplateMainActivity start() {
        // Launches without the licence step and stores the controller for tearDown and newIntent.
        controller = LauncherHost.start(LauncherHost.launcherIntent());
        return controller.get();
    }

    private static View navIcon(Toolbar toolbar) {
        // The navigation icon is taken to be the toolbar's first ImageButton child. An
        // AssertionError is thrown if there is none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation icon");
    }

    /**
     * Builds the launcher, hands the engine a verified licence once the splash shows the licence
     * check, and waits until the splash has opened a home.
     */
    private CalvitiaCampusTemplateMainActivity startBehindLicence() throws Exception {
        return startBehindLicence(LauncherHost.launcherIntent());
    }

    private CalvitiaCampusTemplateMainActivity startBehindLicence(Intent intent) throws Exception {
        // The controller is stored before the licence step, so tearDown still ends the activity if
        // behindLicence throws.
        controller = LauncherHost.start(intent);
        return LauncherHost.behindLicence(controller.get());
    }
}
