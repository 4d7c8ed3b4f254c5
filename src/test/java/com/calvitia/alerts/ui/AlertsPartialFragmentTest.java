/*
 * Hosts AlertsPartialFragment in a bare activity with two scheduled alerts, passing false as
 * newInstance's second argument, and checks the rows it builds. There is one row per alert in list
 * order, and the header is hidden. Titles and messages are picked from the per-language maps in
 * each alert's JSON.
 */
package com.calvitia.alerts.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvitia.alerts.R;
import com.calvitia.alerts.datasource.local.ScheduledAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The alerts shown under a route's steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsPartialFragmentTest {

    @Test
    public void listsTheScheduledAlertsInOrder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScheduledAlert closed = new ScheduledAlert("a1", 1,
                "{\"_id\":\"a1\",\"title\":{\"en\":\"Lecture Hall A101 closed\"},\"message\":{\"en\":\"Classes meet in Room A102.\"}}", true);
        ScheduledAlert noMessage = new ScheduledAlert("a2", 1, "{\"_id\":\"a2\",\"title\":{\"fr\":\"Ascenseur en panne\"}}", true);
        // commitNow builds the fragment's view synchronously, so the lookups below find it.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AlertsPartialFragment.newInstance(Arrays.asList(closed, noMessage), false))
                .commitNow();

        View view = activity.findViewById(R.id.alerts_list).getRootView();
        assertEquals(View.GONE, view.findViewById(R.id.alerts_header).getVisibility());
        LinearLayout list = view.findViewById(R.id.alerts_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Lecture Hall A101 closed", text(list.getChildAt(0), R.id.alert_title));
        assertEquals("Classes meet in Room A102.", text(list.getChildAt(0), R.id.alert_message));
        // Without a text in the device language or English, the one there is.
        assertEquals("Ascenseur en panne", text(list.getChildAt(1), R.id.alert_title));
        // An alert with no message keeps its row but hides the message view instead of showing it
        // empty.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.alert_message).getVisibility());
    }

    /**
     * Reads the text of the TextView with this id inside one row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
