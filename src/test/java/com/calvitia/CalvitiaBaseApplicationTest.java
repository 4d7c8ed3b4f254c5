/*
 * Checks how the Application ties the CoreApi's life to the activities that are running. In the
 * first test, the CoreApi survives while any activity is alive, and it is shut down and replaced
 * once the last one is destroyed. In the second test, destroying one of two live instances of the
 * same activity class keeps the CoreApi. The two empty Activity subclasses stand for distinct
 * screens of the app.
 */
package com.calvitia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvitia.positioning.CoreApi;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalvitiaBaseApplicationTest {
    public static class MapScreen extends Activity {
    }

    public static class SearchScreen extends Activity {
    }

    @Test
    public void theCoreApiLivesAsLongAsTheAppsActivities() throws Exception {
        CalvitiaBaseApplication app = (CalvitiaBaseApplication) SdkHost.app();
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);
        assertSame(coreApi, app.getCoreApi(app));
        // Once the Application holds a CoreApi, it refuses another through setCoreApi, and the
        // test expects the exception.
        assertThrows(Exception.class, () -> app.setCoreApi(coreApi));

        ActivityController<MapScreen> first = Robolectric.buildActivity(MapScreen.class).setup();
        ActivityController<SearchScreen> second = Robolectric.buildActivity(SearchScreen.class).setup();
        first.pause().stop().destroy();
        assertSame(coreApi, app.getCoreApi(app));

        second.pause().stop().destroy();
        // Gives the shutdown that follows the last destroy time to run. The condition never holds,
        // so this is a plain 200 ms wait.
        SdkHost.waitFor(() -> false, 200);

        assertFalse(coreApi.isInitialized());
        assertNotSame(coreApi, app.getCoreApi(app));
    }

    @Test
    public void destroyingOneOfTwoScreensOfTheSameClassKeepsTheCoreApi() throws Exception {
        CalvitiaBaseApplication app = (CalvitiaBaseApplication) SdkHost.app();
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);

        ActivityController<MapScreen> first = Robolectric.buildActivity(MapScreen.class).setup();
        // A second live MapScreen, so destroying the first does not leave the app without
        // activities.
        Robolectric.buildActivity(MapScreen.class).setup();
        first.pause().stop().destroy();

        assertTrue(coreApi.isInitialized());
        assertSame(coreApi, app.getCoreApi(app));
    }
}
