/*
 * Drives the map screen through MapScreenHost on property 1 and checks three user paths. The first
 * is what the screen shows once it opens. The second is a route preview reached by picking a start
 * place in the location chooser when there is no position fix. The third is finishing the activity
 * after the user leaves navigation. Each test starts its own host behind the licence and acts by
 * clicking views as a user would. It polls with MapScreenHost.waitFor, since the map, the sheets
 * and routing finish on delayed looper posts rather than at once.
 */
package com.calvitia.ui.map;

import static com.calvitia.ui.map.MapScreenHost.row;
import static com.calvitia.ui.map.MapScreenHost.text;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.testing.SdkHost;
import com.calvitia.ui.R;
import com.calvitia.ui.map.routing.navigation.NavigationModeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The map screen as CalvitiaMapActivity opens it on property 1: what it shows at open, a start
 * place chosen when the user's position is unknown, and closing it after navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class MapOpenChooserAndLeaveTest {

    @Test
    public void theMapOpensWithThePropertysNameAndTheDrawnBuildingsFloors() throws Exception {
        // startBehindLicence returns only once the MapFragment has a view, so requireView here
        // does not throw.
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        View root = host.mapFragment().requireView();
        RecyclerView floors = root.findViewById(R.id.floor_selector_recycler);

        // The property name arrives asynchronously, so it is polled for up to five seconds rather
        // than read once.
        assertTrue(MapScreenHost.waitFor(() -> "Maple Hill Campus".equals(text(root, R.id.tvPropertyName)), 5_000));
        // No building is selected at open: the property's default building (Arts, floors G and 1).
        assertTrue(MapScreenHost.waitFor(() -> "G".equals(text(root, R.id.floor_selector_selected))
                && floors.getAdapter() != null && floors.getAdapter().getItemCount() == 2, 5_000));
    }

    @Test
    public void aStartPlaceChosenWhileThePositionIsUnknownGivesTheRoutePreview() throws Exception {
        // No positioning sensors are added and no GPS fix is given, so the user's position stays
        // unknown for the whole test.
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        // The Quad is selected with -1 for its building and floor. Its add button must bring the
        // ItineraryFragment into the bottom sheet before the directions button there can be
        // clicked.
        host.showEntity(1, -1, -1, 3001, "The Quad").findViewById(R.id.btnAddToItinerary).performClick();
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.map_bottom_sheet_container) instanceof ItineraryFragment
                && host.childIn(R.id.map_bottom_sheet_container).getView() != null, 5_000));

        // No position: the directions ask where the user is, among the property's places.
        host.childIn(R.id.map_bottom_sheet_container).requireView().findViewById(R.id.itineraryDirectionsButton).performClick();
        // The chooser can sit at any depth of child fragment managers, so chooser walks them all.
        // The ten-second limit leaves room for the directions request to open it.
        assertTrue(MapScreenHost.waitFor(() -> chooser(host.activity.getSupportFragmentManager()) != null
                && chooser(host.activity.getSupportFragmentManager()).getView() != null, 10_000));
        RecyclerView places = chooser(host.activity.getSupportFragmentManager()).requireView().findViewById(R.id.rvLocationList);
        // An entrance of the Science Hall, whose map data is not loaded yet.
        for (int i = 0; i < places.getAdapter().getItemCount(); i++) {
            // row lays out the list before reading the row. If no row has this name, nothing is
            // clicked and the wait below fails after ten seconds.
            if ("Science West Entrance".equals(text(row(places, i), R.id.tvLocationName))) {
                row(places, i).performClick();
                break;
            }
        }

        assertTrue(MapScreenHost.waitFor(() -> host.previewBottom() != null, 10_000));
        // Only the end of the from-to text is checked, so the test does not depend on how the
        // chosen start place is labelled.
        assertTrue(text(host.previewBottom().requireView(), R.id.tvFromTo).endsWith(" The Quad"));
    }

    @Test
    public void theMapClosesAfterTheUserExitsNavigation() throws Exception {
        // Sensors must be added before start, as MapScreenHost asks, or the fix below cannot give
        // the user a position.
        MapScreenHost.addPositioningSensors();
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        // Inside the Arts Building.
        SdkHost.gpsFix(host.coreApi, -8190820, 5700600, 5);
        // A current user zone shows the fix has been placed before Navigate asks for a route from
        // the user.
        assertTrue(MapScreenHost.waitFor(() -> host.coreApi.locationManager().getCurrentUserZone() != null, 5_000));
        host.showEntity(1, 10, 102, 1006, "Arts Library").findViewById(R.id.btnNavigate).performClick();
        assertTrue(MapScreenHost.waitFor(() -> host.previewBottom() != null, 10_000));
        host.previewBottom().requireView().findViewById(R.id.btnGo).performClick();
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.fullScreenOverlayContainer) instanceof NavigationModeFragment
                && host.childIn(R.id.fullScreenOverlayContainer).getView() != null, 5_000));

        // Leaving navigation must bring back the route preview, which the next wait confirms
        // before the activity is torn down.
        host.childIn(R.id.fullScreenOverlayContainer).requireView().findViewById(R.id.exitButton).performClick();
        assertTrue(MapScreenHost.waitFor(() -> host.previewBottom() != null, 5_000));
        // The screen is closed with the route preview on it.
        host.activity.finish();
        // Driving the controller through pause, stop and destroy runs the teardown callbacks with
        // the preview still shown. isDestroyed then confirms they completed.
        host.controller.pause().stop().destroy();
        assertTrue(host.activity.isDestroyed());
    }

    /**
     * Depth-first search: each fragment is either the LocationChooserDialog or has its own child
     * manager searched. It returns the first match in manager order, or null when no manager at
     * any level holds one.
     */
    private static Fragment chooser(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            Fragment found = fragment instanceof LocationChooserDialog ? fragment : chooser(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
