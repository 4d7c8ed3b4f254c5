/*
 * Opens LocationOptionDialog in a FragmentActivity for two places of one campaign, after a GPS
 * position puts the user in the lecture hall. It checks the listed labels, the closest button and
 * a tap on a list row. The test waits for getLastKnownPosition first, so the dialog starts with a
 * known position. The listener records each callback as a string in chosen, and both choices are
 * compared in order at the end.
 */
package com.calvitia.locmarketing.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.locmarketing.R;
import com.calvitia.locmarketing.model.HomeEntity;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.testing.SdkHost;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The choice among a campaign's places: the Arts Library (1006, Arts Building) and Study Room
 * S201 (2005, Science Hall), with the user in the Arts Building.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationOptionDialogTest {
    /**
     * Web-mercator x and y, the same point as HALL_X and HALL_Y in the map test.
     */
    private static final double[] LECTURE_HALL = {-8190819.65, 5700598.43};

    private final List<String> chosen = new ArrayList<>();

    @Test
    public void listsTheCampaignsPlacesAndHandsOnTheChosenOne() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        SdkHost.gpsFix(coreApi, LECTURE_HALL[0], LECTURE_HALL[1], 5);
        assertTrue(SdkHost.waitFor(() -> coreApi.locationManager().getLastKnownPosition() != null, 5_000));

        // Places are given Science Hall first and Arts second; the list shows them in that order,
        // while the closest choice is the Arts Library in the user's building.
        List<HomeEntity> places = Arrays.asList(new Gson().fromJson("[{\"propertyId\":1,\"buildingId\":20,\"floorId\":202,\"entityId\":2005},"
                + "{\"propertyId\":1,\"buildingId\":10,\"floorId\":102,\"entityId\":1006}]", HomeEntity[].class));
        LocationOptionDialog dialog = LocationOptionDialog.newInstance(coreApi, places, new LocationOptionDialog.LocationOptioningListener() {
            @Override
            public void navigateClosestLocationClicked(LocationOptionDialog locationOptionDialog) {
                // Records the entity id from getEntityInfo and the name from getHomeSearchEntity,
                // so one string shows both agree on the same place.
                chosen.add("closest " + locationOptionDialog.getEntityInfo().getEntityId()
                        + " " + locationOptionDialog.getHomeSearchEntity().getName());
            }

            @Override
            public void navigateSelectedLocationClicked(EntityZone entityInfo, Common.MapDataType mapDataType) {
                // Records the entity and floor ids of the row tapped.
                chosen.add("selected " + entityInfo.getEntityId() + " " + entityInfo.getFloorId());
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.show(activity.getSupportFragmentManager(), LocationOptionDialog.TAG);
        // Runs the pending show transaction now so requireView returns the dialog's view.
        activity.getSupportFragmentManager().executePendingTransactions();

        Button closest = dialog.requireView().findViewById(R.id.btnNavigateClosest);
        ListView options = dialog.requireView().findViewById(R.id.lvLocationOptions);
        // The button enables and the labels fill in asynchronously, so both are polled together;
        // labels are each adapter item's string form.
        assertTrue(SdkHost.waitFor(() -> closest.isEnabled() && labels(options).equals(Arrays.asList("Study Room S201", "Arts Library")), 10_000));

        // Closest picks the Arts Library (1006), not the first row, which is the Science Hall
        // room.
        closest.performClick();
        // Row 0 is Study Room S201, so the selected callback gets entity 2005 on floor 202.
        options.performItemClick(options.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("closest 1006 Arts Library", "selected 2005 202"), chosen);
    }

    /**
     * Reads labels from the adapter rather than child views, so rows that are not laid out still
     * count.
     */
    private static List<String> labels(ListView options) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(options.getAdapter().getItem(i)));
        }
        return labels;
    }
}
