/*
 * Robolectric tests for the authentication singleton taken from the SDK host app. They cover a
 * login that the test backend turns down, and how the saved allowed property ids narrow the
 * property manager's catalogue. Each test first creates the core API through SdkHost. The
 * catalogue test also initialises behind a licence, so a catalogue is loaded before the allowed
 * ids filter it.
 */
package com.calvitia.positioning.cppObjects.modules.network.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.calvitia.positioning.CoreApi;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationManagerTest {
    private static final String EMAIL = "ada@maplehill.example";

    @Test
    public void aRefusedLoginKeepsTheRequestAndTheEarlierAllowedProperties() {
        SdkHost.coreApi();
        AuthenticationManager authentication = AuthenticationManager.getInstance(SdkHost.app());
        // The id 1 is saved twice on purpose: the final assertion expects the set {1}, so
        // duplicates collapse and the saved ids survive the failed login.
        authentication.saveAllowedProperties(Arrays.asList(1, 1));
        AuthLogin.Request request = new AuthLogin.Request();
        request.email = EMAIL;
        List<AuthLogin.Response> responses = new CopyOnWriteArrayList<>();
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();

        // The callback records both the response and whether it ran on the main looper, so one
        // wait checks delivery and thread together.
        authentication.login(request, response -> {
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            responses.add(response);
        });

        assertTrue(SdkHost.waitFor(() -> !responses.isEmpty(), 10_000));
        // A refused login reaches the callback as a null response, exactly once, on the main
        // thread.
        assertNull(responses.get(0));
        assertEquals(Arrays.asList(true), onMainThread);
        assertEquals(1, SdkHost.backend().requestCount("/auth/Login"));
        // After the refusal the licence id is the empty string and the user is not logged in, yet
        // the username and the request object are kept.
        assertFalse(authentication.isLoggedIn());
        assertEquals("", authentication.getLicenceId());
        assertEquals(EMAIL, authentication.getLoggedInUsername());
        assertEquals(EMAIL, authentication.getAuthLoginRequest().email);
        assertEquals(new HashSet<>(Collections.singletonList(1)), authentication.getAllowedProperties());
    }

    @Test
    public void allowedPropertiesFilterThePropertyCatalogue() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        AuthenticationManager authentication = AuthenticationManager.getInstance(SdkHost.app());

        // With only id 2 allowed the catalogue is empty. With 1 and 2 allowed only 1 remains. So
        // the licensed catalogue holds property 1 and not property 2, and ids that are allowed but
        // absent are ignored.
        authentication.saveAllowedProperties(Collections.singletonList(2));
        assertTrue(coreApi.propertyManager().getInfos().isEmpty());

        authentication.saveAllowedProperties(Arrays.asList(1, 2));
        assertEquals(Collections.singleton(1), coreApi.propertyManager().getInfos().keySet());
        // The filter applies to both the info map and the id set.
        assertEquals(Collections.singleton(1), coreApi.propertyManager().getAllIds());
    }
}
