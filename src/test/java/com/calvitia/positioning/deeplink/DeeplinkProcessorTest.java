/*
 * Checks that CoreApi.processDeeplink returns true and hands the parsed DeeplinkData to the
 * callback only for a link with a deeplink segment followed by a feature path. For the other links
 * tried here, and for null, it returns false and does not call back.
 */
package com.calvitia.positioning.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.calvitia.positioning.CoreApi;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkProcessorTest {

    @Test
    public void onlyTheSdksDeeplinksReachTheCallback() {
        CoreApi coreApi = SdkHost.coreApi();
        List<DeeplinkData> delivered = new CopyOnWriteArrayList<>();
        String link = "https://campus.example/deeplink/maple/map/entity?property=1&building=10&entity=1002";

        assertTrue(coreApi.processDeeplink(Uri.parse(link), delivered::add));
        assertEquals(1, delivered.size());
        // getUrl gives back the whole link string, and the entity id comes from the query.
        assertEquals(link, delivered.get(0).getUrl());
        assertEquals(1002, delivered.get(0).getEntityId());

        // This link has no deeplink segment. The next one has the segment with nothing after it.
        // Both are refused, as is null.
        assertFalse(coreApi.processDeeplink(Uri.parse("https://campus.example/map/entity?property=1"), delivered::add));
        assertFalse(coreApi.processDeeplink(Uri.parse("https://campus.example/deeplink"), delivered::add));
        assertFalse(coreApi.processDeeplink(null, delivered::add));
        // The size is still 1, so none of the refused links reached the callback.
        assertEquals(1, delivered.size());
    }
}
