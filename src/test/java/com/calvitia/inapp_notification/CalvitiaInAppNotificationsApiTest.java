/*
 * Drives the in-app notification bar in a FragmentContainerView that fills a bare activity,
 * recording the ids the bar reports as clicked and viewed. The test shows a campaign and a
 * scheduled alert, then replaces the alert from a background thread with a copy that dismisses
 * itself. It lets the auto-dismiss delay pass on the main looper, and finally removes
 * notifications through the close button and by id. Main-looper tasks run only when idle() is
 * called, so each assertion sees just the posts made before it.
 */
package com.calvitia.inapp_notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;

import com.calvitia.alerts.ScheduledAlertNotification;
import com.calvitia.alerts.datasource.local.ScheduledAlert;
import com.calvitia.locmarketing.CampaignNotification;
import com.calvitia.locmarketing.datasource.remote.response.Campaign;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The in-app notification bar in an activity's container, with a campaign and a scheduled alert.
 */
@RunWith(RobolectricTestRunner.class)
public class CalvitiaInAppNotificationsApiTest {
    /**
     * Title and message are maps keyed by language; the bar shows the English entries.
     */
    private static final String ALERT_JSON = "{\"_id\":\"alert-lecture-hall\",\"title\":{\"en\":\"Lecture Hall A101 closed\"},"
            + "\"message\":{\"en\":\"Classes meet in Room A102.\"}}";

    private final List<String> clicked = new ArrayList<>();
    private final List<String> viewed = new ArrayList<>();
    /**
     * Set in the test and read by the row helpers below.
     */
    private FragmentContainerView container;

    @Test
    public void showsReplacesAndRemovesNotifications() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new FragmentContainerView(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // The listener keeps only ids, so the assertions compare strings, not notification
        // objects.
        CalvitiaInAppNotificationsApi bar = new CalvitiaInAppNotificationsApi(activity.getSupportFragmentManager(), container,
                new CalvitiaInAppNotificationsApi.Listener() {
                    @Override
                    public void onInAppNotificationClick(InAppNotification notification) {
                        clicked.add(notification.getId());
                    }

                    @Override
                    public void onViewed(InAppNotification notification) {
                        viewed.add(notification.getId());
                    }
                });
        CampaignNotification campaign = new CampaignNotification(new Gson().fromJson("{\"_id\":\"campaign-cafe\",\"name\":\"Café\","
                + "\"creatives\":[{\"title\":\"Coffee on us\",\"body\":\"Free coffee with any pastry.\"}]}", Campaign.class));
        ScheduledAlert alert = new ScheduledAlert("alert-lecture-hall", 1, ALERT_JSON, true);

        bar.showInInAppNotificationBar(campaign, false);
        // The alert is posted second, with true as the second argument, and ends up first in the
        // bar, above the campaign.
        bar.showInInAppNotificationBar(new ScheduledAlertNotification(alert, false), true);
        idle();
        assertEquals(Arrays.asList("Lecture Hall A101 closed", "Coffee on us"), titles());
        // Only the alert row shows its icon; the campaign row's icon is gone.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.inapp_notification_icon).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.inapp_notification_icon).getVisibility());
        // Each shown notification is reported viewed once: two notifications give two ids.
        assertEquals(2, viewed.size());
        assertEquals(new HashSet<>(Arrays.asList("campaign-cafe", "alert-lecture-hall")), new HashSet<>(viewed));

        // Clicking a row reports that row's notification, here the campaign in the second slot.
        row(1).performClick();
        assertEquals(Collections.singletonList("campaign-cafe"), clicked);

        // The same alert again, now going away by itself: it replaces the first, not beside it.
        Thread worker = new Thread(() -> bar.showInInAppNotificationBar(new ScheduledAlertNotification(alert, true), true));
        // The post is made on a worker thread and joined; idle() then runs whatever it queued on
        // the main looper.
        worker.start();
        worker.join();
        idle();
        // The copy has the same id, so there are still two rows and the alert stays in first
        // place.
        assertEquals(Arrays.asList("Lecture Hall A101 closed", "Coffee on us"), titles());
        // Moving the main looper's clock forward by AUTO_DISMISS_MILLIS lets the copy's dismissal
        // run, leaving only the campaign.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CalvitiaInAppNotificationsApi.AUTO_DISMISS_MILLIS));
        assertEquals(Collections.singletonList("Coffee on us"), titles());

        // Dismissed by the user, shown again and removed by id.
        row(0).findViewById(R.id.inapp_notification_close).performClick();
        // The close button took the row away at once, with no idle() needed.
        assertEquals(Collections.emptyList(), titles());
        bar.showInInAppNotificationBar(campaign, false);
        idle();
        assertEquals(Collections.singletonList("Coffee on us"), titles());
        // Removing by id takes the campaign away at once, and an id that is not shown changes
        // nothing.
        bar.removeFromInAppNotificationBar("campaign-cafe");
        bar.removeFromInAppNotificationBar("not-shown");
        assertEquals(Collections.emptyList(), titles());
    }

    /**
     * Runs every task already due on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup list() {
        return container.findViewById(R.id.inapp_notification_list);
    }

    private View row(int index) {
        return list().getChildAt(index);
    }

    /**
     * Collects each row's title in display order, so the bar's content can be compared as a list.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.inapp_notification_title)).getText().toString());
        }
        return titles;
    }
}
