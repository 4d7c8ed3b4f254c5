/*
 * Checks CampaignRepository for property 1 when the backend goes away. A first fetch goes to the
 * backend. With the server stopped, the same ids and a campaign's creative still come back. After
 * the stored answer is overwritten with unparsable text, the campaigns cached one by one are still
 * returned, compared after sorting because their order is not asserted.
 */
package com.calvitia.locmarketing.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvitia.backend.BackendServer;
import com.calvitia.locmarketing.datasource.remote.response.Campaign;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Campaigns fetched from the server and, when it cannot be reached, from the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignRepositoryTest {
    private static final List<String> CAMPUS_CAMPAIGNS = Arrays.asList("campaign-cafe-welcome", "campaign-quiet-study");

    @Test
    public void offlineTheLastAnswerThenTheCachedCampaignsAreUsed() {
        // Resets the shared backend so exactly one request for property 1 can be asserted.
        SdkHost.backend().reset();
        CampaignRepository repository = new CampaignRepository(SdkHost.app());
        assertEquals(CAMPUS_CAMPAIGNS, ids(repository.fetchCampaigns(1)));
        assertEquals(1, SdkHost.backend().requestCount("/campaigns/property/1"));

        // From here every fetch and lookup must be served without the server.
        BackendServer.stop();
        try {
            assertEquals(CAMPUS_CAMPAIGNS, ids(repository.fetchCampaigns(1)));
            assertEquals("Coffee on us", repository.getCampaign("campaign-cafe-welcome").getCreative().title);
            assertNull(repository.getCampaign("campaign-unknown"));

            // An unreadable stored answer: the campaigns cached one by one.
            NotifySQLiteHelper.getInstance(SdkHost.app()).saveCampaignsResponse(1, "<html>offline</html>");
            // The stored answer no longer parses, yet both ids still come back; they are sorted
            // first because this path's order is not asserted.
            assertEquals(CAMPUS_CAMPAIGNS, ids(repository.fetchCampaigns(1)).stream().sorted().collect(Collectors.toList()));
        } finally {
            // In finally so it runs whether or not the offline assertions pass.
            SdkHost.backend();
        }
    }

    /**
     * Projects campaigns to their _id values, keeping list order.
     */
    private static List<String> ids(List<Campaign> campaigns) {
        return campaigns.stream().map(c -> c._id).collect(Collectors.toList());
    }
}
