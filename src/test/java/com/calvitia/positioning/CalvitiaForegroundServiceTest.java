/*
 * Tests of the foreground service's notification, its Stop action, restart handling and custom
 * notification details. `exitStatusOf` installs a security manager that turns `System.exit` on the
 * test's own thread into an `ExitTrapped` exception carrying the status. This lets a test check
 * both the exit code and the state left behind. A Stop intent and a null intent each end with
 * status 0, after removing the notification and leaving the foreground state. An ordinary start
 * returns without exiting.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

/**
 * The foreground service's notification and its Stop action. The action ends the process with
 * System.exit(0); a security manager turns that call into an exception on the test's thread, so
 * what the service does before it can be checked and the JVM goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class CalvitiaForegroundServiceTest {
    /**
     * The id under which the service posts its notification, as looked up through the Robolectric
     * shadow.
     */
    private static final int NOTIFICATION_ID = 148165;

    @Test
    public void stopActionRemovesNotificationAndWorkerThenEndsTheProcess() throws Exception {
        WorkManager workManager = SdkHost.workManager();
        // Enqueues the demo worker so the Stop action's cancellation of it can be observed.
        CalvitiaCoreWorker.setup(SdkHost.appNamed("com.calvitia.demo"));
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        CalvitiaForegroundService service = SdkHost.service();
        NotificationManager notifications = (NotificationManager) SdkHost.app().getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = shadowOf(notifications).getNotification(NOTIFICATION_ID);
        assertNotNull(notification);
        // The app gives no icon of its own: the platform's stands in, as the notification needs one.
        assertEquals(android.R.drawable.ic_menu_mylocation, notification.getSmallIcon().getResId());
        // The channel uses low importance and takes its name from a string resource.
        NotificationChannel channel = notifications.getNotificationChannel(notification.getChannelId());
        assertEquals("com.calvitia.positioning", channel.getId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertEquals(SdkHost.app().getString(R.string.channel_name_forground_service), channel.getName().toString());
        assertEquals(SdkHost.app().getString(R.string.foreground_service_notification_content),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The first action is Stop; its intent targets this service with the action "stopService".
        Notification.Action stop = notification.actions[0];
        assertEquals(SdkHost.app().getString(R.string.stop), stop.title.toString());
        assertTrue(shadowOf(stop.actionIntent).isServiceIntent());
        Intent stopIntent = shadowOf(stop.actionIntent).getSavedIntent();
        assertEquals("stopService", stopIntent.getAction());
        assertEquals(CalvitiaForegroundService.class.getName(), stopIntent.getComponent().getClassName());

        // Calling `onStartCommand` directly on this thread lets the trap catch the exit request as
        // status 0.
        assertEquals(Integer.valueOf(0), exitStatusOf(() -> service.onStartCommand(stopIntent, 0, 1)));

        // Before asking to exit, the service cleared the notification, left the foreground state,
        // and cancelled the demo worker.
        assertNull(shadowOf(notifications).getNotification(NOTIFICATION_ID));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(WorkInfo.State.CANCELLED,
                workManager.getWorkInfosForUniqueWork(CalvitiaCoreWorker.TAG).get().get(0).getState());
    }

    @Test
    public void aStickyRestartEndsTheProcessAndOtherStartsDoNot() {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        CalvitiaForegroundService service = SdkHost.service();

        // An ordinary explicit start returns without exiting, so `exitStatusOf` gives null and the
        // service stays in the foreground.
        assertNull(exitStatusOf(() -> service.onStartCommand(new Intent(SdkHost.app(), CalvitiaForegroundService.class), 0, 1)));
        assertFalse(shadowOf(service).isForegroundStopped());

        // A null intent, which Android passes when it restarts a sticky service, ends the process
        // with status 0.
        assertEquals(Integer.valueOf(0), exitStatusOf(() -> service.onStartCommand(null, 0, 2)));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void foregroundServiceDetailsReplaceTitleTextIconAndTapTarget() {
        // Icon, title and text. The test below shows the two string ids become the notification's
        // title and text.
        CalvitiaForegroundServiceDetails details = new CalvitiaForegroundServiceDetails(
                android.R.drawable.ic_dialog_map, R.string.gps_settings, R.string.gps_not_enabled);
        // The activity the notification's content intent opens when tapped.
        details.setActivityClass(AppCompatActivity.class);
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.InitRecorder init = new SdkHost.InitRecorder();
        // Calls `initialize` with its own builder instead of `SdkHost.initialize`, so that these
        // details reach the service.
        coreApi.initialize(new CalvitiaCoreDetail.Builder(SdkHost.app()).setForegroundServiceDetails(details).build(), init);
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));

        // Read from the service's last foreground notification, which these details produced.
        Notification notification = shadowOf(SdkHost.service()).getLastForegroundNotification();
        assertEquals(SdkHost.app().getString(R.string.gps_settings), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(SdkHost.app().getString(R.string.gps_not_enabled), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(android.R.drawable.ic_dialog_map, notification.getSmallIcon().getResId());
        assertEquals(AppCompatActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Runs the call with System.exit trapped on this thread: the status it asked to exit with, or
     * null when it returned without asking.
     */
    @SuppressWarnings("removal")
    private static Integer exitStatusOf(Runnable call) {
        // Captured here so the check can tell the caller's thread apart from others.
        Thread caller = Thread.currentThread();
        SecurityManager previous = System.getSecurityManager();
        // Both `checkPermission` overrides allow everything, so only exit is intercepted. The
        // `setSecurityManager` call in `finally` also passes through them.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Exit requests from any other thread pass through without being trapped.
                if (Thread.currentThread() == caller) {
                    throw new ExitTrapped(status);
                }
            }
        });
        try {
            call.run();
            // The call returned normally, so no exit was requested.
            return null;
        } catch (ExitTrapped exit) {
            return exit.status;
        } finally {
            // Runs on every path, so the trap never outlives this call.
            System.setSecurityManager(previous);
        }
    }

    /**
     * Extends `SecurityException`, so it leaves `System.exit` as a refused check would, while
     * carrying the requested status.
     */
    private static final class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }
}
