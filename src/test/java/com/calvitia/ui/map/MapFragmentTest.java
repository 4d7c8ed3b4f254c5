/*
 * Drives the map fragment's controls the way a user taps them, behind the licence on property 1.
 * One test covers search, the theme popup, the property list button and the speech checkbox.
 * Others cover the floor selector, the property info line, the selected-entity sheet with its
 * add-to-itinerary button, and the route options dialog. Most checks poll with
 * MapScreenHost.waitFor, because the map reports floor and fragment changes later.
 * UiParams.enablePropertyListSelection is static state shared between tests, so it is set inside
 * the one test that needs it and reset after every test.
 */
package com.calvitia.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.calvitia.map.MapApi;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.R;
import com.calvitia.ui.fragments.property_list.SimplePropertyListFragment;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.map.selected_entity.EntityDetailFragment;
import com.calvitia.ui.models.beans.map.ItineraryStop;
import com.calvitia.ui.models.beans.map.RouteOptions;
import com.calvitia.ui.search.SearchDialogFragment;
import com.calvitia.ui.utils.helpers.TextToSpeechHelper;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The map screen's controls, as a user clicks them behind the licence on the sample campus.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @After
    public void resetUiParams() {
        // Puts the shared flag back to false so later tests start without the property list
        // button.
        UiParams.enablePropertyListSelection.set(false);
    }

    @Test
    public void controlsOpenSearchThemesPropertyListAndStoreSpeech() throws Exception {
        // Set before the screen starts, so the screen sees it when it builds its controls.
        UiParams.enablePropertyListSelection.set(true);
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        View root = host.mapFragment().requireView();
        MapApi mapApi = host.activity.provideCalvitiaUiApi().getMapApi();

        root.findViewById(R.id.btnSearch).performClick();
        // The search dialog is looked up by tag on the activity's fragment manager, not the map
        // fragment's own.
        assertTrue(MapScreenHost.waitFor(() -> host.activity.getSupportFragmentManager()
                .findFragmentByTag(SearchDialogFragment.TAG) instanceof SearchDialogFragment, 5_000));

        root.findViewById(R.id.ibMapOptions).performClick();
        // The popup just shown by the options click is the theme popup.
        PopupWindow themes = shadowOf(SdkHost.app()).getLatestPopupWindow();
        assertTrue(themes instanceof MapThemesPopup && themes.isShowing());
        themes.getContentView().findViewById(R.id.radioMapTypeDark).performClick();
        assertEquals(2, mapApi.mapView().config().getMapStyle());

        // The property list button is visible here because the flag was set before start.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ibGotoPropertyList).getVisibility());
        root.findViewById(R.id.ibGotoPropertyList).performClick();
        assertTrue(MapScreenHost.waitFor(() ->
                host.childIn(R.id.fullScreenOverlayContainer) instanceof SimplePropertyListFragment, 5_000));

        CheckBox speech = root.findViewById(R.id.speechChkBox);
        // The preference is read first, so the test holds whether speech starts enabled or
        // disabled.
        boolean enabled = TextToSpeechHelper.getInstance().isSpeechPreferenceEnabled(SdkHost.app());
        assertEquals(enabled, speech.isChecked());
        speech.performClick();
        assertEquals(!enabled, TextToSpeechHelper.getInstance().isSpeechPreferenceEnabled(SdkHost.app()));
        // Worked case: if speech was enabled, the click disables it, so the subtitle shows the
        // "disabled" status in upper case.
        String status = SdkHost.app().getString(enabled ? R.string.speech_status_disabled : R.string.speech_status_enabled);
        assertEquals(status.toUpperCase(), ((TextView) root.findViewById(R.id.speechSubtitle)).getText().toString());
    }

    @Test
    public void floorSelectorShowsAndSwitchesTheFloor() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        View root = host.mapFragment().requireView();
        MapApi mapApi = host.activity.provideCalvitiaUiApi().getMapApi();
        // Building 10 of property 1, whose floor infos give the expected labels.
        BuildingInfo arts = host.coreApi.propertyManager().getInfo(1).getBuildingInfos().get(10);
        TextView current = root.findViewById(R.id.floor_selector_selected);

        mapApi.mapView().data().switchFloor(10, 101);
        // The selector shows the floor once the map has selected the building and drawn that floor.
        assertTrue(MapScreenHost.waitFor(() -> mapApi.mapView().data().getSelectedLocation().getBuildingId() == 10
                && selectedFloor(mapApi) == 101
                && arts.getFloorInfo(101).getShortName().equals(current.getText().toString()), 10_000));
        assertEquals(View.VISIBLE, root.findViewById(R.id.floorChangerUp).getVisibility());

        // From floor 101 the up button goes to 102.
        root.findViewById(R.id.floorChangerUp).performClick();
        // The tap itself names the floor chosen, before the map's report that follows it.
        assertEquals(arts.getFloorInfo(102).getShortName(), current.getText().toString());
        // The map's later report must leave the label at 102, not move it back.
        assertTrue(MapScreenHost.waitFor(() -> selectedFloor(mapApi) == 102
                && arts.getFloorInfo(102).getShortName().equals(current.getText().toString()), 10_000));

        // Down goes back from 102 to 101, and the label changes at once again.
        root.findViewById(R.id.floorChangerDown).performClick();
        assertEquals(arts.getFloorInfo(101).getShortName(), current.getText().toString());
        assertTrue(MapScreenHost.waitFor(() -> selectedFloor(mapApi) == 101
                && arts.getFloorInfo(101).getShortName().equals(current.getText().toString()), 10_000));
    }

    @Test
    public void propertyInfoShowsTheFloorTheMapReports() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        MapApi mapApi = host.activity.provideCalvitiaUiApi().getMapApi();
        BuildingInfo arts = host.coreApi.propertyManager().getInfo(1).getBuildingInfos().get(10);
        mapApi.mapView().data().switchFloor(10, 101);
        // The info fragment and its view must exist, with floor 101 drawn, before the view is held
        // for the next checks.
        assertTrue(MapScreenHost.waitFor(() -> mapApi.mapView().data().getSelectedLocation().getBuildingId() == 10
                && selectedFloor(mapApi) == 101 && host.childIn(R.id.propertyInfoContainer) instanceof PropertyInfoFragment
                && host.childIn(R.id.propertyInfoContainer).getView() != null, 10_000));
        View info = host.childIn(R.id.propertyInfoContainer).requireView();

        mapApi.mapView().data().switchFloor(10, 102);
        // The floor label is the short name followed by a comma; for floor 102 it is that name
        // plus ",".
        assertTrue(MapScreenHost.waitFor(() ->
                (arts.getFloorInfo(102).getShortName() + ",").equals(text(info, R.id.tvfloorName)), 10_000));
        assertEquals(View.VISIBLE, info.findViewById(R.id.tvfloorName).getVisibility());
    }

    @Test
    public void entitySheetShowsTheEntityAndAddsItToTheItinerary() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        MapViewModel viewModel = new ViewModelProvider(host.activity).get(MapViewModel.class);
        BuildingInfo arts = host.coreApi.propertyManager().getInfo(1).getBuildingInfos().get(10);

        // Arguments go property, building, floor, entity: the same Lecture Hall A101 as in the
        // other map tests.
        host.mapFragment().selectEntity(1, 10, 101, 1003);
        // The sheet is awaited until it shows the entity's name, not just until it is attached.
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.selectedEntityFragmentContainer) instanceof EntityDetailFragment
                && host.childIn(R.id.selectedEntityFragmentContainer).getView() != null
                && "Lecture Hall A101".equals(text(host.childIn(R.id.selectedEntityFragmentContainer).getView(), R.id.selectedEntityName)), 10_000));
        View sheet = host.childIn(R.id.selectedEntityFragmentContainer).requireView();
        assertEquals(arts.getLongName(), text(sheet, R.id.tvBuildingName));
        assertEquals("Lecture halls", text(sheet, R.id.selectedEntityCategory));

        sheet.findViewById(R.id.btnAddToItinerary).performClick();
        // Adding to the itinerary also opens the itinerary sheet in the bottom container.
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.map_bottom_sheet_container) instanceof ItineraryFragment, 5_000));
        // The stops are read from the activity-scoped view model's manager, the same one the sheet
        // added to.
        List<ItineraryStop> stops = viewModel.getItineraryManager().getItineraryStopsLiveData().getValue();
        assertTrue(stops.stream().anyMatch(stop -> "Lecture Hall A101".equals(stop.getName())));
    }

    @Test
    public void routeOptionsFromTheItineraryAreStored() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        // The itinerary is opened through the view model rather than a tap, and its view is
        // awaited before the button is found.
        new ViewModelProvider(host.activity).get(MapViewModel.class).showItinerary();
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.map_bottom_sheet_container) instanceof ItineraryFragment
                && host.childIn(R.id.map_bottom_sheet_container).getView() != null, 5_000));

        host.childIn(R.id.map_bottom_sheet_container).requireView().findViewById(R.id.itineraryRouteOptionsButton).performClick();
        assertTrue(MapScreenHost.waitFor(() -> host.mapFragment().getChildFragmentManager()
                .findFragmentByTag(RouteOptionsBSDialogFragment.TAG) instanceof RouteOptionsBSDialogFragment, 5_000));
        // The dialog's views are reached through the root view of its apply button.
        View options = ((RouteOptionsBSDialogFragment) host.mapFragment().getChildFragmentManager()
                .findFragmentByTag(RouteOptionsBSDialogFragment.TAG)).requireDialog().findViewById(R.id.routeOptionsApply).getRootView();
        ((CompoundButton) options.findViewById(R.id.routeOptionsSetRouteShortest)).setChecked(true);
        ((CompoundButton) options.findViewById(R.id.routeOptionsStairs)).setChecked(false);
        options.findViewById(R.id.routeOptionsApply).performClick();

        // The options are read back from the stored preferences once apply has been clicked.
        RouteOptions stored = PreferenceManager.getInstance(SdkHost.app()).getRouteOptions();
        assertTrue(stored.isShortestRoute());
        assertFalse(stored.isAllowStairs());
        // Elevators were not touched by the test and are still allowed.
        assertTrue(stored.isAllowElevators());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int selectedFloor(MapApi mapApi) {
        BuildingLayers arts = mapApi.mapView().layers().getBuildingLayers(10);
        // Returns -1 while building 10 has no layers or no current floor layer, so polls keep
        // waiting instead of throwing.
        return arts == null || arts.getCurFloorLayer() == null ? -1 : arts.getCurFloorLayer().getFloorId();
    }
}
