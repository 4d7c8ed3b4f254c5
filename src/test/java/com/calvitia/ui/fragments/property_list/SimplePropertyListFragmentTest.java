/*
 * Runs the property list fragment end to end under Robolectric. The test waits for the core to
 * know the backend's properties, adds the fragment to a host activity, then filters by search
 * text, downloads, selects and deletes the listed property. Every check goes through waitFor,
 * which moves the main looper on in 100 ms steps between polls. Rows are read through rowNames,
 * row and rowSize, and each of these first forces a fixed-size layout pass so the list's children
 * match its adapter. The same action button is clicked twice: first it starts the download, then,
 * on the downloaded row, it opens the delete confirmation.
 */
package com.calvitia.ui.fragments.property_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import android.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.CoreApi;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.R;
import com.calvitia.ui.UiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SimplePropertyListFragmentTest {

    @Test
    public void listsSearchesDownloadsSelectsAndDeletesTheBackendsProperties() throws Exception {
        UiHost.HostActivity activity = UiHost.activity();
        UiHost.startBehindLicence(activity);
        CoreApi coreApi = activity.mapUiApi.getMapApi().getCoreApi();
        // The fragment is only built once the core's property manager holds at least one property
        // info, so its first load has something to list.
        assertTrue(waitFor(() -> !coreApi.propertyManager().getInfos().isEmpty(), 10_000));
        SimplePropertyListFragment fragment = new SimplePropertyListFragment();
        boolean[] selected = {false};
        fragment.setMapDataSelectionListener(() -> selected[0] = true);
        // commitNow attaches the fragment at once, inside the activity's entitySelectionView
        // container, so requireView works on the next line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(activity.entitySelectionView.getId(), fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_property_data_list);
        // Rows are read as the screen shows them once settled, without change animations.
        list.setItemAnimator(null);
        SearchView search = fragment.requireView().findViewById(R.id.sv_property_list_title);

        // The unfiltered list must show the property before the search checks, or an empty result
        // later would prove nothing.
        assertTrue(waitFor(() -> rowNames(list).contains("Maple Hill Campus"), 5_000));
        // Names containing the query are listed; others are not.
        search.setQuery("hill", false);
        assertTrue(waitFor(() -> rowNames(list).equals(List.of("Maple Hill Campus")), 5_000));
        search.setQuery("harbour", false);
        // A query that matches no name must leave no rows at all, not just hide the property.
        assertTrue(waitFor(() -> rowNames(list).isEmpty(), 5_000));
        search.setQuery("", false);
        // Clearing the query brings the full list back.
        assertTrue(waitFor(() -> rowNames(list).contains("Maple Hill Campus"), 5_000));
        // The two size labels come from the app's string resources, so the checks follow whatever
        // text the resources hold.
        String available = SdkHost.app().getString(R.string.property_data_before_size_available);
        String complete = SdkHost.app().getString(R.string.property_data_before_size_complete);
        // Before any download the top row shows the "available" label.
        assertEquals(available, rowSize(list));

        // Download: the property files come from the backend and the row shows it downloaded.
        row(list).findViewById(R.id.iv_data_action).performClick();
        // (The list also marks the row itself once the download reports completion.)
        assertTrue(waitFor(() -> complete.equals(rowSize(list)) && row(list).getTag() != null, 15_000));
        // The download made exactly one request to the property-files path of the test backend.
        assertEquals(1, SdkHost.backend().receivedCount("/positioning/MapData/PropertyFiles"));

        // Select: the property becomes the map's selected property.
        row(list).findViewById(R.id.ll_item_property_data).performClick();
        // Clicking the row's body, not its action button, makes property 1 the map's selected
        // property.
        assertTrue(waitFor(() -> activity.mapUiApi.getMapApi().mapView().data().getSelectedPropertyId() == 1,
                10_000));

        // Delete, after the user confirms.
        row(list).findViewById(R.id.iv_data_action).performClick();
        // The delete click shows a dialog; ShadowDialog returns the most recently shown one, which
        // is this confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.tv_popup_text)).getText().toString().contains("Maple Hill Campus"));
        ((Button) confirm.findViewById(R.id.btn_popup_positive)).performClick();
        // Runs the main looper's work due within the next 600 ms, so delayed work after the
        // confirm click has run before the polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(waitFor(() -> available.equals(rowSize(list)), 5_000));
    }

    /**
     * As SdkHost.waitFor, with the main thread's clock moving along, since the list redraws its
     * rows after delays.
     */
    private static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        return SdkHost.waitFor(() -> {
            // Each poll first runs main-thread tasks due within the next 100 ms, then tests the
            // condition once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    private static void layOut(RecyclerView list) {
        // EXACTLY specs at 1080 by 4000 px give the list a real size; the list only creates child
        // views for rows that fit inside it, so only those rows count as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static List<String> rowNames(RecyclerView list) {
        // Laying out first makes getChildCount reflect the adapter's latest data rather than the
        // last drawn frame.
        layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_data_name)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list) {
        layOut(list);
        // The first child is the top laid-out row; it is null when the list has no rows.
        return list.getChildAt(0);
    }

    private static String rowSize(RecyclerView list) {
        return ((TextView) row(list).findViewById(R.id.tv_data_size)).getText().toString();
    }
}
