/*
 * Robolectric tests of how the ui controller's start reports through its init callback. With no
 * activity the start fails at once. Before a licence it stops at the licence check with nothing
 * shown. Once the licence is granted it succeeds and places the map fragment. The last two tests
 * build the host activity through UiHost, whose helpers wait on the recorder's lists and counters.
 */
package com.calvitia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calvitia.positioning.MessageType;
import com.calvitia.positioning.R;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.map.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalvitiaSdkControllerTest {

    @Test
    public void startWithoutAnActivityFailsWithError9101() {
        // Prepares the SDK host before the controller is built; the returned value is not needed
        // here.
        SdkHost.coreApi();
        UiHost.InitRecorder init = new UiHost.InitRecorder();

        // The controller is made from the application context, and both the activity and the view
        // are null, so the start has no activity to work with. The test expects exactly one
        // failure, with code 9101, and no success.
        CalvitiaSdkController.newInstance(SdkHost.app()).initializeCalvitiaSDK(null, null, init);

        assertEquals(1, init.failures.size());
        assertEquals(9101, init.failures.get(0).errorCode);
        assertEquals(0, init.successes);
    }

    @Test
    public void withoutALicenceTheCoreLicenceMessageReachesTheCaller() {
        UiHost.HostActivity activity = UiHost.activity();

        UiHost.InitRecorder init = UiHost.startUntilLicence(activity);

        assertTrue(init.texts.contains(SdkHost.app().getString(R.string.licence_verification_in_progress)));
        // The condition never holds, so this waits the full 500 ms. That gives the engine time to
        // move past the licence check, if it could, before the checks below.
        SdkHost.waitFor(() -> false, 500);
        assertEquals(0, init.successes);
        assertEquals(0, init.mapInitialized);
        assertEquals(0, activity.entitySelectionView.getChildCount());
    }

    @Test
    public void behindTheLicenceTheMapFragmentIsPlacedInTheEntitySelectionView() throws Exception {
        UiHost.HostActivity activity = UiHost.activity();

        UiHost.InitRecorder init = UiHost.startBehindLicence(activity);

        assertEquals(1, init.successes);
        assertEquals(1, init.coreInitialized);
        assertEquals(1, init.mapInitialized);
        assertTrue(init.failures.isEmpty());
        assertTrue(init.messages.contains(MessageType.CHECK_LICENCE));
        assertTrue(activity.mapUiApi.getMapApi().setup().isInitialized());
        // The fragment is polled, for up to 5 seconds, instead of being checked at once after the
        // success callback.
        assertTrue(SdkHost.waitFor(() -> activity.mapUiApi.getMapFragment() != null
                && activity.mapUiApi.getMapFragment().isAdded(), 5_000));
        MapFragment mapFragment = activity.mapUiApi.getMapFragment();
        // The map fragment must sit in the entity-selection view, found by that view's id, not in
        // the map container.
        assertSame(mapFragment, activity.getSupportFragmentManager()
                .findFragmentById(activity.entitySelectionView.getId()));
        assertEquals(View.VISIBLE, activity.entitySelectionView.getVisibility());
        assertNotNull(mapFragment.getView());
    }
}
