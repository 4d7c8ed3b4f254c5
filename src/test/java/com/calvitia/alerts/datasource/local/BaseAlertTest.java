package com.calvitia.alerts.datasource.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The equality the change diffs of ongoing alerts rest on (sets of alerts before and after).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAlertTest {

    @Test
    public void alertsAreTheSameWhenIdAndServerJsonAreTheSame() {
        String json = "{\"_id\":\"a1\",\"title\":{\"en\":\"Closed\"}}";
        ScheduledAlert cached = new ScheduledAlert("a1", 1, json, true);
        ScheduledAlert again = new ScheduledAlert("a1", 1, json, false);
        ScheduledAlert changedByServer = new ScheduledAlert("a1", 1, "{\"_id\":\"a1\",\"title\":{\"en\":\"Open\"}}", true);

        assertEquals(cached, again);
        assertEquals(cached.hashCode(), again.hashCode());
        assertNotEquals(cached, changedByServer);
        assertNotEquals(cached, new EmergencyAlert("a1", 1, json));

        // Diff as the app does it: the changed alert is removed and added, the same one neither.
        Set<ScheduledAlert> removed = new HashSet<>(Arrays.asList(cached, new ScheduledAlert("a2", 1, "{}", false)));
        removed.removeAll(new HashSet<>(Arrays.asList(changedByServer, new ScheduledAlert("a2", 1, "{}", true))));
        assertEquals(Collections.singleton(cached), removed);
    }
}
