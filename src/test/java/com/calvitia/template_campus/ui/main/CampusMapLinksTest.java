/*
 * Drives the campus launcher activity under Robolectric with view links built on one base URI. A
 * link is either the launch intent or is sent through the controller's newIntent to an app that is
 * already past the licence step. Every test starts the activity through startBehindLicence, which
 * keeps the controller in a field so tearDown can pause, stop and destroy it. Results are read
 * back from the UI: the map fragment's child sheet for a selection, the route preview overlay plus
 * the map view model's itinerary stops for routing, and the navigation destination for the feed.
 */
package com.calvitia.template_campus.ui.main;

import static com.calvitia.template_campus.ui.main.LauncherHost.nav;
import static com.calvitia.template_campus.ui.main.LauncherHost.on;
import static com.calvitia.template_campus.ui.main.LauncherHost.waitRunningClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.positioning.CoreApi;
import com.calvitia.template_campus.R;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.map.MapFragment;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;
import com.calvitia.ui.models.beans.map.ItineraryStop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Map and feed links, given to the campus app at launch and while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusMapLinksTest {
    /**
     * link() appends its argument directly to this base, so every path passed in starts with a
     * slash.
     */
    private static final String LINKS = "https://campus.test/deeplink/app";
    /** The campus quad (property 1, outside the buildings). */
    private static final double QUAD_X = -8190759.73;
    private static final double QUAD_Y = 5700618.4;

    /**
     * Fetched anew before each test; the routing helper gives it a position fix and reads the
     * user's zone from it.
     */
    private CoreApi coreApi;
    /**
     * Stays null until a test starts the activity, which is why tearDown checks it.
     */
    private ActivityController<CalvitiaCampusTemplateMainActivity> controller;

    @Before
    public void setUp() {
        coreApi = SdkHost.coreApi();
    }

    @After
    public void tearDown() {
        // Skips teardown when a test failed before any activity was built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aSelectLinkWhileTheAppRunsSelectsItsPlace() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence(LauncherHost.launcherIntent());

        // newIntent hands the link to the running activity instead of launching a new one.
        controller.newIntent(link("/map/select?property=1&building=20&floor=202&entity=2005"));

        // Entity 2005 on floor 202 of building 20 should show under this name; if the name never
        // appears within 20 seconds the wait gives false and the assertion fails.
        assertTrue(waitRunningClock(() -> "Study Room S201".equals(selectedEntityName(activity)), 20_000));
    }

    @Test
    public void aRoutingLinkWhileTheAppRunsFillsTheItineraryAndShowsTheRoute() throws Exception {
        List<ItineraryStop> stops = routeFromTheQuadByLink("/map/routing?property=1&destinations=20:2005");
        // Exactly two stops are expected: first the user's own location from the fix at the quad,
        // then the link's destination.
        assertEquals(Arrays.asList(true, false), stops.stream().map(ItineraryStop::isMyLocation).collect(Collectors.toList()));
        assertEquals("Study Room S201", stops.get(1).getName());
    }

    @Test
    public void aRoutingLinksPlaceGivenByItsCoordinatesIsRoutedToAsATag() throws Exception {
        // Building 20, floor 202, at longitude and latitude in Study Room S201.
        ItineraryStop place = routeFromTheQuadByLink("/map/routing?property=1&destinations=20:202!-73.57827!45.50033").get(1);
        // The destination "20:202!lon!lat" names a building and floor plus a point, so the second
        // stop is checked through its tag's property, building and floor IDs.
        assertEquals(Arrays.asList(1, 20, 202), Arrays.asList(place.getTag().getPropertyId(),
                place.getTag().getBuildingId(), place.getTag().getFloorId()));
    }

    @Test
    public void aFeedLinkAtLaunchOpensTheFeed() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence(link("/feeds?property=1"));

        assertTrue(waitRunningClock(() -> on(activity, R.id.feed_fragment), 10_000));
    }

    @Test
    public void aMapSelectLinkAtLaunchSelectsItsPlace() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence(link("/map/select?property=1&building=20&floor=202&entity=2006"));

        assertTrue(waitRunningClock(() -> "Computer Lab S202".equals(selectedEntityName(activity)), 20_000));
        // Back leads to the home the launch opened under the map.
        nav(activity).popBackStack();
        assertEquals(R.id.inside_home_fragment, nav(activity).getCurrentDestination().getId());
    }

    private static Intent link(String pathAndQuery) {
        // ACTION_VIEW with the joined URI is the form in which the platform delivers a link.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(LINKS + pathAndQuery));
    }

    /** The name on the map screen's entity sheet, once the map screen shows one. */
    private static String selectedEntityName(CalvitiaCampusTemplateMainActivity activity) {
        // Null while the map is not shown, so a polling caller simply keeps waiting.
        Fragment sheet = mapChild(activity, com.calvitia.ui.R.id.selectedEntityFragmentContainer);
        // Both the sheet and its view can be absent while the map is still loading, and either
        // case gives a null name.
        View name = sheet == null || sheet.getView() == null ? null
                : sheet.getView().findViewById(com.calvitia.ui.R.id.selectedEntityName);
        // instanceof is also false for a null view, so a missing name view or one that is not a
        // TextView gives null.
        return name instanceof TextView ? ((TextView) name).getText().toString() : null;
    }

    private static Fragment mapChild(CalvitiaCampusTemplateMainActivity activity, int containerId) {
        if (!on(activity, R.id.map_fragment)) {
            return null;
        }
        // The map screen is the primary navigation fragment of the nav host in nav_content, and
        // its child manager holds the sheet and overlay containers.
        Fragment map = activity.getSupportFragmentManager().findFragmentById(R.id.nav_content)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // Only an added MapFragment is searched; anything else gives null and the caller keeps
        // polling.
        return map instanceof MapFragment && map.isAdded() ? map.getChildFragmentManager().findFragmentById(containerId) : null;
    }

    /**
     * Builds the launcher with the intent, hands the engine a verified licence once the splash
     * checks it, and waits until the splash has moved on.
     */
    /**
     * The running app, with the user at the Quad, is given the routing link: waits for the route
     * preview and gives the itinerary's stops.
     */
    private List<ItineraryStop> routeFromTheQuadByLink(String path) throws Exception {
        // Started with the plain launcher intent so that the link arrives later, while the app is
        // running.
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence(LauncherHost.launcherIntent());
        SdkHost.gpsFix(coreApi, QUAD_X, QUAD_Y, 5);
        // The link is sent only after the engine reports a current zone for the user, so the
        // itinerary can start at the user's location.
        assertTrue(SdkHost.waitFor(() -> coreApi.locationManager().getCurrentUserZone() != null, 5_000));

        controller.newIntent(link(path));

        // A RoutePreviewFragment in the map's full-screen overlay container is taken as the sign
        // that the route is shown.
        assertTrue(waitRunningClock(() -> mapChild(activity, com.calvitia.ui.R.id.fullScreenOverlayContainer) instanceof RoutePreviewFragment, 20_000));
        // Reads the activity-scoped map view model; LiveData's getValue gives the current stop
        // list, or null if none was ever set.
        return new ViewModelProvider(activity).get(MapViewModel.class).getItineraryManager()
                .getItineraryStopsLiveData().getValue();
    }

    private CalvitiaCampusTemplateMainActivity startBehindLicence(Intent intent) throws Exception {
        // The controller is stored before waiting on the licence step, so tearDown can still close
        // the activity if that wait fails.
        controller = LauncherHost.start(intent);
        return LauncherHost.behindLicence(controller.get());
    }
}
