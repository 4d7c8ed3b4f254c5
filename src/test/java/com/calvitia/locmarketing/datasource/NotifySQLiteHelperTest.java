/*
 * Exercises the NotifySQLiteHelper singleton directly. Campaigns are saved per property id and
 * read back by one property, by a list of properties or by campaign id, and counted over a list. A
 * raw campaigns answer is stored per property beside them. Campaigns are built from JSON with Gson
 * and compared as id sets, since read order is not asserted.
 */
package com.calvitia.locmarketing.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvitia.locmarketing.datasource.remote.response.Campaign;
import com.calvitia.testing.SdkHost;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The campaign cache, per property (ids 901-903, which no other test uses: the cache lives on
 * with the process).
 */
@RunWith(RobolectricTestRunner.class)
public class NotifySQLiteHelperTest {

    @Test
    public void keepsTheCampaignsAndAnswerOfEachProperty() {
        NotifySQLiteHelper db = NotifySQLiteHelper.getInstance(SdkHost.app());
        // Property 901 gets two campaigns and 902 one, so the reads over both should total three.
        db.saveCampaigns(901, Arrays.asList(campaign("c1", "Coffee"), campaign("c2", "Books")));
        db.saveCampaigns(902, Collections.singletonList(campaign("c3", "Bikes")));

        assertEquals(set("c1", "c2"), ids(db.getCampaigns(901)));
        // Reading several properties unions their campaigns; getCount counts over the same list.
        assertEquals(set("c1", "c2", "c3"), ids(db.getCampaigns(Arrays.asList(901, 902))));
        assertEquals(3, db.getCount(Arrays.asList(901, 902)));
        assertEquals(1, db.getCount(Collections.singletonList(902)));
        assertEquals("Bikes", db.getCampaign("c3").creatives.get(0).title);
        // An id saved under no property gives null.
        assertNull(db.getCampaign("c9"));

        // Saving a property's campaigns again replaces them; other properties keep theirs.
        db.saveCampaigns(901, Collections.singletonList(campaign("c2", "Books on sale")));
        assertEquals(set("c2"), ids(db.getCampaigns(901)));
        assertEquals("Books on sale", db.getCampaign("c2").creatives.get(0).title);
        // c1 belonged to 901; replacing 901's list also removes it from lookups by campaign id,
        // not only from the property.
        assertEquals(null, db.getCampaign("c1"));
        assertEquals(set("c3"), ids(db.getCampaigns(902)));

        // The empty string written next does not replace the stored answer: the earlier JSON is
        // still read back, while the non-empty answer after it does replace it.
        db.saveCampaignsResponse(901, "{\"campaigns\":[]}");
        db.saveCampaignsResponse(901, "");
        assertEquals("{\"campaigns\":[]}", db.getCampaignsResponse(901));
        db.saveCampaignsResponse(901, "{\"campaigns\":[{\"_id\":\"c2\"}]}");
        assertEquals("{\"campaigns\":[{\"_id\":\"c2\"}]}", db.getCampaignsResponse(901));
        // A property that never had an answer stored yields null.
        assertNull(db.getCampaignsResponse(903));
    }

    @Test
    public void noPropertiesHaveNoCampaigns() {
        NotifySQLiteHelper db = NotifySQLiteHelper.getInstance(SdkHost.app());
        // Property 903 has a campaign, so the zero results below come from the empty id list, not
        // from an empty table.
        db.saveCampaigns(903, Collections.singletonList(campaign("c4", "Tea")));

        assertEquals(0, db.getCount(Collections.emptyList()));
        assertEquals(Collections.emptyList(), db.getCampaigns(Collections.<Integer>emptyList()));
    }

    private static Campaign campaign(String id, String title) {
        // Builds the JSON by concatenation, so id and title must not contain quotes or
        // backslashes; name repeats the id and there is one creative carrying the title.
        return new Gson().fromJson("{\"_id\":\"" + id + "\",\"name\":\"" + id + "\",\"creatives\":[{\"title\":\"" + title + "\"}]}", Campaign.class);
    }

    private static Set<String> ids(List<Campaign> campaigns) {
        // Collects into a set, so duplicate ids collapse and order is ignored.
        return campaigns.stream().map(c -> c._id).collect(Collectors.toSet());
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }
}
