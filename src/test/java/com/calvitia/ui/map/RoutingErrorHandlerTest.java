package com.calvitia.ui.map;

import static com.calvitia.ui.map.MapScreenHost.row;
import static com.calvitia.ui.map.MapScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.R;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the user is shown when a route from their location cannot be made (the entity sheet's
 * Navigate button).
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingErrorHandlerTest {

    @Test
    public void unknownUserPositionAsksWhereTheUserIsThenRoutesFromThere() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        List<Position> positions = new CopyOnWriteArrayList<>();
        host.coreApi.locationManager().addPositionChangeListener(positions::add);

        // The Arts Building's map data is loaded (as once the map has shown it): a place chosen
        // there has a location only then (see the report).
        java.util.concurrent.CompletableFuture<Object> arts = new java.util.concurrent.CompletableFuture<>();
        host.coreApi.buildingManager().getBuildingData(10, arts::complete);
        SdkHost.await(arts);

        // An outdoor place: no building is selected, so the property's places are offered.
        host.showEntity(1, -1, -1, 3001, "The Quad").findViewById(R.id.btnNavigate).performClick();
        assertTrue(MapScreenHost.waitFor(() -> chooser(host) != null && chooser(host).getView() != null, 10_000));
        View chooser = chooser(host).requireView();
        assertEquals(SdkHost.app().getString(R.string.err_routing_unknown_user_pos_wayfinding), text(chooser, R.id.tvDialogMessage));
        RecyclerView places = chooser.findViewById(R.id.rvLocationList);
        assertTrue(places.getAdapter().getItemCount() >= 10);
        View library = null;
        for (int i = 0; i < places.getAdapter().getItemCount(); i++) {
            if ("Arts Library".equals(text(row(places, i), R.id.tvLocationName))) {
                library = row(places, i);
            }
        }
        library.performClick();

        // The SDK puts the user at the chosen place, and the route starts there.
        assertTrue(MapScreenHost.waitFor(() -> !positions.isEmpty(), 5_000));
        Position at = positions.get(positions.size() - 1);
        assertEquals(10, at.getBuildingId());
        assertEquals(102, at.getFloorId());
        assertTrue(MapScreenHost.waitFor(() -> host.previewBottom() != null, 10_000));
        assertEquals(SdkHost.app().getString(R.string.startLocation) + " " + SdkHost.app().getString(R.string.to)
                + " The Quad", text(host.previewBottom().requireView(), R.id.tvFromTo));
    }

    @Test
    public void fromOutsideThePropertyTheUserIsToldRoutesRunInsideIt() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        // West of the campus outline.
        SdkHost.gpsFix(host.coreApi, -8191500, 5700600, 5);
        assertTrue(MapScreenHost.waitFor(() -> host.coreApi.locationManager().getCurrentUserZone() != null, 5_000));

        host.showEntity(1, 10, 101, 1003, "Lecture Hall A101").findViewById(R.id.btnNavigate).performClick();

        assertTrue(MapScreenHost.waitFor(() -> SdkHost.app().getString(R.string.err_routing_in_property_only)
                .equals(ShadowToast.getTextOfLatestToast()), 10_000));
        assertTrue(!(host.childIn(R.id.fullScreenOverlayContainer) instanceof RoutePreviewFragment));
    }

    private static LocationChooserDialog chooser(MapScreenHost host) {
        Fragment sheet = host.childIn(R.id.selectedEntityFragmentContainer);
        return sheet == null ? null
                : (LocationChooserDialog) sheet.getChildFragmentManager().findFragmentByTag(LocationChooserDialog.TAG);
    }

}
