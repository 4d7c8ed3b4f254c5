/*
 * Shows location-marketing campaigns as a scrolling list of feeds. onCreate reads the property ids
 * and the campaign to scroll to from the arguments. onViewCreated wires the list, reports the
 * property filter to the host, and calls loadFeeds. loadFeeds asks the host's LocMarketing
 * instance for feeds, expanding an empty id list to every property the core knows. showFeeds fills
 * the adapter and scrolls to the requested campaign, and the adapter forwards button taps and
 * first views to the host listener. setDeeplinkData can replace the ids later, and it reloads only
 * while a view exists.
 */
package com.calvitia.locmarketing.ui.feed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calvitia.locmarketing.LocationMarketingApiProvider;
import com.calvitia.locmarketing.R;
import com.calvitia.locmarketing.model.Feed;
import com.calvitia.positioning.CalvitiaCoreApiProvider;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.deeplink.DeeplinkData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The news feed: the campaigns of the given properties (argument {@code propertyIdsListJson}, a
 * JSON list of ids; all known properties when absent) as feeds. Argument {@code feedUid} scrolls
 * to that campaign, {@code showScreenTitle} shows the title. The host must implement
 * {@link FeedFragmentListener}, {@link LocationMarketingApiProvider} and
 * {@link CalvitiaCoreApiProvider}.
 */
public class FeedFragment extends Fragment {
    private static final String ARG_FEED_UID = "feedUid";
    private static final String ARG_SHOW_SCREEN_TITLE = "showScreenTitle";
    private static final String ARG_PROPERTY_IDS_LIST_JSON = "propertyIdsListJson";

    private FeedFragmentListener listener;
    /**
     * An empty list means all properties. The expansion happens on a copy in loadFeeds, so this
     * list stays empty, and the feed keeps following all properties on each reload.
     */
    private List<Integer> propertyIds = new ArrayList<>();
    private String feedUid;

    private final FeedAdapter adapter = new FeedAdapter();
    private RecyclerView rvFeeds;
    private TextView tvFeedEmpty;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // When the host does not implement the listener, this stays null, and every listener call
        // below is skipped.
        if (context instanceof FeedFragmentListener) {
            listener = (FeedFragmentListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            feedUid = args.getString(ARG_FEED_UID);
            String json = args.getString(ARG_PROPERTY_IDS_LIST_JSON);
            // A missing or empty argument keeps the empty list (all properties). A JSON text of
            // null makes Gson return null, which the check below also keeps as all properties.
            if (!TextUtils.isEmpty(json)) {
                try {
                    List<Integer> ids = new Gson().fromJson(json, new TypeToken<List<Integer>>() {
                    }.getType());
                    if (ids != null) {
                        propertyIds = ids;
                    }
                } catch (JsonParseException ignored) {
                    // all properties
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feed_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The title is hidden unless the argument is present and true.
        boolean showScreenTitle = args != null && args.getBoolean(ARG_SHOW_SCREEN_TITLE, false);
        view.findViewById(R.id.tvFeedScreenTitle).setVisibility(showScreenTitle ? View.VISIBLE : View.GONE);

        tvFeedEmpty = view.findViewById(R.id.tvFeedEmpty);
        rvFeeds = view.findViewById(R.id.rvFeeds);
        rvFeeds.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rvFeeds.setAdapter(adapter);

        if (listener != null) {
            // One property is a property feed; none or several, the feed of all locations (-1).
            listener.onFeedFragmentViewCreated(propertyIds.size() == 1 ? propertyIds.get(0) : -1);
        }
        // Runs after the filter report on each view creation, so a recreated view loads its feeds
        // again.
        loadFeeds();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is a fragment field that outlives the view, so it is detached from the old
        // RecyclerView here.
        if (rvFeeds != null) {
            rvFeeds.setAdapter(null);
        }
        // Null views mark the view as gone, and showFeeds then drops results that arrive late.
        rvFeeds = null;
        tvFeedEmpty = null;
    }

    /**
     * A feeds deeplink: one with a property shows that property's feeds.
     */
    public void setDeeplinkData(DeeplinkData deeplinkData) {
        // A deeplink without a positive property id keeps the current ids. For example, property 0
        // leaves an all-properties feed unchanged.
        if (deeplinkData.getPropertyId() > 0) {
            propertyIds = new ArrayList<>();
            propertyIds.add(deeplinkData.getPropertyId());
        }
        // Without a view, nothing loads now. onViewCreated loads later with the new ids.
        if (getView() != null) {
            loadFeeds();
        }
    }

    private void loadFeeds() {
        // Without the LocMarketing provider nothing is requested, and the list stays as it was.
        if (!(getActivity() instanceof LocationMarketingApiProvider)) return;

        // Copied, so adding all known ids does not turn an all-properties feed into a fixed list
        // in propertyIds.
        List<Integer> ids = new ArrayList<>(propertyIds);
        if (ids.isEmpty() && getActivity() instanceof CalvitiaCoreApiProvider) {
            CoreApi coreApi = ((CalvitiaCoreApiProvider) getActivity()).provideCalvitiaCoreApi();
            if (coreApi != null) {
                ids.addAll(coreApi.propertyManager().getAllIds());
            }
        }
        ((LocationMarketingApiProvider) getActivity()).getLocationMarketingSdk(
                locMarketing -> locMarketing.getFeeds(ids, this::showFeeds));
    }

    private void showFeeds(List<Feed> feeds) {
        // The answer may come after onDestroyView; it is then dropped.
        if (rvFeeds == null) return;

        adapter.setFeeds(feeds);
        tvFeedEmpty.setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
        // The first feed whose campaign id equals feedUid is scrolled to. For example, feedUid
        // "c7" at index 3 gives scrollToPosition(3). feedUid is never cleared, so each reload
        // scrolls there again.
        for (int i = 0; i < feeds.size(); i++) {
            if (feedUid != null && feedUid.equals(feeds.get(i).getCampaignId())) {
                rvFeeds.scrollToPosition(i);
                break;
            }
        }
    }

    private class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {
        private final List<Feed> feeds = new ArrayList<>();
        /**
         * Campaigns already reported as viewed by this fragment.
         */
        private final Set<String> viewedCampaignIds = new HashSet<>();

        /**
         * Copies the entries, so later changes to the caller's list do not reach the adapter.
         */
        void setFeeds(List<Feed> newFeeds) {
            feeds.clear();
            feeds.addAll(newFeeds);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public FeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FeedViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FeedViewHolder holder, int position) {
            Feed feed = feeds.get(position);
            holder.tvFeedTitle.setText(feed.getTitle());
            holder.tvFeedBody.setText(feed.getBody());
            // A null or empty label falls back to the default action text.
            String label = feed.getPositiveButtonData().getLabel();
            holder.btnFeedAction.setText(!TextUtils.isEmpty(label) ? label
                    : holder.itemView.getContext().getString(R.string.locmarketing_feed_default_action));
            holder.btnFeedAction.setOnClickListener(v -> {
                if (listener != null) listener.onFeedSelected(feed);
            });
            holder.btnFeedShare.setOnClickListener(v -> {
                if (listener != null) listener.onFeedShareClicked(feed);
            });

            // Set.add is false for an id seen before, so onFeedViewed fires once per campaign id,
            // although rows rebind while scrolling. The set lives with the adapter, which is a
            // fragment field, so it also survives view recreation. Without a listener the id is
            // not recorded.
            if (listener != null && viewedCampaignIds.add(feed.getCampaignId())) {
                listener.onFeedViewed(feed);
            }
        }

        @Override
        public int getItemCount() {
            return feeds.size();
        }

        class FeedViewHolder extends RecyclerView.ViewHolder {
            final TextView tvFeedTitle;
            final TextView tvFeedBody;
            final Button btnFeedAction;
            final Button btnFeedShare;

            FeedViewHolder(View itemView) {
                super(itemView);
                tvFeedTitle = itemView.findViewById(R.id.tvFeedTitle);
                tvFeedBody = itemView.findViewById(R.id.tvFeedBody);
                btnFeedAction = itemView.findViewById(R.id.btnFeedAction);
                btnFeedShare = itemView.findViewById(R.id.btnFeedShare);
            }
        }
    }

    public interface FeedFragmentListener {
        /**
         * The feed's view is made; filterPropertyId is the one property shown, or -1 for all.
         */
        void onFeedFragmentViewCreated(int filterPropertyId);

        /**
         * The positive button of a feed was tapped.
         */
        void onFeedSelected(Feed feed);

        void onFeedShareClicked(Feed feed);

        /**
         * A feed came into view (once per feed while the fragment lives).
         */
        void onFeedViewed(Feed feed);
    }
}
