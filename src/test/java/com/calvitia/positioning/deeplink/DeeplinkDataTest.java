/*
 * Tests how DeeplinkData parses a Uri. Query ids become ints, or -1 when missing or not numeric.
 * The path after the segment that follows "deeplink" becomes the feature path. The destinations
 * parameter is a comma-separated list whose entries use ":" and "!". A Uri with no path makes the
 * constructor throw.
 */
package com.calvitia.positioning.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkDataTest {

    @Test
    public void parsesIdsDestinationsAndFeaturePath() throws Exception {
        DeeplinkData data = new DeeplinkData(Uri.parse(
                "https://campus.example/deeplink/abc/map/route?property=5&building=12&floor=3&entity=40"
                        + "&destinations=7,4:8,12:3!-79.38!43.65,x:y"));

        assertEquals(5, data.getPropertyId());
        assertEquals(12, data.getBuildingId());
        assertEquals(3, data.getFloorId());
        assertEquals(40, data.getEntityId());
        // The segment after /deeplink ("abc") is dropped, and the rest of the path is kept with
        // its leading slash.
        assertEquals("/map/route", data.getFeaturePath());

        // An entry with a bare number, "7", is an entity. It takes the link's property 5 and has
        // no building (-1).
        DeeplinkData.Destination entityOnly = data.getDestinations().get(0);
        assertEquals(DeeplinkData.Destination.TYPE_ENTITY, entityOnly.getType());
        assertEquals(5, entityOnly.propertyId);
        assertEquals(-1, entityOnly.buildingId);
        assertEquals(7, entityOnly.entityId);

        // "4:8" reads as building 4, then entity 8.
        DeeplinkData.Destination inBuilding = data.getDestinations().get(1);
        assertEquals(4, inBuilding.buildingId);
        assertEquals(8, inBuilding.entityId);

        // "12:3!-79.38!43.65" is a tag: building 12, floor 3, then longitude and latitude kept as
        // strings, in that order.
        DeeplinkData.Destination tag = data.getDestinations().get(2);
        assertEquals(DeeplinkData.Destination.TYPE_TAG, tag.getType());
        assertEquals(12, tag.buildingId);
        assertEquals(3, tag.floorId);
        assertEquals("-79.38", tag.lon);
        assertEquals("43.65", tag.lat);

        // The unparseable "x:y" entry stays in the list as null at its position rather than being
        // dropped.
        assertNull(data.getDestinations().get(3));
    }

    @Test
    public void malformedIdsStayUnset() throws Exception {
        DeeplinkData data = new DeeplinkData(Uri.parse("https://campus.example/deeplink/x/map?property=abc"));

        // property=abc is not a number, so it stays -1. Building is absent and is -1 too. With no
        // destinations parameter the list is empty, not null.
        assertEquals(-1, data.getPropertyId());
        assertEquals(-1, data.getBuildingId());
        assertEquals(0, data.getDestinations().size());
    }

    @Test(expected = Exception.class)
    public void missingFeaturePathIsRejected() throws Exception {
        new DeeplinkData(Uri.parse("https://campus.example"));
    }
}
