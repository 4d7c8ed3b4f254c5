/*
 * Drives LocMarketing end to end through a licensed CoreApi and the shared test backend. A GPS
 * position on campus makes the SDK offer campaigns to the Recorder listener. Marking one as shown
 * drops it from the offers of a new instance. The popup's positive button and campaign deeplinks
 * both end in navigateToMap calls. Recorder writes into the lists offered and actions, which the
 * test polls with SdkHost.waitFor because offers and actions arrive asynchronously. The steps
 * depend on their order: offers must arrive before markAsShown, and the second instance is built
 * only after offered is cleared.
 */
package com.calvitia.locmarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calvitia.backend.BackendServer;
import com.calvitia.locmarketing.datasource.remote.response.Campaign;
import com.calvitia.locmarketing.model.HomeEntity;
import com.calvitia.positioning.CoreApi;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Location marketing on the Maple Hill campus: its two campaigns lead to places on the map (the
 * café; the library and a study room).
 */
@RunWith(RobolectricTestRunner.class)
public class LocMarketingTest {
    /**
     * Position passed to gpsFix as x and y with accuracy 5; the request count below shows it leads
     * to property 1's campaigns being fetched.
     */
    private static final double[] QUAD = {-8190759.73, 5700618.4};
    private static final String CAFE = "campaign-cafe-welcome";
    private static final String STUDY = "campaign-quiet-study";
    /**
     * Id used only in a deeplink; the test expects it neither offered nor known locally, so its
     * deeplink costs one server request and adds no action.
     */
    private static final String UNKNOWN = "campaign-ended";

    /**
     * Campaign ids in the order showInInAppNotificationBar received them; CopyOnWriteArrayList
     * lets the listener add while waitFor reads.
     */
    private final List<String> offered = new CopyOnWriteArrayList<>();
    /**
     * One string per navigateToMap or openWebsite call, built by Recorder so whole actions compare
     * as plain strings.
     */
    private final List<String> actions = new CopyOnWriteArrayList<>();

    @Test
    public void campaignsAreOfferedOnceAndLeadToTheirAction() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        BackendServer backend = SdkHost.backend();

        LocMarketing locMarketing = new LocMarketing(SdkHost.app(), coreApi, new Recorder());
        SdkHost.gpsFix(coreApi, QUAD[0], QUAD[1], 5);
        // Both campaigns must arrive within ten seconds, café before study, and the property's
        // campaigns must take exactly one backend request.
        assertTrue(SdkHost.waitFor(() -> offered.size() == 2, 10_000));
        assertEquals(Arrays.asList(CAFE, STUDY), offered);
        assertEquals(1, backend.requestCount("/campaigns/property/1"));

        // Shown campaigns are not offered again in a later session.
        locMarketing.markAsShown(CAFE);
        // Cleared so the next wait sees only the offers of the new instance.
        offered.clear();
        // This second instance stands for a later session; it is not kept, and only its offers are
        // read through its own Recorder.
        new LocMarketing(SdkHost.app(), coreApi, new Recorder());
        assertTrue(SdkHost.waitFor(() -> !offered.isEmpty(), 10_000));
        assertEquals(Collections.singletonList(STUDY), offered);

        // The popup's button leads to the café on the map.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog appears asynchronously, so the test polls ShadowDialog's latest dialog before
        // clicking its positive button.
        locMarketing.showPopUpDialog(activity, CAFE);
        assertTrue(SdkHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5_000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SdkHost.waitFor(() -> !actions.isEmpty(), 5_000));
        // Entities print as property/building/floor/entity, so the café resolves to one place:
        // entity 1002 on floor 101 of building 10 of property 1.
        assertEquals(Collections.singletonList("map " + CAFE + " [1/10/101/1002]"), actions);

        // Deeplinks to campaigns: one in the cache; one neither cached nor on the server does nothing.
        assertFalse(LocMarketing.canHandle(new Intent(Intent.ACTION_VIEW, Uri.parse("calvitia://campus/feeds"))));
        // An intent with no data is rejected, just like a non-campaign path such as campus/feeds.
        assertFalse(LocMarketing.canHandle(new Intent()));
        // UNKNOWN goes first: actions already holds the café, so waiting for exactly two entries
        // and reading index 1 shows that only STUDY added one.
        for (String campaignId : Arrays.asList(UNKNOWN, STUDY)) {
            Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse("calvitia://campus/campaign/" + campaignId));
            assertTrue(LocMarketing.canHandle(deeplink));
            locMarketing.onNewIntent(deeplink);
        }
        assertTrue(SdkHost.waitFor(() -> actions.size() == 2, 5_000));
        // STUDY resolves to two places in two buildings: 1006 on floor 102 of building 10 and 2005
        // on floor 202 of building 20.
        assertEquals("map " + STUDY + " [1/10/102/1006, 1/20/202/2005]", actions.get(1));
        // The unknown campaign is looked up on the server exactly once and, not found, adds
        // nothing to actions.
        assertEquals(1, backend.requestCount("/campaigns/campaign/" + UNKNOWN));
    }

    /**
     * Turns each listener callback into a string in offered or actions; it holds no state of its
     * own, so several instances share the test's lists.
     */
    private class Recorder implements LocMarketing.LocMarketingListener {
        @Override
        public void navigateToMap(String campaignId, List<HomeEntity> homeEntities) {
            actions.add("map " + campaignId + " " + homeEntities.stream()
                    .map(e -> e.getPropertyId() + "/" + e.getBuildingId() + "/" + e.getFloorId() + "/" + e.getEntityId())
                    .collect(Collectors.toList()));
        }

        @Override
        public void openWebsite(String campaignId, String websiteUrl) {
            actions.add("web " + campaignId + " " + websiteUrl);
        }

        @Override
        public void showInInAppNotificationBar(Campaign campaign) {
            offered.add(campaign._id);
        }
    }
}
