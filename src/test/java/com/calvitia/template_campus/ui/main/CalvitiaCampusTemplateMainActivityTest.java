package com.calvitia.template_campus.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.calvitia.map.views.MainMapFragment;
import com.calvitia.positioning.CoreApi;
import com.calvitia.template_campus.R;
import com.calvitia.template_core.ui.MallmAppViewModel;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.models.beans.map.RouteOptions;
import com.calvitia.ui.utils.common.Settings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.managers.ModeManager;
import com.calvitia.ui.map.MapViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalvitiaCampusTemplateMainActivityTest {
    /** A point in the Arts building (property 1, building 10). */
    private static final double ARTS_X = -8190845;
    private static final double ARTS_Y = 5700610;

    private CoreApi coreApi;

    @Before
    public void setUp() {
        coreApi = SdkHost.coreApi();
        ModeManager.getInstance().initializeMode(false);
    }

    @Test
    public void withoutALicenceTheLauncherStaysOnTheSplashWithTheLicenceMessage() {
        CalvitiaCampusTemplateMainActivity activity = start();
        // Two licence checks (5 s apart) are refused.
        SdkHost.waitFor(() -> false, 6_000);

        assertEquals(R.id.splash_screen_fragment, nav(activity).getCurrentDestination().getId());
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.validating_licence)));
        assertFalse(texts.toString(), texts.contains(activity.getString(com.calvitia.positioning.R.string.request_location)));
        assertFalse(coreApi.isInitialized());
        // No map in the map container.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fl_map_content)).getChildCount());
    }

    @Test
    public void behindTheLicenceTheSplashOpensTheHomeOverTheMap() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence();

        // No position at the start: outside home, without the bottom bar.
        assertEquals(R.id.outside_home_fragment, nav(activity).getCurrentDestination().getId());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation_view).getVisibility());
        View mapContainer = activity.findViewById(R.id.fl_map_content);
        assertEquals(View.VISIBLE, mapContainer.getVisibility());
        Fragment map = activity.getSupportFragmentManager().findFragmentById(R.id.fl_map_content);
        assertTrue(String.valueOf(map), map instanceof MainMapFragment);
        assertTrue(map.getView().getParent() == mapContainer);

        // MapViewModel was initialised: it hears the user's positions.
        MapViewModel mapViewModel = new ViewModelProvider(activity).get(MapViewModel.class);
        SdkHost.gpsFix(coreApi, ARTS_X, ARTS_Y, 5);
        assertTrue(SdkHost.waitFor(() -> Boolean.TRUE.equals(mapViewModel.getIsUserPositionAvailable().getValue()), 5_000));
    }

    @Test
    public void theSideMenuOpensFromTheNavIconAndItsEntriesNavigate() {
        CalvitiaCampusTemplateMainActivity activity = start();
        MotionLayout menu = activity.findViewById(R.id.side_menu);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        navIcon(toolbar).performClick();
        assertTrue(SdkHost.waitFor(() -> menu.getCurrentState() == menu.getEndState(), 3_000));
        activity.findViewById(R.id.tv_side_menu_settings).performClick();
        SdkHost.waitFor(() -> false, 200);
        assertEquals(R.id.settings_fragment, nav(activity).getCurrentDestination().getId());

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
        SdkHost.waitFor(() -> false, 100);
        assertEquals(R.id.inside_home_fragment, nav(activity).getCurrentDestination().getId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation_view).getVisibility());

        activity.onBackPressed();
        SdkHost.waitFor(() -> false, 100);
        assertEquals(R.id.outside_home_fragment, nav(activity).getCurrentDestination().getId());
        assertFalse(ModeManager.getInstance().isInside());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSettingsScreenStoresAndRestoresUnitsTimeFormatAndRouteOptions() {
        CalvitiaCampusTemplateMainActivity activity = start();
        activity.onSettingsClicked();
        SdkHost.waitFor(() -> false, 500);
        assertEquals(R.id.settings_fragment, nav(activity).getCurrentDestination().getId());

        ((RadioButton) activity.findViewById(R.id.rb_feet)).performClick();
        ((RadioButton) activity.findViewById(R.id.rb_12h)).performClick();
        ((CompoundButton) activity.findViewById(R.id.route_options_accessibility)).performClick();
        PreferenceManager preferences = PreferenceManager.getInstance(activity);
        assertEquals(2, preferences.getDistancePreference());
        assertEquals("h:mm a", preferences.getTimeFormatPreference());
        assertEquals("h:mm a", Settings.DateTimePattern.current);
        RouteOptions options = preferences.getRouteOptions();
        assertTrue(options.isAccessibilityRequired());
        assertEquals(Arrays.asList(false, true, false),
                Arrays.asList(options.isAllowStairs(), options.isAllowElevators(), options.isAllowEscalators()));

        // A new settings screen shows what was stored.
        nav(activity).popBackStack();
        activity.onSettingsClicked();
        SdkHost.waitFor(() -> false, 500);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_feet)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_12h)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.route_options_accessibility)).isChecked());
        assertFalse(((CompoundButton) activity.findViewById(R.id.route_options_stairs)).isChecked());
        assertFalse(activity.findViewById(R.id.route_options_stairs).isEnabled());

        // Turning accessibility off allows every way again.
        ((CompoundButton) activity.findViewById(R.id.route_options_accessibility)).performClick();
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
        searchView.setIconified(false);
        searchView.findViewById(androidx.appcompat.R.id.search_src_text).requestFocus();
        SdkHost.waitFor(() -> false, 300);
        assertEquals(R.id.search_fragment, nav(activity).getCurrentDestination().getId());
        assertEquals(-1, nav(activity).getCurrentBackStackEntry().getArguments().getInt("propertyId"));
        nav(activity).popBackStack();

        BottomNavigationView bottomBar = activity.findViewById(R.id.bottom_navigation_view);
        bottomBar.setSelectedItemId(R.id.map_fragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_container).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(R.id.outside_home_fragment, nav(activity).getCurrentDestination().getId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        boolean onMap = SdkHost.waitFor(() -> nav(activity).getCurrentDestination().getId() == R.id.map_fragment, 2_000);
        assertTrue(nav(activity).getCurrentDestination().toString(), onMap);
    }

    private CalvitiaCampusTemplateMainActivity start() {
        CalvitiaCampusTemplateMainActivity activity =
                Robolectric.buildActivity(CalvitiaCampusTemplateMainActivity.class).setup().get();
        // A frame passes: data binding binds its views (e.g. the side menu's click handlers).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return activity;
    }

    private static View navIcon(Toolbar toolbar) {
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
        CalvitiaCampusTemplateMainActivity activity = start();
        String validating = activity.getString(R.string.validating_licence);
        assertTrue(SdkHost.waitFor(() -> visibleTexts(activity.getWindow().getDecorView()).contains(validating), 10_000));
        SdkHost.grantLicence(SdkHost.engine(coreApi));
        boolean opened = SdkHost.waitFor(() -> {
            NavDestination destination = nav(activity).getCurrentDestination();
            return destination != null && destination.getId() != R.id.splash_screen_fragment;
        }, 25_000);
        assertTrue("no home opened: " + visibleTexts(activity.getWindow().getDecorView()) + " core "
                + coreApi.isInitialized() + " " + SdkHost.backend().requests(), opened);
        return activity;
    }

    private static NavController nav(CalvitiaCampusTemplateMainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_content);
    }

    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
