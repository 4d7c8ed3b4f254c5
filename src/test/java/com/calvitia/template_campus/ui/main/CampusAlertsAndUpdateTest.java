package com.calvitia.template_campus.ui.main;

import static com.calvitia.positioning.core.utils.helpers.StringHelper.MetaDataElements.HIGHLIGHT_COLORS;
import static com.calvitia.positioning.core.utils.helpers.StringHelper.MetaDataElements.HIGHLIGHT_ENTITY_IDS;
import static com.calvitia.template_campus.ui.main.LauncherHost.visibleTexts;
import static com.calvitia.template_campus.ui.main.LauncherHost.waitRunningClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvitia.alerts.AlertsManager;
import com.calvitia.alerts.AlertsManagerImpl;
import com.calvitia.alerts.datasource.AlertsRepository;
import com.calvitia.alerts.ui.AlertsPartialFragment;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.models.layers.CartoCssMapLayer;
import com.calvitia.positioning.CoreApi;
import com.calvitia.template_campus.R;
import com.calvitia.template_core.ui.forceupdate.ForceUpdateActivity;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.managers.ModeManager;
import com.calvitia.ui.map.MapFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;
import com.calvitia.ui.map.routing.steps.StepsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.carto.vectortiles.MBVectorTileDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The campus app's forced update and its alerts on the map and on routes, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusAlertsAndUpdateTest {
    /** A launch link that selects the campus (property 1) at a Science Hall room. */
    private static final String SCIENCE_LINK =
            "https://campus.test/deeplink/app/map/select?property=1&building=20&floor=201&entity=2001";
    /** Points in the Science Hall (building 20) and in the Arts Building (10), away from its lecture hall. */
    private static final double SCIENCE_X = -8190700;
    private static final double SCIENCE_Y = 5700620;
    private static final double ARTS_X = -8190845;
    private static final double ARTS_Y = 5700610;
    /** Inside the Arts Building's entrance, south-west of Lecture Hall A101 (entity 1003). */
    private static final double ARTS_ENTRANCE_X = -8190845;
    private static final double ARTS_ENTRANCE_Y = 5700590;

    private CoreApi coreApi;
    private ActivityController<CalvitiaCampusTemplateMainActivity> controller;

    @Before
    public void setUp() {
        coreApi = SdkHost.coreApi();
        ModeManager.getInstance().initializeMode(false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void anAppOlderThanTheCampusMinimumShowsTheForceUpdateScreen() throws Exception {
        // The installed version is older than the one the sample campus asks for (1.0.0).
        shadowOf(SdkHost.app().getPackageManager()).getInternalMutablePackageInfo(SdkHost.app().getPackageName())
                .versionName = "0.9.2";
        controller = LauncherHost.start(LauncherHost.launcherIntent());
        CalvitiaCampusTemplateMainActivity activity = controller.get();
        LauncherHost.grantLicenceOnceAsked(activity);

        assertTrue(waitRunningClock(activity::isFinishing, 25_000));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForceUpdateActivity.class.getName(), started.getComponent().getClassName());
        ForceUpdateActivity screen = Robolectric.buildActivity(ForceUpdateActivity.class, started).setup().get();
        assertTrue(visibleTexts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.template_force_update_message)));
    }

    @Test
    public void theLectureHallAlertColoursTheArtsBuildingDrawnAfterIt() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence(new Intent(Intent.ACTION_VIEW, Uri.parse(SCIENCE_LINK)));
        CalvitiaMapApi mapApi = (CalvitiaMapApi) activity.provideCalvitiaUiApi().getMapApi();
        // What the alerts SDK's 5-minute sync does: the property's alerts are cached.
        new AlertsRepository(SdkHost.app()).updateSync(1);
        // In the Science Hall the campus's alerts come on, while the Arts Building is not drawn.
        SdkHost.gpsFix(coreApi, SCIENCE_X, SCIENCE_Y, 5);
        AlertsManager alerts = AlertsManagerImpl.getInstance(activity, coreApi);
        assertTrue(waitRunningClock(() -> alerts.getOngoingAlertsForProperty(1).stream()
                .anyMatch(alert -> alert.alertId.equals("alert-lecture-hall-renovation")), 10_000));
        assertTrue(waitRunningClock(() -> mapApi.isBuildingPlotted(20), 10_000));
        assertFalse(mapApi.isBuildingPlotted(10));

        // The user walks into the Arts Building, which is drawn: the closed lecture hall is grey.
        SdkHost.gpsFix(coreApi, ARTS_X, ARTS_Y, 5);
        assertTrue(waitRunningClock(() -> mapApi.isBuildingPlotted(10), 10_000));
        MBVectorTileDecoder groundFloor = decoderOf(mapApi.mapView().layers().getBuildingLayers(10).getFloorLayer(101).getEntityLayer());
        assertTrue(waitRunningClock(() -> "(^1003$)".equals(groundFloor.getStyleParameter(HIGHLIGHT_ENTITY_IDS[0])), 5_000));
        assertEquals("#9e9e9e", groundFloor.getStyleParameter(HIGHLIGHT_COLORS[0]));
    }

    @Test
    public void aRouteAroundTheClosedLectureHallListsItsAlertInTheSteps() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence(new Intent(Intent.ACTION_VIEW, Uri.parse(SCIENCE_LINK)));
        LauncherHost.backFromTheLinksMap(activity);
        // What the alerts SDK's 5-minute sync does: the property's alerts are cached.
        new AlertsRepository(SdkHost.app()).updateSync(1);
        // At the Arts Building's entrance: the campus's alerts come on, the lecture hall's among them.
        SdkHost.gpsFix(coreApi, ARTS_ENTRANCE_X, ARTS_ENTRANCE_Y, 5);
        AlertsManager alerts = AlertsManagerImpl.getInstance(activity, coreApi);
        assertTrue(waitRunningClock(() -> alerts.getOngoingAlertsForProperty(1).stream()
                .anyMatch(alert -> alert.alertId.equals("alert-lecture-hall-renovation")), 10_000));

        // On the map, the user asks for the way to Room A102, behind the closed lecture hall.
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.map_fragment);
        assertTrue(waitRunningClock(() -> mapFragment(activity) != null && mapFragment(activity).getView() != null, 10_000));
        MapFragment map = mapFragment(activity);
        map.selectEntity(1, 10, 101, 1004);
        assertTrue(waitRunningClock(() -> viewIn(map, com.calvitia.ui.R.id.selectedEntityFragmentContainer) != null
                && "Room A102".equals(((TextView) viewIn(map, com.calvitia.ui.R.id.selectedEntityFragmentContainer)
                .findViewById(com.calvitia.ui.R.id.selectedEntityName)).getText().toString()), 10_000));
        viewIn(map, com.calvitia.ui.R.id.selectedEntityFragmentContainer).findViewById(com.calvitia.ui.R.id.btnNavigate).performClick();
        assertTrue(waitRunningClock(() -> previewBottom(map) != null, 10_000));
        previewBottom(map).findViewById(com.calvitia.ui.R.id.btnViewSteps).performClick();
        assertTrue(waitRunningClock(() -> map.getChildFragmentManager().findFragmentById(com.calvitia.ui.R.id.fullScreenOverlayContainer)
                instanceof StepsFragment && viewIn(map, com.calvitia.ui.R.id.fullScreenOverlayContainer) != null, 5_000));

        // The steps say the route has an alert and list it.
        Fragment steps = map.getChildFragmentManager().findFragmentById(com.calvitia.ui.R.id.fullScreenOverlayContainer);
        assertTrue(waitRunningClock(() -> visibleTexts(steps.requireView()).contains("1 alert on this route"), 5_000));
        Fragment alertList = steps.getChildFragmentManager().findFragmentById(com.calvitia.ui.R.id.alertsFragmentContainer);
        assertTrue(String.valueOf(alertList), alertList instanceof AlertsPartialFragment);
        assertEquals("Lecture Hall A101 closed", ((TextView) alertList.requireView()
                .findViewById(com.calvitia.alerts.R.id.alert_title)).getText().toString());
    }

    private static MapFragment mapFragment(CalvitiaCampusTemplateMainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_content);
        Fragment shown = host != null ? host.getChildFragmentManager().getPrimaryNavigationFragment() : null;
        return shown instanceof MapFragment ? (MapFragment) shown : null;
    }

    /** The view of the fragment that the map shows in the container, once it has one. */
    private static View viewIn(MapFragment map, int containerId) {
        Fragment child = map.getChildFragmentManager().findFragmentById(containerId);
        return child != null ? child.getView() : null;
    }

    /** The bottom panel of the route preview, once its view is there. */
    private static View previewBottom(MapFragment map) {
        Fragment preview = map.getChildFragmentManager().findFragmentById(com.calvitia.ui.R.id.fullScreenOverlayContainer);
        if (!(preview instanceof RoutePreviewFragment) || preview.getView() == null) {
            return null;
        }
        Fragment bottom = preview.getChildFragmentManager().findFragmentById(com.calvitia.ui.R.id.route_preview_bottom_fragment_container);
        return bottom != null ? bottom.getView() : null;
    }

    private static MBVectorTileDecoder decoderOf(Object layer) throws Exception {
        Field decoder = CartoCssMapLayer.class.getDeclaredField("decoder");
        decoder.setAccessible(true);
        return (MBVectorTileDecoder) decoder.get(layer);
    }

    private CalvitiaCampusTemplateMainActivity startBehindLicence(Intent intent) throws Exception {
        controller = LauncherHost.start(intent);
        return LauncherHost.behindLicence(controller.get());
    }
}
