/*
 * Three Robolectric tests start the campus launcher activity and check what its map and settings
 * screens show. The pin and blue-dot tests go through startBehindLicence, which starts the
 * activity through LauncherHost, grants the licence once the splash asks and waits until a home
 * opens; the attributions test starts the launcher without granting it. The controller each test
 * stores is torn down in tearDown, and setUp fetches a fresh CoreApi, which ends the previous
 * test's SDK first. Results are read straight from map layers and list adapters rather than from
 * pixels.
 */
package com.calvitia.template_campus.ui.main;

import static com.calvitia.map.CalvitiaMapApiTest.visibleMarker;
import static com.calvitia.template_campus.ui.main.LauncherHost.on;
import static com.calvitia.template_campus.ui.main.LauncherHost.waitRunningClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.MapApi;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.positioning.CoreApi;
import com.calvitia.template_campus.R;
import com.calvitia.testing.SdkHost;
import com.carto.geometry.PointGeometry;
import com.carto.vectorelements.Marker;
import com.mikepenz.aboutlibraries.ui.item.LibraryItem;
import com.mikepenz.fastadapter.FastAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * From the launcher activity: the map pin on the map API the app holds, the blue dot's first
 * fix, and the attributions list of the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPinBlueDotAndAttributionsTest {
    /** A point in the Arts building (property 1, building 10). */
    private static final double ARTS_X = -8190845;
    /**
     * Both coordinates are web-mercator values, the units SdkHost.gpsFix converts from with the
     * 6378137 m radius.
     */
    private static final double ARTS_Y = 5700610;
    /** Computer Lab S202 (building 20, floor 202) and the campus quad (property 1). */
    private static final double LAB_X = -8190652.7;
    private static final double LAB_Y = 5700635.5;
    /**
     * The quad pin is set with building and floor -1, which puts it on the property's pin layer
     * instead of a floor's.
     */
    private static final double QUAD_X = -8190759.73;
    private static final double QUAD_Y = 5700618.4;

    private CoreApi coreApi;
    /**
     * Null until a test starts the launcher, so tearDown only ends an activity that was started.
     */
    private ActivityController<CalvitiaCampusTemplateMainActivity> controller;

    @Before
    public void setUp() {
        coreApi = SdkHost.coreApi();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Paused, stopped and destroyed in that order, the lifecycle of leaving the app.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aSecondPinReplacesTheFirstAndNullRemovesIt() throws Exception {
        MapApi mapApi = startBehindLicence().provideCalvitiaUiApi().getMapApi();
        SdkHost.plotProperty(mapApi, 1);
        mapApi.mapView().data().setSelectedBuilding(20);
        // Selecting the building only requests it; plotting runs on delayed posts, so the clock
        // must move in 100 ms steps.
        assertTrue(waitRunningClock(() -> ((CalvitiaMapApi) mapApi).isBuildingPlotted(20), 10_000));
        VectorElementMapLayer labFloor = mapApi.mapView().layers().getBuildingLayers(20).getFloorLayer(202).getPinLayer();
        VectorElementMapLayer campus = mapApi.mapView().layers().getPropertyLayer(1).getPinLayer();

        // Property 1, building 20, floor 202: the pin lands on that floor's layer, giving exactly
        // one marker there.
        mapApi.mapView().customPlot().setMapPin(new MercatorZone(1, 20, 202, LAB_X, LAB_Y));
        assertEquals(1, labFloor.getAll().size());
        // A second pin replaces the first: the floor layer drops to 0 while the property layer
        // gains 1.
        mapApi.mapView().customPlot().setMapPin(new MercatorZone(1, -1, -1, QUAD_X, QUAD_Y));
        assertEquals(0, labFloor.getAll().size());
        assertEquals(1, campus.getAll().size());
        // Null clears the pin, leaving the property layer empty too.
        mapApi.mapView().customPlot().setMapPin(null);
        assertEquals(0, campus.getAll().size());
    }

    @Test
    public void theFirstFixShowsTheBlueDotAtTheUser() throws Exception {
        MapApi mapApi = startBehindLicence().provideCalvitiaUiApi().getMapApi();
        // The blue dot is drawn on the top layer.
        VectorElementMapLayer top = mapApi.mapView().layers().getTopLayer();

        SdkHost.gpsFix(coreApi, ARTS_X, ARTS_Y, 5);
        boolean atUser = waitRunningClock(() -> {
            Marker dot = visibleMarker(top);
            // Within 0.5 units on each axis, allowing for the lat/long round trip: a dot at x
            // -8190845.3 passes, at -8190846 it fails.
            return dot != null && Math.abs(((PointGeometry) dot.getGeometry()).getPos().getX() - ARTS_X) < 0.5
                    && Math.abs(((PointGeometry) dot.getGeometry()).getPos().getY() - ARTS_Y) < 0.5;
        }, 10_000);
        // Read again so a failure reports where the dot was, or that none showed.
        Marker dot = visibleMarker(top);
        assertTrue(dot == null ? "no dot" : String.valueOf(((PointGeometry) dot.getGeometry()).getPos()), atUser);
    }

    @Test
    public void theAttributionsListNamesTheAppsLibrariesWithTheirLicences() {
        // No licence is granted: settings and attributions open without it.
        controller = LauncherHost.start(LauncherHost.launcherIntent());
        CalvitiaCampusTemplateMainActivity activity = controller.get();
        activity.onSettingsClicked();
        SdkHost.waitFor(() -> on(activity, R.id.settings_fragment), 5_000);
        activity.findViewById(R.id.tv_attributions).performClick();
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.attributions_fragment), 5_000));

        // The nav host's primary fragment is the attributions screen; its child at fl_attribution
        // holds the library list.
        Fragment attributions = activity.getSupportFragmentManager().findFragmentById(R.id.nav_content)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        Fragment libraries = attributions.getChildFragmentManager().findFragmentById(com.calvitia.map.R.id.fl_attribution);
        assertTrue(SdkHost.waitWhileTimePasses(() -> libraries.getView() != null, 5_000));
        RecyclerView list = libraries.getView().findViewById(com.mikepenz.aboutlibraries.R.id.cardListView);
        // The adapter is set and filled after the view exists, so both are polled while the clock
        // runs.
        assertTrue(SdkHost.waitWhileTimePasses(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2, 10_000));
        List<String> shown = new ArrayList<>();
        FastAdapter<?> adapter = (FastAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof LibraryItem) {
                // Each library row is bound into a fresh holder under a throwaway FrameLayout, so
                // its texts are read whatever the list has laid out; non-library rows are skipped.
                RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                shown.add(((TextView) row.itemView.findViewById(com.mikepenz.aboutlibraries.R.id.libraryName)).getText()
                        + " / " + ((TextView) row.itemView.findViewById(com.mikepenz.aboutlibraries.R.id.libraryLicense)).getText());
            }
        }

        // containsAll ignores order and extra libraries; the message lists every row read.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "Glide / BSD 2-Clause \"Simplified\" License",
                "OkHttp / Apache License 2.0",
                "Gson / Apache License 2.0",
                "AWS SDK for Android - Amazon S3 / Apache License 2.0",
                "Firebase Cloud Messaging / Android Software Development Kit License",
                "ZXing / Apache License 2.0",
                "FastAdapter / Apache License 2.0")));
    }

    /**
     * Builds the launcher, hands the engine a verified licence once the splash shows the licence
     * check, and waits until the splash has opened a home.
     */
    private CalvitiaCampusTemplateMainActivity startBehindLicence() throws Exception {
        // Stored before waiting, so tearDown still destroys the activity if the licence step
        // fails.
        controller = LauncherHost.start(LauncherHost.launcherIntent());
        return LauncherHost.behindLicence(controller.get());
    }
}
