/*
 * Shows search results in a RecyclerView as category headers, sample headers and clickable result
 * rows, picking each row's layout from the item's type. setData diffs the new list against the
 * current one with DiffCallback, swaps the list in and then sends the changes, so row updates see
 * the new items. Result rows go to ItemViewHolder, which fills in the title, icon and subtitles.
 * On click it stores the item through the shared RecentSearchResultsRepository, then calls the
 * SearchResultAdapterListener method that matches the item's type, passing along the query given
 * to setData.
 */
package com.calvitia.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.base.CustomBindingAdapters;
import com.calvitia.ui.databinding.SearchResultItemHeaderViewBinding;
import com.calvitia.ui.databinding.SearchResultItemViewBinding;
import com.calvitia.ui.databinding.SearchResultSampleItemHeaderViewBinding;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list, which backs every position; only setData replaces it, and
     * DiffCallback reads it as the old list before it is cleared.
     */
    private final List<SearchResultItem> items = new ArrayList<>();
    private final SearchResultAdapterListener listener;
    /**
     * Latest search string passed to setData; it is null until the first call, and result rows
     * read it when clicked.
     */
    private String query;
    /**
     * One repository per adapter, handed to every ItemViewHolder, so all clicks record into the
     * same store.
     */
    private final RecentSearchResultsRepository repository;

    public SearchResultAdapter(Context context, SearchResultAdapterListener listener) {
        this.listener = listener;
        repository = new RecentSearchResultsRepository(context);
    }

    /**
     * Compares the old and new result lists for DiffUtil. Both identity and content use
     * SearchResultItem.equals, which looks only at type and text, so a row whose subtitle or icon
     * changed but whose type and text did not is reported as unchanged.
     */
    static final class DiffCallback extends DiffUtil.Callback {
        private final List<SearchResultItem> oldItems;
        private final List<SearchResultItem> newItems;

        public DiffCallback(List<SearchResultItem> oldItems, List<SearchResultItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public final int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public final int getNewListSize() {
            return newItems.size();
        }

        @Override
        public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Positions outside either list count as different rather than throwing.
            boolean b1 = oldItemPosition < oldItems.size();
            boolean b2 = newItemPosition < newItems.size();

            if (b1 && b2) {
                SearchResultItem oldItem = oldItems.get(oldItemPosition);
                SearchResultItem newItem = newItems.get(newItemPosition);
                return oldItem.equals(newItem);
            }
            return false;
        }

        @Override
        public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            boolean b1 = oldItemPosition < oldItems.size();
            boolean b2 = newItemPosition < newItems.size();

            if (b1 && b2) {
                SearchResultItem oldItem = oldItems.get(oldItemPosition);
                SearchResultItem newItem = newItems.get(newItemPosition);
                return oldItem.equals(newItem);
            }
            return false;
        }
    }

    /**
     * Copies newItems so later changes to the caller's list cannot change what the adapter shows.
     * The diff must be calculated before items is cleared, because DiffCallback holds this same
     * items list as its old side; dispatch comes last so the notify calls find the new list and
     * query in place. For example, going from [header A, row B] to [header A, row C] keeps A and
     * reports B removed and C inserted.
     */
    public void setData(String query, List<SearchResultItem> newItems) {
        Integer integer = newItems.size();

        List<SearchResultItem> newItemsCopied = new ArrayList<>(newItems);
        DiffCallback diffCallback = new DiffCallback(items, newItemsCopied);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        items.clear();
        items.addAll(newItemsCopied);
        this.query = query;
        diffResult.dispatchUpdatesTo(SearchResultAdapter.this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // The item's type is the view type: 0 and 10 give header layouts and every other value
        // gives a result row, whose click routing then depends on that same value.
        switch (viewType) {
            case 0:  // category header
                SearchResultItemHeaderViewBinding binding = SearchResultItemHeaderViewBinding.inflate(layoutInflater, parent, false);
                return new HeaderViewHolder(binding);
            case 10: {   // sample header
                SearchResultSampleItemHeaderViewBinding sampleHeaderBinding = SearchResultSampleItemHeaderViewBinding.inflate(layoutInflater, parent, false);
                return new SampleHeaderViewHolder(sampleHeaderBinding);
            }
            default: {
                SearchResultItemViewBinding itemBinding = SearchResultItemViewBinding.inflate(layoutInflater, parent, false);
                // The query passed here is the one current when the holder is created, and a
                // recycled holder keeps it.
                return new ItemViewHolder(itemBinding, viewType, query, listener, repository);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type; a holder of any other class
        // is left unbound.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bind(items.get(position));
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bind(items.get(position));
        } else if (holder instanceof SampleHeaderViewHolder) {
            SampleHeaderViewHolder sampleHeaderViewHolder = (SampleHeaderViewHolder) holder;
            sampleHeaderViewHolder.bind(items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final SearchResultItemHeaderViewBinding binding;

        public HeaderViewHolder(@NonNull SearchResultItemHeaderViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final void bind(SearchResultItem item) {
            binding.tvTitle.setText(item.text);
        }
    }

    final static class SampleHeaderViewHolder extends RecyclerView.ViewHolder {
        private final SearchResultSampleItemHeaderViewBinding binding;

        public SampleHeaderViewHolder(@NonNull SearchResultSampleItemHeaderViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        final void bind(SearchResultItem item) {
            binding.tvTitle.setText(item.text);
        }
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final SearchResultItemViewBinding binding;
        private final int viewType;
        private final String query;
        private final SearchResultAdapterListener listener;
        private final RecentSearchResultsRepository repository;

        public ItemViewHolder(SearchResultItemViewBinding binding, int viewType, String query,
                              SearchResultAdapterListener listener, RecentSearchResultsRepository repository) {
            super(binding.getRoot());
            this.binding = binding;
            this.viewType = viewType;
            this.query = query;
            this.listener = listener;
            this.repository = repository;
        }

        final void bind(SearchResultItem item) {
            // The listener is set on every bind so that a recycled row reports the item it now
            // shows, not the one it showed before.
            binding.getRoot().setOnClickListener(view -> onItemClick(item, view));

            binding.tvTitle.setText(item.text);

            // A non-empty URL wins over a drawable resource; with neither, the image is cleared so
            // a recycled row does not keep the previous result's icon.
            if (!TextUtils.isEmpty(item.iconUrl)) {
                CustomBindingAdapters.loadImageUrl(binding.imageView, item.iconUrl);
            } else if (item.iconDrawableRes > 0) {
                binding.imageView.setImageResource(item.iconDrawableRes);
            } else {
                binding.imageView.setImageDrawable(null);
            }
            binding.imageView.setVisibility(View.VISIBLE);

            // Empty subtitles are hidden with GONE, which also removes stale text left from an
            // earlier binding of a recycled row.
            if (!TextUtils.isEmpty(item.subTitle1)) {
                binding.tvSubtitle1.setText(item.subTitle1);
                binding.tvSubtitle1.setVisibility(View.VISIBLE);
            } else {
                binding.tvSubtitle1.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.subTitle2)) {
                binding.tvSubtitle2.setText(item.subTitle2);
                binding.tvSubtitle2.setVisibility(View.VISIBLE);
            } else {
                binding.tvSubtitle2.setVisibility(View.GONE);
            }
        }

        private void onItemClick(SearchResultItem item, View v) {
            Gson gson = new Gson();
            String jsonItem = gson.toJson(item);
            // The click is recorded under the item's property id before the listener runs, so it
            // is saved even if the routing below throws.
            repository.putRecentSearchItem(item.getPropertyId(), item);
            // A row kept across queries is not bound again, so the adapter's current query is read.
            RecyclerView.Adapter<?> adapter = getBindingAdapter();
            String query = adapter instanceof SearchResultAdapter ? ((SearchResultAdapter) adapter).query : this.query;
            // Routes by the type the holder was created with. Property and building ids are parsed
            // from item.id, so a non-numeric or null id throws NumberFormatException; for a type
            // 31 item with id "12" and property id 4, onBuildingClick receives 4 and 12. A row
            // whose type has no case here, such as 5, gets a result layout but throws
            // IllegalStateException when clicked.
            switch (viewType) {
                case 21: // property
                    listener.onPropertyClick(Integer.parseInt(item.id), item.text, query);
                    break;
                case 31:  // building
                    listener.onBuildingClick(item.getPropertyId(), Integer.parseInt(item.id), item.text, query);
                    break;
                case 75: // map overlay
                    listener.onMapOverlayClick(item.id, item.text, query, item.mapOverlayItem);
                    break;
                case 55:   // poi in a property
                    // A row of this type without a search entity is recorded but notifies no
                    // listener.
                    if (item.searchEntity != null) {
                        listener.onStoreInAPropertyClick(item.searchEntity, item.searchEntity.getPropertyId(), item.text, query);
                    }
                    break;
                case 70:  // tag
                    listener.onTagClick(item.id, item.text, query);
                    break;
                case 41:  // category
                    listener.onCategoryClick(item.id, item.text, query);
                    break;
                case 50:  // outdoor poi
                    listener.onOutdoorStoreClick(item.poi, item.text, query);
                    break;
                case 60:  // feed
                    listener.onFeedClick(item.id, item.text, query);
                    break;
                case 80: // alert
                    listener.onAlertClick(item.id);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + viewType);
            }
        }
    }

    /**
     * Callbacks for the clickable result types; all but the alert callback also receive the query
     * that was current when the row was clicked.
     */
    public interface SearchResultAdapterListener {
        void onPropertyClick(int propertyId, String propertyName, String query);

        void onBuildingClick(int propertyId, int buildingId, String title, String query);

        void onMapOverlayClick(String id, String title, String query, MapOverlayItem mapOverlayItem);

        void onStoreInAPropertyClick(SearchEntity searchEntity, int propertyId, String title, String query);

        void onTagClick(String id, String text, String query);

        void onCategoryClick(String id, String text, String query);

        void onOutdoorStoreClick(Poi poi, String title, String query);

        void onFeedClick(String fId, String title, String query);

        void onAlertClick(String alertId);
    }
}
