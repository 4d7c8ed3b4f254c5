/*
 * Exercises the campus app's search dialog, explore list and selected-place panel under
 * Robolectric. Each test starts from a map-select link and backs out of it to reach the inside
 * home. Queries are typed into the dialog's SearchView, and the main looper is then idled for 500
 * ms. Results are read by measuring and laying out the RecyclerView at a phone-like 1080 pixels
 * wide so that its rows exist as children. Titles are compared as ordered lists that include
 * section headers such as "Points of interest". Other checks cover the map's selected entity,
 * itinerary stops, navigation arguments and the place panel's text views.
 */
package com.calvitia.template_campus.ui.main;

import static com.calvitia.template_campus.ui.main.LauncherHost.nav;
import static com.calvitia.template_campus.ui.main.LauncherHost.on;
import static com.calvitia.template_campus.ui.main.LauncherHost.visibleTexts;
import static com.calvitia.template_campus.ui.main.LauncherHost.waitRunningClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.template_campus.R;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.managers.ModeManager;
import com.calvitia.ui.map.MapFragment;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.models.beans.map.ItineraryStop;
import com.calvitia.ui.search.SearchDialogFragment;
import com.calvitia.ui.search.SearchViewModel;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The campus app's search, explore and place panel, as a new user finds them: launched by a map
 * link into the inside home of property 1, behind the licence.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusSearchTest {
    /**
     * Selects entity 1001 on floor 101 of building 10. startInsideHome backs out of the map this
     * opens, so that selection is not itself checked here.
     */
    private static final String MAP_LINK = "https://campus.test/deeplink/app/map/select?property=1&building=10&floor=101&entity=1001";

    private ActivityController<CalvitiaCampusTemplateMainActivity> controller;

    @Before
    public void setUp() {
        // Called before the activity starts, as in the other test classes; the returned API is not
        // needed here.
        SdkHost.coreApi();
        // Set with false before every test, since getInstance hands out one manager that is shared
        // by the tests in the process.
        ModeManager.getInstance().initializeMode(false);
    }

    @After
    public void tearDown() {
        // Skips teardown when a test failed before the activity was built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void toolbarSearchSelectsAPlaceInsideABuildingOnTheMap() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startInsideHome();
        // The map API is used to check the selected entity directly, without depending on the
        // map's views.
        MapApi mapApi = activity.provideCalvitiaUiApi().getMapApi();

        SearchDialogFragment search = openToolbarSearch(activity);
        type(search, "lab");
        assertTrue(waitRunningClock(() -> titles(search).contains("Computer Lab S202"), 10_000));
        rowTitled(search, "Computer Lab S202").performClick();

        // The lab is selected on the map (its building drawn on the way), not made an itinerary stop.
        assertTrue(waitRunningClock(() -> selectedEntityId(mapApi) == 2006, 10_000));
        // Assumes the itinerary's stop list has a value; the check below needs a list, even an
        // empty one.
        List<ItineraryStop> stops = new ViewModelProvider(activity).get(MapViewModel.class)
                .getItineraryManager().getItineraryStopsLiveData().getValue();
        assertFalse(stops.stream().anyMatch(stop -> "Computer Lab S202".equals(stop.getName())));
    }

    @Test
    public void aQueryThatMatchesOnlyPlacesListsThem() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startInsideHome();
        SearchDialogFragment search = openToolbarSearch(activity);

        type(search, "seminar");
        assertTrue(waitRunningClock(() -> titles(search).contains("Seminar Room A201"), 10_000));
        // Equality with the whole list means there is exactly one section header and one place,
        // with no feed section and no other match.
        assertEquals(List.of("Points of interest", "Seminar Room A201"), titles(search));
        // The search decided, with the place found, that there is nothing to search online.
        SearchViewModel.SearchOnlineConfigData online = new ViewModelProvider(search).get(SearchViewModel.class)
                .getShowNoSearchResultsViewLiveData().getValue();
        // searchOnline must be false, and the view that offers it must stay gone.
        assertFalse(online.searchOnline);
        assertEquals(View.GONE, search.requireView().findViewById(com.calvitia.ui.R.id.searchNoResults).getVisibility());
    }

    @Test
    public void theFirstQueryListsTheNewsFeedCampaignsItMatches() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startInsideHome();
        SearchDialogFragment search = openToolbarSearch(activity);

        type(search, "coffee");
        assertTrue(waitRunningClock(() -> titles(search).contains("Maple Café"), 10_000));
        // The feed campaign section comes before points of interest, and each section is led by
        // its own header row.
        assertEquals(List.of("News feed", "Coffee on us", "Points of interest", "Maple Café"), titles(search));
    }

    @Test
    public void aCategoryRowFiltersTheList() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startInsideHome();
        SearchDialogFragment search = openToolbarSearch(activity);
        type(search, "lab");
        // Both the category row and one of its places must be listed before the category is
        // clicked.
        assertTrue(waitRunningClock(() -> titles(search).containsAll(List.of("Laboratories", "Computer Lab S202")), 10_000));

        rowTitled(search, "Laboratories").performClick();
        // Gives the filtered search the same 500 ms that a typed query gets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The category shows as a chip, and the list holds the category's places alone.
        assertTrue(state(search), waitRunningClock(() -> !titles(search).contains("Laboratories")
                && titles(search).contains("Chemistry Lab S101"), 10_000));
        // Once filtered, only the header and the two labs remain, in this order.
        assertEquals(List.of("Points of interest", "Chemistry Lab S101", "Computer Lab S202"), titles(search));
        // The chip is outside the result list, so it is looked for among the screen's visible
        // texts.
        assertTrue(visibleTexts(search.requireView()).contains("Laboratories"));
    }

    @Test
    public void exploreListsThePropertysPlacesAndLeadsToThemOnTheMap() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startInsideHome();

        activity.findViewById(R.id.tv_side_menu_explore).performClick();
        assertTrue(waitRunningClock(() -> on(activity, R.id.explore_fragment), 5_000));
        // The app goes to the background while the places load; they are listed on its return.
        controller.pause().stop();
        // The explore screen is captured before the activity stops, and the same fragment is used
        // afterwards.
        Fragment explore = activity.getSupportFragmentManager().findFragmentById(R.id.nav_content)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // While the activity is stopped, polls until the explore screen has exactly one child
        // fragment.
        assertTrue(waitRunningClock(() -> explore.getChildFragmentManager().getFragments().size() == 1, 10_000));
        // Brings the activity back to the foreground so that the list shown on its return can be
        // checked.
        controller.start().resume();
        assertTrue(waitRunningClock(() -> exploreRow(activity, "Arts Library") != null, 10_000));
        for (String place : List.of("The Quad", "Maple Café", "Computer Lab S202", "Science Hall")) {
            // The place name is the assertion message, so a failure names the missing row.
            assertNotNull(place, exploreRow(activity, place));
        }

        // btnView on the row leads to the map; the row is looked up again so that it is a freshly
        // laid-out child.
        exploreRow(activity, "Arts Library").findViewById(com.calvitia.ui.R.id.btnView).performClick();
        assertTrue(waitRunningClock(() -> on(activity, R.id.map_fragment), 5_000));
        // The map destination's arguments are checked against property 1, building 10, floor 102,
        // entity 1006.
        Bundle args = nav(activity).getCurrentBackStackEntry().getArguments();
        assertEquals(List.of(1, 10, 102, 1006), List.of(args.getInt("propertyId"), args.getInt("buildingId"),
                args.getInt("floorId"), args.getInt("entityId")));
    }

    @Test
    public void leavingExploreBeforeItsPlacesComeKeepsTheAppRunning() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startInsideHome();
        activity.findViewById(R.id.tv_side_menu_explore).performClick();
        assertTrue(waitRunningClock(() -> on(activity, R.id.explore_fragment), 5_000));

        // Back to the home at once; the places come while the screen is being left.
        nav(activity).popBackStack();
        // Sleeps four seconds of real time so that work the explore screen started can finish
        // after the screen has been popped; the home must still be current afterwards.
        Thread.sleep(4_000);
        assertTrue(waitRunningClock(() -> on(activity, R.id.inside_home_fragment), 5_000));
    }

    @Test
    public void aPlacesPanelShowsItsPhoneAndOpeningHours() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startInsideHome();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.map_fragment);
        // The destination can be current before the map fragment has a view, so both are waited
        // for.
        assertTrue(waitRunningClock(() -> on(activity, R.id.map_fragment) && mapView(activity) != null, 10_000));

        mapView(activity).findViewById(com.calvitia.ui.R.id.btnSearch).performClick();
        // The search dialog and its view come up asynchronously after the map's search button is
        // clicked.
        assertTrue(SdkHost.waitFor(() -> searchDialog(activity) != null && searchDialog(activity).getView() != null, 5_000));
        SearchDialogFragment search = searchDialog(activity);
        type(search, "computers");
        assertTrue(waitRunningClock(() -> titles(search).contains("Computer Lab S202"), 10_000));
        rowTitled(search, "Computer Lab S202").performClick();

        // The phone number is polled for because the panel fills in after the selection; the name
        // and hours are then checked once.
        assertTrue(waitRunningClock(() -> "+1 555 0175".equals(text(mapView(activity), com.calvitia.ui.R.id.telephone)), 10_000));
        assertEquals("Computer Lab S202", text(mapView(activity), com.calvitia.ui.R.id.selectedEntityName));
        assertEquals("Mon-Fri 8:00-20:00", text(mapView(activity), com.calvitia.ui.R.id.workingHours));
    }

    // ---------------------------------------------------------------------------------------------

    private static View mapView(CalvitiaCampusTemplateMainActivity activity) {
        // The primary navigation fragment of the nav host is the screen in view.
        Fragment map = activity.getSupportFragmentManager().findFragmentById(R.id.nav_content)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // Null for any other screen, so callers can poll until the map is shown.
        return map instanceof MapFragment ? map.getView() : null;
    }

    private static String text(View root, int id) {
        // Gives null when the ID is absent under this root, for example on a row without that
        // view.
        TextView view = root.findViewById(id);
        return view != null ? view.getText().toString() : null;
    }

    /** The explore list's row of this place, laid out as on a phone screen; null when there is none. */
    private static View exploreRow(CalvitiaCampusTemplateMainActivity activity, String place) {
        RecyclerView list = activity.findViewById(com.calvitia.ui.R.id.exploreRecycler);
        // A hidden or missing list gives null, so the caller keeps polling.
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact specs of 1080 by 20000 pixels let the RecyclerView lay out as many rows as fit in
        // 20000 pixels; only laid-out children are searched, so a row below that height would not
        // be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20_000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (place.equals(text(list.getChildAt(i), com.calvitia.ui.R.id.exploreItemTitle))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int selectedEntityId(MapApi mapApi) {
        // Returns -1 when nothing is selected, a value that never equals an expected entity ID.
        Entity entity = mapApi.data().getSelectedEntity();
        return entity != null ? entity.getEntityId() : -1;
    }

    private CalvitiaCampusTemplateMainActivity startInsideHome() throws Exception {
        controller = LauncherHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(MAP_LINK)));
        CalvitiaCampusTemplateMainActivity activity = controller.get();
        // The licence is granted only when the app asks for it, so it must be called after start.
        LauncherHost.grantLicenceOnceAsked(activity);
        // Leaves the map that the launch link opened, which should lead back to the inside home.
        LauncherHost.backFromTheLinksMap(activity);
        // The launch, licence and return to the home together get 25 seconds.
        assertTrue(waitRunningClock(() -> on(activity, R.id.inside_home_fragment), 25_000));
        return activity;
    }

    /** Focuses the toolbar's search field, which opens the search screen. */
    private static SearchDialogFragment openToolbarSearch(CalvitiaCampusTemplateMainActivity activity) {
        // The SearchView is the action view of the toolbar's search menu item.
        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_item_search).getActionView();
        // Expands the SearchView; focusing its text field is what opens the search screen.
        searchView.setIconified(false);
        searchView.findViewById(androidx.appcompat.R.id.search_src_text).requestFocus();
        // Waits for the search destination and for a dialog whose view exists, because type()
        // needs requireView.
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.search_fragment) && searchDialog(activity) != null
                && searchDialog(activity).getView() != null, 5_000));
        return searchDialog(activity);
    }

    private static SearchDialogFragment searchDialog(CalvitiaCampusTemplateMainActivity activity) {
        // Scans every child of the nav host rather than only the primary one, since the dialog
        // need not be primary; returns the first SearchDialogFragment, or null.
        for (Fragment fragment : activity.getSupportFragmentManager().findFragmentById(R.id.nav_content)
                .getChildFragmentManager().getFragments()) {
            if (fragment instanceof SearchDialogFragment) {
                return (SearchDialogFragment) fragment;
            }
        }
        return null;
    }

    /** Types the query; the search runs once the typing has paused for 500 ms. */
    private static void type(SearchDialogFragment search, String query) {
        ((SearchView) search.requireView().findViewById(com.calvitia.ui.R.id.searchView)).setQuery(query, false);
        // setQuery with false only sets the text without submitting; idling the main looper for
        // 500 ms lets the search run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String state(SearchDialogFragment search) {
        // Builds an assertion message from the titles, the list and offer visibilities, and the
        // visible texts, for diagnosing a failed wait.
        return titles(search) + " rv " + results(search).getVisibility() + " offer "
                + search.requireView().findViewById(com.calvitia.ui.R.id.searchNoResults).getVisibility()
                + " texts " + visibleTexts(search.requireView());
    }

    private static RecyclerView results(SearchDialogFragment search) {
        return search.requireView().findViewById(com.calvitia.ui.R.id.rvSearchResults);
    }

    /** The titles the result list shows, laid out as on a phone screen; none while it is hidden. */
    private static List<String> titles(SearchDialogFragment search) {
        List<String> titles = new ArrayList<>();
        // Rows without a tvTitle view are skipped, so rows without that title view add nothing.
        for (View row : rows(search)) {
            TextView title = row.findViewById(com.calvitia.ui.R.id.tvTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static List<View> rows(SearchDialogFragment search) {
        RecyclerView list = results(search);
        List<View> rows = new ArrayList<>();
        // An empty list comes back while the results are hidden, which keeps polling callers
        // waiting.
        if (list.getVisibility() != View.VISIBLE) {
            return rows;
        }
        // Laid out at the same phone-like size as the explore list so that the result rows exist
        // as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20_000);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static View rowTitled(SearchDialogFragment search, String title) {
        for (View row : rows(search)) {
            TextView text = row.findViewById(com.calvitia.ui.R.id.tvTitle);
            // contentEquals compares the text as a CharSequence, so a styled title still matches.
            if (text != null && title.contentEquals(text.getText())) {
                return row;
            }
        }
        // Failing with the current titles shows what was listed instead of the wanted row.
        throw new AssertionError("No row " + title + " in " + titles(search));
    }
}
