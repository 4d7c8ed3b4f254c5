/*
 * Hosts FeedFragment in an activity that implements both the fragment's listener and
 * LocationMarketingApiProvider. It passes property 1 through the arguments, then checks the two
 * feed rows that appear and the events that taps on an action and a share button produce. Host
 * lazily creates one LocMarketing and hands it to every caller; its CoreApi comes through a static
 * field because Robolectric builds the activity itself. Host.events keeps callbacks in arrival
 * order, so the final list also shows that the view-created and viewed events come before the
 * taps.
 */
package com.calvitia.locmarketing.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.locmarketing.LocMarketing;
import com.calvitia.locmarketing.LocationMarketingApiProvider;
import com.calvitia.locmarketing.R;
import com.calvitia.locmarketing.model.Feed;
import com.calvitia.positioning.CoreApi;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The news feed of the Maple Hill campus (property 1) in a host activity, as the app shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    public static class Host extends FragmentActivity implements FeedFragment.FeedFragmentListener, LocationMarketingApiProvider {
        /**
         * Static because Robolectric builds the activity with no arguments; it must be set before
         * buildActivity.
         */
        static CoreApi coreApi;
        final List<String> events = new ArrayList<>();
        /**
         * Created on first request and reused for every later callback.
         */
        private LocMarketing locMarketing;

        @Override
        public void getLocationMarketingSdk(Consumer<LocMarketing> callback) {
            if (locMarketing == null) {
                // Passed no listener: this host reads feeds, not campaign offers.
                locMarketing = new LocMarketing(this, coreApi, null);
            }
            callback.accept(locMarketing);
        }

        @Override
        public void onFeedFragmentViewCreated(int filterPropertyId) {
            // Records the property id the fragment filtered on, 1 here.
            events.add("created " + filterPropertyId);
        }

        @Override
        public void onFeedSelected(Feed feed) {
            // Records the campaign, the positive button's action and the number of its home
            // entities; the quiet-study feed gives NAVIGATE with 2.
            events.add("selected " + feed.getCampaignId() + " " + feed.getPositiveButtonData().getAction()
                    + " " + feed.getPositiveButtonData().getHomeEntity().size());
        }

        @Override
        public void onFeedShareClicked(Feed feed) {
            // Share and viewed events record only the campaign id.
            events.add("share " + feed.getCampaignId());
        }

        @Override
        public void onFeedViewed(Feed feed) {
            events.add("viewed " + feed.getCampaignId());
        }
    }

    @Test
    public void listsThePropertysFeedsAndReportsTaps() {
        Host.coreApi = SdkHost.coreApi();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        // Property ids go in as a JSON array string; "[1]" selects the campus only.
        args.putString("propertyIdsListJson", "[1]");
        // With the title on, tvFeedScreenTitle is expected to be visible.
        args.putBoolean("showScreenTitle", true);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so requireView works right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView feeds = fragment.requireView().findViewById(R.id.rvFeeds);
        // Rows load asynchronously; two children means both campaigns are bound.
        assertTrue(SdkHost.waitFor(() -> feeds.getChildCount() == 2, 10_000));
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.tvFeedScreenTitle).getVisibility());
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.tvFeedEmpty).getVisibility());
        assertEquals("Coffee on us", ((TextView) feeds.getChildAt(0).findViewById(R.id.tvFeedTitle)).getText().toString());
        assertEquals("Take me there", ((TextView) feeds.getChildAt(0).findViewById(R.id.btnFeedAction)).getText().toString());
        assertEquals("Exam week: quiet rooms open late", ((TextView) feeds.getChildAt(1).findViewById(R.id.tvFeedTitle)).getText().toString());

        // The second row's action is tapped first and the first row's share after, so the last two
        // events come in that order.
        feeds.getChildAt(1).findViewById(R.id.btnFeedAction).performClick();
        feeds.getChildAt(0).findViewById(R.id.btnFeedShare).performClick();
        assertEquals(Arrays.asList("created 1", "viewed campaign-cafe-welcome", "viewed campaign-quiet-study",
                "selected campaign-quiet-study NAVIGATE 2", "share campaign-cafe-welcome"), host.events);
    }
}
