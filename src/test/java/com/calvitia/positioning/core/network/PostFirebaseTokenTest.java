/*
 * Checks that sendToServer posts the token as JSON to the analytics endpoint, with the device's
 * user id and the app's package name. It also checks that the token is still posted after
 * coreApi.onDestroy(); the backend records each body, which the test parses with Gson.
 */
package com.calvitia.positioning.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.DeviceInfoUtils;
import com.calvitia.testing.SdkHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Dispatcher;

@RunWith(RobolectricTestRunner.class)
public class PostFirebaseTokenTest {
    private static final String TOKEN = "/analytics/firebase/PostUserFirebaseToken";

    @Test
    public void theTokenIsPostedWithTheUserAndTheAppAlsoAfterTheSdkEnded() {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);

        new PostFirebaseToken(SdkHost.app()).sendToServer("token-1");

        // The post runs asynchronously, so the recorded count is polled for up to 10 seconds.
        assertTrue(SdkHost.waitFor(() -> SdkHost.backend().receivedCount(TOKEN) == 1, 10_000));
        JsonObject posted = JsonParser.parseString(SdkHost.backend().received(TOKEN).get(0)).getAsJsonObject();
        assertEquals(DeviceInfoUtils.getDeviceInfo(SdkHost.app()).getUserId(), posted.get("UserUID").getAsString());
        assertEquals("token-1", posted.get("FirebaseToken").getAsString());
        assertEquals(SdkHost.app().getPackageName(), posted.get("AppPackageName").getAsString());

        // A token refreshed while the SDK is not running (its last activity closed) is sent too.
        Dispatcher http = WebApiClient.getInstance().getOkHttpClient().dispatcher();
        assertTrue(SdkHost.waitFor(() -> http.runningCallsCount() == 0, 10_000));
        coreApi.onDestroy();
        new PostFirebaseToken(SdkHost.app()).sendToServer("token-2");
        assertTrue(SdkHost.waitFor(() -> SdkHost.backend().receivedCount(TOKEN) == 2, 10_000));
        // Index 1 is the second recorded body, the one sent after onDestroy.
        assertEquals("token-2", JsonParser.parseString(SdkHost.backend().received(TOKEN).get(1))
                .getAsJsonObject().get("FirebaseToken").getAsString());
    }
}
