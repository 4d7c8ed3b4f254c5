/*
 * Covers SDK start-up on both sides of the licence check. Without a licence, initialization
 * reaches CHECK_LICENCE and stops there: no success, no failure, the status is
 * ERR_INSUFFICIENT_INFO, and the service already shows its foreground notification. Behind a
 * granted licence, initialization succeeds once. The engine then requests the property list from
 * the backend, and that list ends up as stored rows and as property infos in the property manager.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.calvitia.corepositioning.cppObjects.swig.LicenceStatus;
import com.calvitia.corepositioning.cppObjects.swig.StringVector;
import com.calvitia.positioning.core.database.CalvitiaDatabase;
import com.calvitia.testing.SdkHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CoreInitializationTest {

    @Test
    public void initializeStopsAtTheLicenceCheckWithoutALicence() {
        CoreApi coreApi = SdkHost.coreApi();

        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);

        // SdkHost.waitFor polls the condition with a 10 s limit, and assertTrue fails the test
        // unless waitFor reports that the CHECK_LICENCE message arrived.
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        assertTrue(init.texts.contains(SdkHost.app().getString(R.string.licence_verification_in_progress)));
        // No success and no failure together mean initialization is paused at the licence check,
        // not finished and not aborted.
        assertEquals(0, init.successes);
        assertTrue(init.failures.isEmpty());
        assertEquals(LicenceStatus.ERR_INSUFFICIENT_INFO, coreApi.licenceManager().getLicenceStatus());
        // The service's last foreground notification must exist with the expected title, so the
        // service went into the foreground before the licence check.
        Notification notification = shadowOf(SdkHost.service()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(SdkHost.app().getString(R.string.foreground_service_notification_title),
                notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void behindTheLicenceTheEngineLoadsThePropertyList() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();

        SdkHost.InitRecorder init = SdkHost.initializeBehindLicence(coreApi);

        assertEquals(1, init.successes);
        assertTrue(coreApi.isInitialized());
        assertEquals(LicenceStatus.VERIFIED, coreApi.licenceManager().getLicenceStatus());
        // Property infos arrive asynchronously after initialization succeeds, so the test polls
        // for them instead of reading them at once.
        assertTrue(SdkHost.waitFor(() -> !coreApi.propertyManager().getInfos().isEmpty(), 10_000));
        assertNotNull(coreApi.propertyManager().getInfo(1));

        // The engine asked the SDK for the list, which the SDK posted and stored as the rows the
        // engine reads its property infos from.
        List<String> asked = SdkHost.backend().received("/positioning/MapData/PropertyList");
        // Exactly one request reached the PropertyList endpoint, so the engine does not repeat the
        // request during start-up.
        assertEquals(1, asked.size());
        JsonObject request = JsonParser.parseString(asked.get(0)).getAsJsonObject();
        // The request body names the licence and the host app's package.
        assertEquals("test-licence", request.get("licenceId").getAsString());
        assertEquals(SdkHost.app().getPackageName(), request.get("appPackageName").getAsString());
        StringVector rows = new StringVector();
        // A fresh database object, built with a null argument, still reads the one stored row.
        new CalvitiaDatabase(null).populatePropertyInfoJsonList(rows);
        assertEquals(1, rows.size());
        // Property 1 must hold exactly buildings 10 and 20, as parsed from that row.
        assertEquals(Set.of(10, 20), coreApi.propertyManager().getInfo(1).getBuildingInfos().keySet());
    }
}
