package com.calvitia;

import static org.junit.Assert.assertTrue;

import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.map.UiParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTemplateApplicationTest {

    @Test
    public void theManifestsApplicationSetsUpTheSdkTheServerUrlsAndTheTagUi() {
        AppTemplateApplication app = (AppTemplateApplication) SdkHost.app();
        // The flag is cleared first, so the last assertion can only pass if onCreate sets it.
        UiParams.enableTagUI.set(false);

        app.onCreate();

        for (String url : new String[]{Params.posDataUrl, Params.analyticsUrl, Params.calibrationUrl,
                Params.fileDataUrl, Params.authUrl, Params.cmsUrl, Params.mapOverlayUrl}) {
            assertTrue(url, url.startsWith("http://127.0.0.1:"));
        }
        assertTrue(UiParams.enableTagUI.get());
    }
}
