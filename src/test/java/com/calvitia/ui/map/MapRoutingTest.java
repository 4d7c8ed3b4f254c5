/*
 * Exercises routing on the sample campus from the itinerary and the entity sheet. It covers the
 * route preview's texts and Go button, the steps list, and navigation mode with its instruction
 * arrows, exit and arrival dialog. The helpers chain the common clicks. addStop fills the
 * itinerary, removeMyLocation leaves only place stops, and navigateFromTheQuad fixes the user
 * outdoors and presses Navigate then Go; each waits until its target fragment has a view. Tests
 * that need a blue dot add sensors before starting the host and feed GPS fixes through SdkHost.
 * Assertions read both the views and the MapViewModel the screen's fragments share.
 */
package com.calvitia.ui.map;

import static com.calvitia.ui.map.MapScreenHost.row;
import static com.calvitia.ui.map.MapScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.R;
import com.calvitia.ui.map.dialog.ReachedDestinationOnMapFragment;
import com.calvitia.ui.map.routing.navigation.NavigationModeFragment;
import com.calvitia.ui.map.routing.steps.StepsFragment;
import com.calvitia.ui.models.beans.map.ItineraryStop;
import com.calvitia.ui.utils.common.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Route request, preview, steps and navigation as the user reaches them from the itinerary and the
 * entity sheet on the sample campus.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRoutingTest {
    /** Inside the Arts Building (10), near Lecture Hall A101. */
    private static final double ARTS_X = -8190820;
    /**
     * Paired with ARTS_X for the fix in the sheet-navigation test, which then waits for a zone on
     * property 1.
     */
    private static final double ARTS_Y = 5700600;

    @Test
    public void itineraryOfTwoStopsIsPreviewedWithItsStepsAndGoStaysOffAwayFromTheUser() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        // The ViewModel is scoped to the activity, so this is the instance the map screen uses,
        // and its itinerary and routing live data can be read directly.
        MapViewModel viewModel = new ViewModelProvider(host.activity).get(MapViewModel.class);
        // Both places are in the Arts Building (10), on floors 101 and 102. Each add waits for the
        // itinerary sheet, which also lists "My location", so three stops are expected in
        // removeMyLocation.
        addStop(host, 101, 1003, "Lecture Hall A101");
        addStop(host, 102, 1006, "Arts Library");

        // "My location" is removed from the itinerary: the route runs from the first stop to the second.
        View itinerary = removeMyLocation(host, viewModel);
        // With "My location" gone, the first place added is now the first stop and so the route's
        // start.
        assertEquals("Lecture Hall A101", stops(viewModel).get(0).getName());
        itinerary.findViewById(R.id.itineraryDirectionsButton).performClick();

        // Preview waits get ten seconds because a route has to be computed before the preview is
        // built.
        assertTrue(MapScreenHost.waitFor(() -> host.previewBottom() != null, 10_000));
        View preview = host.childIn(R.id.fullScreenOverlayContainer).requireView();
        View bottom = host.previewBottom().requireView();
        // The first route of the last routing response supplies the estimate from which the
        // expected distance and time are derived.
        Route route = viewModel.getLastRoutingResponseLiveData().getValue().getRoutes().get(0);
        DistanceTime estimate = route.requestEstimate();
        assertEquals("Lecture Hall A101 " + SdkHost.app().getString(R.string.to) + " Arts Library", text(bottom, R.id.tvFromTo));
        // The app sets imperial units at start.
        assertEquals(Settings.DistanceUnits.IMPERIAL, Settings.getDistanceUnit(SdkHost.app()));
        // The expected text is computed from the same estimate as metres times METERS_TO_FEET,
        // rounded, plus " ft". A small change in route length therefore does not break the check.
        assertEquals(Math.round(estimate.getDistanceMeters() * Settings.DistanceUnits.METERS_TO_FEET) + " ft",
                text(bottom, R.id.tvDistance));
        // About 33 m at walking speed: under half a minute.
        assertTrue(estimate.getTimeMinutes() < 0.5);
        // A time under half a minute is shown with the less-than string and 1 as its argument.
        assertEquals(SdkHost.app().getString(R.string.less_than_x_min, 1), text(bottom, R.id.tvTime));
        assertEquals("Lecture Hall A101", text(preview, R.id.tvFrom));
        assertEquals("Arts Library", text(preview, R.id.tvTo));
        // The route starts at a place and no fix was given, so Go is disabled and the navigate
        // error is visible.
        assertFalse(bottom.findViewById(R.id.btnGo).isEnabled());
        assertEquals(View.VISIBLE, bottom.findViewById(R.id.tvNavigateError).getVisibility());

        // The steps replace the preview in the full-screen overlay. The wait also requires the
        // list's adapter so its count can be read below.
        bottom.findViewById(R.id.btnViewSteps).performClick();
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.fullScreenOverlayContainer) instanceof StepsFragment
                && host.childIn(R.id.fullScreenOverlayContainer).getView() != null
                && ((RecyclerView) host.childIn(R.id.fullScreenOverlayContainer).requireView().findViewById(R.id.rvSteps)).getAdapter() != null, 5_000));
        RecyclerView steps = host.childIn(R.id.fullScreenOverlayContainer).requireView().findViewById(R.id.rvSteps);
        // A route between two rooms is expected to have at least two steps, the first with
        // instruction text.
        assertTrue(steps.getAdapter().getItemCount() >= 2);
        assertFalse(text(row(steps, 0), R.id.tvInstructionText).isEmpty());
    }

    @Test
    public void navigateFromTheSheetRoutesFromTheUserAndGoStartsNavigationUntilExit() throws Exception {
        // Sensors come before start so the fix below can give the user a zone.
        MapScreenHost.addPositioningSensors();
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        SdkHost.gpsFix(host.coreApi, ARTS_X, ARTS_Y, 5);
        // The zone must be on property 1 so Navigate from the sheet routes from the user within
        // the same property.
        assertTrue(MapScreenHost.waitFor(() -> host.coreApi.locationManager().getCurrentUserZone() != null
                && host.coreApi.locationManager().getCurrentUserZone().getPropertyId() == 1, 5_000));

        host.showEntity(1, 10, 102, 1006, "Arts Library").findViewById(R.id.btnNavigate).performClick();

        assertTrue(MapScreenHost.waitFor(() -> host.previewBottom() != null, 10_000));
        View bottom = host.previewBottom().requireView();
        // With a known position, the from-to text begins with the start-location string instead of
        // a place name, and Go is enabled.
        assertEquals(SdkHost.app().getString(R.string.startLocation) + " " + SdkHost.app().getString(R.string.to)
                + " Arts Library", text(bottom, R.id.tvFromTo));
        assertTrue(bottom.findViewById(R.id.btnGo).isEnabled());

        bottom.findViewById(R.id.btnGo).performClick();
        // The exit button is awaited too because it is clicked below. The destination text fills
        // in later and has its own wait.
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.fullScreenOverlayContainer) instanceof NavigationModeFragment
                && host.childIn(R.id.fullScreenOverlayContainer).getView() != null
                && host.childIn(R.id.fullScreenOverlayContainer).getView().findViewById(R.id.exitButton) != null, 5_000));
        View navigation = host.childIn(R.id.fullScreenOverlayContainer).requireView();
        assertTrue(MapScreenHost.waitFor(() -> text(navigation, R.id.tvDestination).contains("Arts Library"), 5_000));

        navigation.findViewById(R.id.exitButton).performClick();
        // After exit, the overlay must hold something other than navigation mode.
        assertTrue(MapScreenHost.waitFor(() -> !(host.childIn(R.id.fullScreenOverlayContainer) instanceof NavigationModeFragment), 5_000));
        // No fragment with navigation's tag remains among MapFragment's children, so it was
        // removed, not just replaced in the container.
        assertNull(host.mapFragment().getChildFragmentManager().findFragmentByTag(NavigationModeFragment.TAG));
    }

    @Test
    public void aPreviewFromAPlaceShowsItsStartMessageOnTheFirstRequest() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        MapViewModel viewModel = new ViewModelProvider(host.activity).get(MapViewModel.class);
        // The stops are added in the reverse order of the first test, so the library becomes the
        // route's start and its start message applies.
        addStop(host, 102, 1006, "Arts Library");
        addStop(host, 101, 1003, "Lecture Hall A101");
        View itinerary = removeMyLocation(host, viewModel);

        itinerary.findViewById(R.id.itineraryDirectionsButton).performClick();

        assertTrue(MapScreenHost.waitFor(() -> host.previewBottom() != null, 10_000));
        View preview = host.childIn(R.id.fullScreenOverlayContainer).requireView();
        assertEquals("Arts Library", text(preview, R.id.tvFrom));
        // This is the screen's first route request, so the preview shows the start place's message
        // under its name.
        assertEquals("Take the Arts Stairs down from the library.", text(preview, R.id.tvFromStartMsg));
    }

    @Test
    public void navigationShowsTheKeyPointAheadWithItsArrowAndTheOneAfterIt() throws Exception {
        MapScreenHost.addPositioningSensors();
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        View navigation = navigateFromTheQuad(host, 102, 1006, "Arts Library").requireView();
        // Before the user enters the building, the key point ahead is the start, and the next one
        // is entering the building.
        assertTrue(MapScreenHost.waitFor(() -> text(navigation, R.id.textView).startsWith("Start At"), 5_000));
        assertEquals(R.drawable.ic_instruction_up, iconOf(navigation, R.id.imageView));
        assertEquals("Then Enter the building", text(navigation, R.id.textView1));

        // Just inside the Arts Building's main entrance, on the ground floor: the stairs are ahead.
        SdkHost.gpsFix(host.coreApi, -8190845, 5700590, 5);

        // The new fix puts the user inside. The instruction turns to the stairs, and the point
        // after it is arrival, drawn with the destination icon.
        assertTrue(MapScreenHost.waitFor(() -> text(navigation, R.id.textView).startsWith("Take the stairs up in "), 5_000));
        assertEquals(R.drawable.ic_instruction_up, iconOf(navigation, R.id.imageView));
        assertEquals("Then Arrive at your destination", text(navigation, R.id.textView1));
        assertEquals(R.drawable.ic_map_destination, iconOf(navigation, R.id.imageView1));
    }

    @Test
    public void arrivingShowsThePlacesEndMessageAndDropsItFromTheSelectionAndItinerary() throws Exception {
        MapScreenHost.addPositioningSensors();
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        MapViewModel viewModel = new ViewModelProvider(host.activity).get(MapViewModel.class);
        // The destination is the entrance itself on floor 101, so the fix below at its location
        // counts as reaching it.
        NavigationModeFragment navigation = navigateFromTheQuad(host, 101, 1001, "Arts Main Entrance");

        // At the entrance: the dialog shows the place's end message, and the place is neither selected
        // nor an itinerary stop any more.
        SdkHost.gpsFix(host.coreApi, -8190845.33, 5700584.16, 5);
        // The arrival dialog is a child of the navigation fragment, found by tag. Its view is
        // awaited separately because the fragment is added before its view exists.
        assertTrue(MapScreenHost.waitFor(() -> navigation.getChildFragmentManager()
                .findFragmentByTag(ReachedDestinationOnMapFragment.TAG) != null, 10_000));
        DialogFragment reached = (DialogFragment) navigation.getChildFragmentManager().findFragmentByTag(ReachedDestinationOnMapFragment.TAG);
        assertTrue(MapScreenHost.waitFor(() -> reached.getView() != null, 5_000));
        assertEquals("The Arts Main Entrance faces Maple Hill Road.", text(reached.requireView(), R.id.endMsg));
        // Arriving must also clear the map's selected entity and drop the place from the itinerary
        // stops.
        assertNull(host.activity.provideCalvitiaUiApi().getMapApi().data().getSelectedEntity());
        assertTrue(stops(viewModel).stream().noneMatch(stop -> "Arts Main Entrance".equals(stop.getName())));
    }

    /**
     * With the user on the Quad, outdoors, starts navigation to the Arts Building's place from its
     * panel and the preview's Go (the screen started with positioning sensors); gives the
     * navigation screen once it shows.
     */
    private static NavigationModeFragment navigateFromTheQuad(MapScreenHost host, int floorId, int entityId, String name) throws Exception {
        // A fix on the Quad, outdoors; the wait then checks that the zone is on property 1 before
        // routing from the user.
        SdkHost.gpsFix(host.coreApi, -8190759.73, 5700618.4, 5);
        assertTrue(MapScreenHost.waitFor(() -> host.coreApi.locationManager().getCurrentUserZone() != null
                && host.coreApi.locationManager().getCurrentUserZone().getPropertyId() == 1, 5_000));
        host.showEntity(1, 10, floorId, entityId, name).findViewById(R.id.btnNavigate).performClick();
        assertTrue(MapScreenHost.waitFor(() -> host.previewBottom() != null, 10_000));
        host.previewBottom().requireView().findViewById(R.id.btnGo).performClick();
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.fullScreenOverlayContainer) instanceof NavigationModeFragment
                && host.childIn(R.id.fullScreenOverlayContainer).getView() != null, 5_000));
        // The cast holds because the wait above checked the fragment's type.
        return (NavigationModeFragment) host.childIn(R.id.fullScreenOverlayContainer);
    }

    private static int iconOf(View root, int id) {
        // Robolectric's drawable shadow keeps the resource id the drawable was created from, so
        // arrow icons can be compared by id.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<ItineraryStop> stops(MapViewModel viewModel) {
        // Reads the live data's current value directly, without observing it.
        return viewModel.getItineraryManager().getItineraryStopsLiveData().getValue();
    }

    /** Adds the Arts Building's place to the itinerary from its panel; the itinerary shows in the sheet. */
    private static void addStop(MapScreenHost host, int floorId, int entityId, String name) {
        // Every place used here is in building 10 of property 1. Clicking add must bring the
        // ItineraryFragment into the bottom sheet.
        host.showEntity(1, 10, floorId, entityId, name).findViewById(R.id.btnAddToItinerary).performClick();
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.map_bottom_sheet_container) instanceof ItineraryFragment
                && host.childIn(R.id.map_bottom_sheet_container).getView() != null, 5_000));
    }

    /** With "My location" and two places in the itinerary, removes "My location"; gives the itinerary's view. */
    private static View removeMyLocation(MapScreenHost host, MapViewModel viewModel) {
        // Three stops means "My location" plus the two places. The adapter count is awaited too,
        // so the rows match the data before one is clicked.
        assertTrue(MapScreenHost.waitFor(() -> stops(viewModel).size() == 3, 5_000));
        View itinerary = host.childIn(R.id.map_bottom_sheet_container).requireView();
        RecyclerView rows = itinerary.findViewById(R.id.itineraryDestinations);
        assertTrue(MapScreenHost.waitFor(() -> rows.getAdapter().getItemCount() == 3, 5_000));
        // Row 0 is the "My location" stop. Removing it leaves the two places, the first of which
        // becomes the route's start.
        row(rows, 0).findViewById(R.id.btnRemoveStop).performClick();
        assertTrue(MapScreenHost.waitFor(() -> stops(viewModel).size() == 2, 5_000));
        return itinerary;
    }
}
