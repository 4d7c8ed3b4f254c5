/*
 * Checks the map activity's life around the licence and the map fragment. Without a licence no map
 * fragment is added. Behind it, the fragment sits in fl_map_fragment, shows property 1 and reports
 * a successful user-position start. chooseMercatorZone is driven twice: once to pick the camera's
 * focus point and once to cancel. The last test reaches into the core by reflection to show that
 * destroying the map screen empties the core's position-visibility listener set.
 */
package com.calvitia.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.views.about.attribution.AttributionActivity;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CalvitiaMapActivityTest {

    @Test
    public void withoutLicenceNothingOfTheMapIsShown() {
        MapScreenHost host = MapScreenHost.start(1);
        assertTrue(host.awaitLicenceCheck());
        // A condition that is never true makes waitFor spend the full second, giving late work the
        // chance to add a map before the checks.
        SdkHost.waitFor(() -> false, 1_000);

        assertNull(host.mapFragment());
        ViewGroup mapFragmentFrame = host.activity.findViewById(R.id.fl_map_fragment);
        // The frame itself stays empty, not just free of a MapFragment.
        assertEquals(0, mapFragmentFrame.getChildCount());
    }

    @Test
    public void behindLicenceMapFragmentShowsTheGivenProperty() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);

        MapFragment fragment = host.mapFragment();
        assertEquals(R.id.fl_map_fragment, fragment.getId());
        assertEquals(1, host.activity.provideCalvitiaUiApi().getMapApi().mapView().data().getSelectedPropertyId());
        // The activity-scoped ViewModelProvider hands back the same MapViewModel the screen uses.
        assertEquals(UserPositionInitResult.ResultType.SUCCESS,
                new androidx.lifecycle.ViewModelProvider(host.activity).get(MapViewModel.class)
                        .getUserPositionInitResult().getValue().getResultType());
    }

    @Test
    public void chooseMercatorZoneGivesThePointPickedOnTheShownMapAndNullOnCancel() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        List<Object> answers = new CopyOnWriteArrayList<>();

        // A cancel arrives as null and is stored as "cancel", so the second answer can be told
        // apart by value.
        host.activity.provideCalvitiaUiApi().chooseMercatorZone(zone -> answers.add(zone == null ? "cancel" : zone));
        View chooser = awaitPositionChooser(host);
        // The focus zone is read before the click, because the picked zone is compared with it.
        MercatorZone centre = host.activity.provideCalvitiaUiApi().getMapApi().mapView().camera().getMapFocusZone();
        chooser.findViewById(R.id.btnSetLocation).performClick();
        assertTrue(MapScreenHost.waitFor(() -> answers.size() == 1, 5_000));
        MercatorZone picked = (MercatorZone) answers.get(0);
        assertEquals(centre.getX(), picked.getX(), 0.01);
        assertEquals(centre.getY(), picked.getY(), 0.01);
        // After a pick, the chooser leaves the bottom sheet before the second request opens a new
        // one.
        assertTrue(MapScreenHost.waitFor(() -> !(host.childIn(R.id.map_bottom_sheet_container) instanceof ChooseUserPositionFragment), 5_000));

        host.activity.provideCalvitiaUiApi().chooseMercatorZone(zone -> answers.add(zone == null ? "cancel" : zone));
        awaitPositionChooser(host).findViewById(R.id.btnCancel).performClick();
        assertTrue(MapScreenHost.waitFor(() -> answers.size() == 2, 5_000));
        assertEquals("cancel", answers.get(1));
    }

    @Test
    public void aClosedMapScreenLeavesNoListenerOnTheCore() throws Exception {
        MapScreenHost first = MapScreenHost.startBehindLicence(1);
        // The set is held by reference, so it can be checked again after the screen is destroyed.
        Set<?> visibilityListeners = visibilityListeners(first.coreApi);
        assertFalse(visibilityListeners.isEmpty());
        // Another screen of the app keeps the core up while the map screen closes.
        Robolectric.buildActivity(AttributionActivity.class).create();

        // Pausing, stopping and destroying in this order runs the map screen's full teardown.
        first.controller.pause().stop().destroy();

        // The map screen's listeners go with it.
        assertTrue(visibilityListeners.isEmpty());
    }

    /** The core's position visibility listeners, which the map's location button is among. */
    private static Set<?> visibilityListeners(CoreApi coreApi) throws Exception {
        // Walks from the private API's positioning module to its listener set through reflection.
        Field positioning = CalvitiaPrivateApi.class.getDeclaredField("mCalvitiaPositioning");
        positioning.setAccessible(true);
        Object module = positioning.get(((CalvitiaCoreApi) coreApi).getCalvitiaPrivateApi());
        Field listeners = module.getClass().getDeclaredField("positionVisibilityListeners");
        listeners.setAccessible(true);
        return (Set<?>) listeners.get(module);
    }

    private static View awaitPositionChooser(MapScreenHost host) {
        // Both the fragment and its view are awaited, since requireView throws while the view is
        // not yet created.
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.map_bottom_sheet_container) instanceof ChooseUserPositionFragment
                && host.childIn(R.id.map_bottom_sheet_container).getView() != null, 5_000));
        return host.childIn(R.id.map_bottom_sheet_container).requireView();
    }
}
