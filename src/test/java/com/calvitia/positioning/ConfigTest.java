/*
 * Checks two things in the SDK configuration. The language code starts as "en" and can be changed.
 * The device info takes the Android ID, the network operator name and the display metrics. When
 * there is no Android ID, a generated UUID becomes the user id and is kept across calls.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.calvitia.positioning.core.models.beans.DeviceInfo;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void languageCodeAndDeviceInfo() {
        CoreApi.Config config = SdkHost.coreApi().config();
        // The Android ID and carrier name are seeded before getDeviceInfo runs, so the expected
        // values below are exactly these strings.
        Settings.Secure.putString(SdkHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf((TelephonyManager) SdkHost.app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Maple Mobile");

        // Nothing has set the language yet, so this asserts the default.
        assertEquals("en", config.getLanguageCode());
        config.setLanguageCode("fr");
        assertEquals("fr", config.getLanguageCode());

        DeviceInfo info = config.getDeviceInfo(SdkHost.app());
        DisplayMetrics metrics = SdkHost.app().getResources().getDisplayMetrics();
        // The user id is the Android ID as stored, unchanged.
        assertEquals("a1b2c3d4e5f60718", info.getUserId());
        assertEquals("Maple Mobile", info.getCarrierName());
        // Width, height and density are compared with the app's own display metrics rather than
        // fixed numbers, so the test holds whatever screen Robolectric configures.
        assertEquals(metrics.widthPixels, info.getScreenRes().widthPixel);
        assertEquals(metrics.heightPixels, info.getScreenRes().heightPixel);
        assertEquals(metrics.densityDpi, info.getScreenRes().pixelPerInch);
    }

    @Test
    public void withoutAnAndroidIdAGeneratedUserIdIsKept() {
        CoreApi.Config config = SdkHost.coreApi().config();
        // Clearing the Android ID forces the generated-id path.
        Settings.Secure.putString(SdkHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, null);

        String userId = config.getDeviceInfo(SdkHost.app()).getUserId();

        // UUID.fromString throws on text that is not a UUID, and the round trip must give back the
        // same string, so the id has to be in canonical UUID form.
        assertEquals(userId, UUID.fromString(userId).toString());
        // A second call must return the same id, so the generated value is stored rather than made
        // again on each call.
        assertEquals(userId, config.getDeviceInfo(SdkHost.app()).getUserId());
    }
}
