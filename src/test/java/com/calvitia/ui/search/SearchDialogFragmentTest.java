/*
 * Drives the search dialog for property 1 from end to end. A typed query waits out the debounce,
 * then local results appear, and a tapped result is stored as a recent search. A query with no
 * local match offers the online keyword search. The main looper's clock is moved by hand for the
 * debounce, results that arrive asynchronously are polled for, and rows are read only after a
 * forced layout.
 */
package com.calvitia.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.testing.SdkHost;
import com.calvitia.ui.R;
import com.calvitia.ui.UiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SearchDialogFragmentTest {

    @Test
    public void searchesProperty1LocallyThenOnlineAndKeepsRecents() throws Exception {
        UiHost.HostActivity activity = UiHost.withProperty1();
        SearchDialogFragment dialog = open(activity);
        // With the dialog as owner, the provider hands back the model already held in that
        // fragment's store, if any, so its LiveData shows what the dialog searched.
        SearchViewModel search = new ViewModelProvider(dialog).get(SearchViewModel.class);

        // Typing is debounced: nothing is searched before 500 ms have passed.
        dialog.binding.searchView.setQuery("lib", false);
        // 400 ms of looper time is short of the 500 ms debounce, so no search has run and the
        // results are still unset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(search.getSearchResultsLiveData().getValue());
        // The extra 100 ms reaches 500 ms; the search itself then finishes asynchronously, hence
        // the polling wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(SdkHost.waitFor(() -> titles(dialog).contains("Arts Library"), 10_000));
        // Categories match by name too.
        assertTrue(titles(dialog).toString(), titles(dialog).contains("Libraries"));

        // A tapped place is kept as a recent search and shown as such when the search opens again.
        rowTitled(dialog, "Arts Library").performClick();
        // Runs the tasks the click posted, so the choice is stored before the repository reads it
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> recent = new RecentSearchResultsRepository(SdkHost.app()).getRecentSearchItems(1)
                .stream().map(item -> item.text).collect(Collectors.toList());
        assertEquals(List.of("Arts Library"), recent);

        // With nothing found on the device (here a French name), the user may search online: the
        // backend's CMS search answers.
        SearchDialogFragment online = open(activity);
        SearchViewModel onlineSearch = new ViewModelProvider(online).get(SearchViewModel.class);
        // Waits until the reopened dialog has loaded its recents, proving the stored entry is read
        // back.
        assertTrue(SdkHost.waitFor(() -> onlineSearch.getRecentSearchItemsLiveData().getValue() != null
                && onlineSearch.getRecentSearchItemsLiveData().getValue().stream()
                .anyMatch(item -> "Arts Library".equals(item.text)), 5_000));
        online.binding.searchView.setQuery("laboratoire", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(SdkHost.waitFor(() -> online.binding.searchNoResults.getVisibility() == View.VISIBLE, 10_000));
        online.binding.searchNoResults.performClick();
        assertTrue(SdkHost.waitFor(() -> titles(online).contains("Chemistry Lab S101"), 10_000));
        // requests() lists entries as "METHOD /path?query", so a substring match finds the call
        // whatever its query.
        assertTrue(SdkHost.backend().requests().stream().anyMatch(r -> r.contains("/search/keywords")));
    }

    private static SearchDialogFragment open(UiHost.HostActivity activity) {
        SearchDialogFragment dialog = SearchDialogFragment.newInstance(1, false, -1);
        dialog.show(activity.getSupportFragmentManager(), SearchDialogFragment.TAG);
        // Idling the main looper lets the show transaction commit and the view be created; the
        // binding check fails early otherwise.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog.binding);
        return dialog;
    }

    /** The titles the result list shows, laid out as on a phone screen. */
    private static List<String> titles(SearchDialogFragment dialog) {
        RecyclerView list = dialog.binding.layoutSearchFragment.rvSearchResults;
        // A list that is not visible yields no titles, so the waits keep polling.
        if (list.getVisibility() != View.VISIBLE) {
            return List.of();
        }
        // The list has no window to lay it out, so it is measured and laid out by hand at 1080
        // wide and 20,000 tall, and the rows that fit that height are bound as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20_000);
        return rows(list).stream().map(row -> ((TextView) row.findViewById(R.id.tvTitle)))
                .filter(t -> t != null).map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    private static View rowTitled(SearchDialogFragment dialog, String title) {
        // Called only for its layout step, so the children read below are bound rows.
        titles(dialog);
        for (View row : rows(dialog.binding.layoutSearchFragment.rvSearchResults)) {
            TextView text = row.findViewById(R.id.tvTitle);
            if (text != null && title.contentEquals(text.getText())) {
                return row;
            }
        }
        throw new AssertionError("No row " + title);
    }

    private static List<View> rows(RecyclerView list) {
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
