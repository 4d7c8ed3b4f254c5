/*
 * Covers the map screen's "my location is wrong" button through both of its popup items. The test
 * starts behind the licence on property 1 and feeds a GPS fix inside the Arts Building, which
 * makes the button appear. Choosing "incorrect floor" and then "First floor" must move both the
 * reported position and the drawn floor to 102. Choosing "incorrect location", then setting it by
 * hand, must move the position to the camera's focus point. Positions are gathered through a core
 * listener and checked by polling with MapScreenHost.waitFor.
 */
package com.calvitia.ui.map;

import static com.calvitia.ui.map.MapScreenHost.row;
import static com.calvitia.ui.map.MapScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.MapApi;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * "My location is wrong": the assisted-positioning button of the map screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistedPositioningUiTest {
    /** Inside the Arts Building (10), near Lecture Hall A101. */
    private static final double ARTS_X = -8190820;
    private static final double ARTS_Y = 5700600;

    @Test
    public void afterAFirstPositionTheUserCorrectsFloorThenLocation() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        MapApi mapApi = host.activity.provideCalvitiaUiApi().getMapApi();
        View button = host.mapFragment().requireView().findViewById(R.id.assistedPositioningBtn);
        // The button stays hidden until the user has a first position.
        assertNotEquals(View.VISIBLE, button.getVisibility());
        // A copy-on-write list lets the position listener add entries while the polling checks
        // read it.
        List<Position> positions = new CopyOnWriteArrayList<>();
        host.coreApi.locationManager().addPositionChangeListener(positions::add);

        SdkHost.gpsFix(host.coreApi, ARTS_X, ARTS_Y, 5);
        assertTrue(MapScreenHost.waitFor(() -> button.getVisibility() == View.VISIBLE, 5_000));
        // The user looks at a room of the Arts Building: the building and its ground floor are selected.
        host.showEntity(1, 10, 101, 1003, "Lecture Hall A101");
        assertEquals(10, mapApi.mapView().data().getSelectedLocation().getBuildingId());

        // "Incorrect floor": the chosen floor reaches the SDK and the map shows it.
        popupItem(button, 0).performClick();
        // Both the fragment and its view are awaited, since requireView below throws while the
        // view is not yet created.
        assertTrue(MapScreenHost.waitFor(() -> host.mapFragment().getChildFragmentManager()
                .findFragmentByTag(FloorChooserDialog.TAG) instanceof FloorChooserDialog
                && host.mapFragment().getChildFragmentManager().findFragmentByTag(FloorChooserDialog.TAG).getView() != null, 5_000));
        RecyclerView floors = host.mapFragment().getChildFragmentManager().findFragmentByTag(FloorChooserDialog.TAG)
                .requireView().findViewById(R.id.rvFloorList);
        View firstFloor = null;
        // Every adapter position is scanned for the row named "First floor"; if none matches,
        // firstFloor stays null and the click below throws.
        for (int i = 0; i < floors.getAdapter().getItemCount(); i++) {
            if ("First floor".equals(text(row(floors, i), R.id.tvFloorName))) {
                firstFloor = row(floors, i);
            }
        }
        firstFloor.performClick();
        // The SDK's latest position and the drawn floor of building 10 must both reach floor 102.
        assertTrue(MapScreenHost.waitFor(() -> !positions.isEmpty() && last(positions).getFloorId() == 102
                && selectedFloor(mapApi) == 102, 10_000));

        // "Incorrect location": the places nearby are offered; the user picks the spot on the map instead.
        popupItem(button, 1).performClick();
        assertTrue(MapScreenHost.waitFor(() -> host.mapFragment().getChildFragmentManager()
                .findFragmentByTag(LocationChooserDialog.TAG) instanceof LocationChooserDialog
                && host.mapFragment().getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG).getView() != null, 5_000));
        View chooser = host.mapFragment().getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG).requireView();
        // The chooser offers at least one nearby place before the manual option is taken.
        assertTrue(((RecyclerView) chooser.findViewById(R.id.rvLocationList)).getAdapter().getItemCount() > 0);
        chooser.findViewById(R.id.btnSetLocationManually).performClick();
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.map_bottom_sheet_container) instanceof ChooseUserPositionFragment
                && host.childIn(R.id.map_bottom_sheet_container).getView() != null, 5_000));
        // The camera's focus zone is read before the click, because the set position is compared
        // with it.
        MercatorZone centre = mapApi.mapView().camera().getMapFocusZone();
        host.childIn(R.id.map_bottom_sheet_container).requireView().findViewById(R.id.btnSetLocation).performClick();
        // The "updating location" toast shows at once on the click, before the new position
        // arrives.
        assertEquals(SdkHost.app().getString(R.string.updating_location), ShadowToast.getTextOfLatestToast());
        // Worked tolerance: coordinates count as equal when each differs from the centre by less
        // than 0.01.
        assertTrue(MapScreenHost.waitFor(() -> Math.abs(last(positions).getX() - centre.getX()) < 0.01
                && Math.abs(last(positions).getY() - centre.getY()) < 0.01, 5_000));
        // The manual chooser leaves the bottom sheet once the location is set.
        assertTrue(MapScreenHost.waitFor(() -> !(host.childIn(R.id.map_bottom_sheet_container) instanceof ChooseUserPositionFragment), 5_000));
    }

    /** Opens the button's popup and returns its item at the index (0: incorrect floor, 1: incorrect location). */
    private static View popupItem(View button, int index) {
        // Each call clicks the button again and then takes the newest popup, so every item comes
        // from a freshly shown popup.
        button.performClick();
        PopupWindow popup = shadowOf(SdkHost.app()).getLatestPopupWindow();
        assertTrue(popup instanceof FCBLocationPopupFloating && popup.isShowing());
        return ((ViewGroup) popup.getContentView()).getChildAt(index);
    }

    private static Position last(List<Position> positions) {
        return positions.get(positions.size() - 1);
    }

    private static int selectedFloor(MapApi mapApi) {
        BuildingLayers arts = mapApi.mapView().layers().getBuildingLayers(10);
        // Returns -1 while building 10 has no layers or no current floor layer, so polls keep
        // waiting instead of throwing.
        return arts == null || arts.getCurFloorLayer() == null ? -1 : arts.getCurFloorLayer().getFloorId();
    }
}
