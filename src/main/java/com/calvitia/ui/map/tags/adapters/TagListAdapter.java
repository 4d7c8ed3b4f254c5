/*
 * Shows a list of Tag rows in a RecyclerView, each with an icon, the tag title and how long ago it
 * was last updated. The owner passes a TagListAdapterListener at construction and replaces the
 * whole list through setTagsList. Every view holder shares that one listener and forwards row,
 * edit and delete taps to it with the tag and its current position. Rows are inflated through data
 * binding, and bind sets fresh click handlers each time a recycled holder is reused, so the
 * handlers always refer to the tag currently shown.
 */
package com.calvitia.ui.map.tags.adapters;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.TagItemViewBinding;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.TagViewHolder> {
    /**
     * Created lazily from the first parent's context and reused for every later row.
     */
    private LayoutInflater inflater;
    private List<Tag> tags = new ArrayList<>();

    private TagListAdapterListener listener;

    public TagListAdapter(TagListAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The list reference is stored as given, and notifyDataSetChanged makes every visible row
     * rebind rather than animating individual changes.
     */
    public void setTagsList(List<Tag> tags) {
        this.tags = tags;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The null check makes the inflater creation happen only once per adapter.
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());

        TagItemViewBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.tag_item_view, parent, false);

        return new TagViewHolder(binding, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        holder.bind(tags.get(position));
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to setTagsList, which reports an empty adapter.
        return tags != null ? tags.size() : 0;
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        private TagItemViewBinding binding;

        private final TagListAdapterListener listener;

        TagViewHolder(@NonNull TagItemViewBinding binding, TagListAdapterListener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
        }

        public final void bind(Tag tag) {
            switch (tag.getTagType()) {
                case "default":
                    binding.tagItemIcon.setImageResource(R.drawable.ic_icon_tag);
                    break;
                case "type1":
                    binding.tagItemIcon.setImageResource(R.drawable.ic_icon_tag);
                    break;
                case "type2":
                    binding.tagItemIcon.setImageResource(R.drawable.ic_icon_tag);
                    break;
                case "type3":
                    binding.tagItemIcon.setImageResource(R.drawable.ic_icon_tag);
                    break;
                case "type4":
                    binding.tagItemIcon.setImageResource(R.drawable.ic_icon_tag);
                    break;
                default:
                    binding.tagItemIcon.setImageResource(R.drawable.ic_icon_tag);
                    break;
            }

            binding.tagItemTitle.setText(tag.getTitle());
            // Relative text such as "3 hours ago" is computed against the current time when the
            // row binds, so it stays as shown until the row is bound again.
            CharSequence lastUpdatedString = DateUtils.getRelativeTimeSpanString(tag.getLastUpdatedTimeStamp());
            binding.tagItemSubtitle.setText(lastUpdatedString);

            // Handlers are set on each bind because holders are recycled; reassigning replaces the
            // handler that still pointed at the previously shown tag.
            binding.getRoot().setOnClickListener(view -> onItemClicked(tag, view));
            binding.btnEdit.setOnClickListener(view -> onEditClicked(tag, view));
            binding.btnDelete.setOnClickListener(view -> onDeleteClicked(tag, view));
        }

        private void onItemClicked(Tag tag, View view) {
            // The position is read at tap time, not bind time, so it reflects moves since binding;
            // it can be RecyclerView.NO_POSITION if the holder no longer belongs to the adapter.
            listener.onItemClick(tag, getAbsoluteAdapterPosition());
        }

        private void onEditClicked(Tag tag, View view) {
            listener.onEditClicked(tag, getAbsoluteAdapterPosition());
        }

        private void onDeleteClicked(Tag tag, View view) {
            listener.onDeleteClicked(tag, getAbsoluteAdapterPosition());
        }
    }

    /**
     * Implemented by the adapter's owner; each callback receives the tapped Tag and its absolute
     * adapter position.
     */
    public interface TagListAdapterListener {
        void onItemClick(Tag tag, int position);

        void onEditClicked(Tag tag, int position);

        void onDeleteClicked(Tag tag, int position);
    }
}
