package com.calvitia.positioning.cppObjects.modules.network.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationManagerTest {

    @Test
    public void aRefusedLoginLeavesTheUserLoggedOutAndKeepsTheAllowedProperties() {
        SdkHost.initializeUntilLicence(SdkHost.coreApi());
        AuthenticationManager authentication = AuthenticationManager.getInstance(SdkHost.app());
        authentication.saveAllowedProperties(List.of(1));
        AuthLogin.Request request = new AuthLogin.Request();
        request.email = "student@maplehill.example";

        AtomicReference<AuthLogin.Response> answer = new AtomicReference<>(new AuthLogin.Response());
        boolean[] answered = {false};
        authentication.login(request, response -> {
            answer.set(response);
            answered[0] = true;
        });

        assertTrue(SdkHost.waitFor(() -> answered[0], 10_000));
        assertEquals(1, SdkHost.backend().requestCount("/auth/Login"));
        assertNull(answer.get());
        assertFalse(authentication.isLoggedIn());
        assertEquals("", authentication.getLicenceId());
        assertEquals(Set.of(1), authentication.getAllowedProperties());
        assertEquals("student@maplehill.example", authentication.getAuthLoginRequest().email);
    }
}
