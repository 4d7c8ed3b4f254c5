/*
 * Feeds a RecyclerView with top-of-map notification rows, each showing a message plus optional
 * learn-more and dismiss controls. The list arrives whole through setItems, and taps are not
 * handled here but forwarded to a Listener with the item and its adapter position.
 */
package com.calvitia.map.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.map.R;
import com.calvitia.map.databinding.MapNotificationItemLayoutBinding;

import java.util.ArrayList;
import java.util.List;

public class MapTopNotificationAdapter extends RecyclerView.Adapter<MapTopNotificationAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before setItems is called.
     */
    private List<MapTopNotification> notifications = new ArrayList<>();

    private final Listener listener;

    /**
     * Callbacks for the two row buttons; the adapter does not remove items itself, and a new list
     * reaches it only through setItems.
     */
    public interface Listener {
        void onItemRemoved(MapTopNotification mapTopNotification, int position);
        void onInfoClicked(MapTopNotification mapTopNotification, int position);
    }

    public MapTopNotificationAdapter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public MapTopNotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MapNotificationItemLayoutBinding viewBinding =
                DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.map_notification_item_layout,
                        parent,
                        false);
        return new ViewHolder(viewBinding, listener);
    }

    @Override
    public void onBindViewHolder(MapTopNotificationAdapter.ViewHolder holder, int position) {
        MapTopNotification item = notifications.get(position);
        holder.binding.tvNotificationMessage.setText(item.notificationMessage);
        // INVISIBLE rather than GONE keeps the button's space, so the row layout stays the same
        // whether or not info is available.
        if (item.isInfoAvailable) {
            holder.binding.btLearnMore.setVisibility(View.VISIBLE);
        } else {
            holder.binding.btLearnMore.setVisibility(View.INVISIBLE);
        }

        if (item.isDismissible) {
            holder.binding.ivDismiss.setVisibility(View.VISIBLE);
        } else {
            holder.binding.ivDismiss.setVisibility(View.INVISIBLE);
        }
        // The lambdas capture the item and the position at bind time; that position is what the
        // listener receives.
        holder.binding.btLearnMore.setOnClickListener(v -> handleInfoClick(item, position, v));
        holder.binding.ivDismiss.setOnClickListener(v -> handleItemRemove(item, position, v));
        // Calls getDebugMessage on every notification in the list on each bind, discarding the
        // results.
        notifications.forEach(MapTopNotificationAdapter::readDebugMessage);
    }

    private void handleInfoClick(MapTopNotification item, int position, View view) {
        // A null listener is allowed; taps then do nothing.
        if (listener != null) {
            listener.onInfoClicked(item, position);
        }
    }

    private void handleItemRemove(MapTopNotification item, int position, View view) {
        if (listener != null) {
            listener.onItemRemoved(item, position);
        }
    }

    private static void readDebugMessage(MapTopNotification item) {
        item.getDebugMessage();
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Keeps the caller's list object itself rather than a copy, and redraws every row through
     * notifyDataSetChanged.
     */
    public void setItems(List<MapTopNotification> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final MapNotificationItemLayoutBinding binding;
        private final Listener listener;

        ViewHolder(MapNotificationItemLayoutBinding binding,
                   Listener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
        }
    }

}
