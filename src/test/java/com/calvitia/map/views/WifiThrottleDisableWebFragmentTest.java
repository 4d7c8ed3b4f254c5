package com.calvitia.map.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitia.backend.BackendServer;
import com.calvitia.map.R;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

/**
 * The Wi-Fi throttling help page: the device maker's own page when the site has one, else the
 * default page.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiThrottleDisableWebFragmentTest {
    private static final String HELP = BackendServer.BASE_URL + "/wifi-throttle-setting/make/";

    /** The page the help dialog shows on a device of this maker. */
    private static String pageShownOn(String maker) {
        ShadowBuild.setManufacturer(maker);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WifiThrottleDisableWebFragment dialog = WifiThrottleDisableWebFragment.newInstance();
        dialog.show(activity.getSupportFragmentManager(), WifiThrottleDisableWebFragment.TAG);
        SdkHost.waitFor(() -> dialog.getView() != null, 5_000);
        WebView webView = dialog.getView().findViewById(R.id.web_view);
        assertTrue(SdkHost.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null, 5_000));
        assertEquals(View.VISIBLE, webView.getVisibility());
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void theMakersPageIsShownWhenThereIsOneElseTheDefault() {
        SdkHost.backend().reset();

        assertEquals(HELP + "samsung/", pageShownOn("Samsung"));
        assertEquals(HELP + "default/", pageShownOn("Nokia"));

        // Each maker's page was asked for (HEAD) before one was shown.
        assertEquals(Arrays.asList("HEAD /wifi-throttle-setting/make/samsung", "HEAD /wifi-throttle-setting/make/nokia"),
                SdkHost.backend().requests());
    }
}
