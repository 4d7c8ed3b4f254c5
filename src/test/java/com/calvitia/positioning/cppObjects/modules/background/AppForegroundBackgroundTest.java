/*
 * Checks that the listener set on CalvitiaCoreApi hears the app come to the foreground when a
 * Robolectric activity is set up. It then hears the app go to the background after that activity
 * pauses and stops, exactly once each and in that order.
 */
package com.calvitia.positioning.cppObjects.modules.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.interfaces.AppForegroundBackgroundListener;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppForegroundBackgroundTest {

    @Test
    public void theAppGoingToTheForegroundAndBackgroundReachesTheListener() {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);
        List<String> events = new CopyOnWriteArrayList<>();
        ((CalvitiaCoreApi) coreApi).setAppForegroundBackgroundListener(new AppForegroundBackgroundListener() {
            @Override
            public void onAppForeground() {
                events.add("foreground");
            }

            @Override
            public void onAppBackground() {
                events.add("background");
            }
        });

        // setup() runs the activity through create, start and resume, which brings the app to the
        // foreground.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(SdkHost.waitFor(() -> events.contains("foreground"), 5_000));
        // Pausing and stopping the only activity leaves none started.
        activity.pause().stop();
        // The process counts as stopped once no activity has come back for a moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // idleFor above moves the main looper's clock on by one second and runs the tasks that
        // were due, after which the background event can arrive.
        assertTrue(SdkHost.waitFor(() -> events.contains("background"), 5_000));
        // The exact list also proves no event was repeated.
        assertEquals(List.of("foreground", "background"), events);
    }
}
