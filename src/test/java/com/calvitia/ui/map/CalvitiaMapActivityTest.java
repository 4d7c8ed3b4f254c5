package com.calvitia.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.calvitia.testing.SdkHost;
import com.calvitia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalvitiaMapActivityTest {

    @Test
    public void withoutLicenceNothingOfTheMapIsShown() {
        MapScreenHost host = MapScreenHost.start(1);
        assertTrue(host.awaitLicenceCheck());
        SdkHost.waitFor(() -> false, 1_000);

        assertNull(host.mapFragment());
        ViewGroup mapFragmentFrame = host.activity.findViewById(R.id.fl_map_fragment);
        assertEquals(0, mapFragmentFrame.getChildCount());
    }

    @Test
    public void behindLicenceMapFragmentShowsTheGivenProperty() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);

        MapFragment fragment = host.mapFragment();
        assertEquals(R.id.fl_map_fragment, fragment.getId());
        assertEquals(1, host.activity.provideCalvitiaUiApi().getMapApi().mapView().data().getSelectedPropertyId());
        assertEquals(UserPositionInitResult.ResultType.SUCCESS,
                new androidx.lifecycle.ViewModelProvider(host.activity).get(MapViewModel.class)
                        .getUserPositionInitResult().getValue().getResultType());
    }
}
