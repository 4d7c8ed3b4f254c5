/*
 * Shows one row per floor in a RecyclerView. Each row is inflated from floor_chooser_option_item
 * through data binding and bound to the floor at its position. A tap hands that FloorInfo to the
 * consumer given at construction.
 */
package com.calvitia.ui.map.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.FloorChooserOptionItemBinding;

import java.util.List;
import java.util.function.Consumer;

/**
 * One row per floor, showing its long name; a tap passes the floor to the listener.
 */
public class FloorChooserAdapter extends RecyclerView.Adapter<FloorChooserAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied. Changes made to the caller's list show only once the adapter
     * is notified, since getItemCount and binding read this list directly.
     */
    private final List<FloorInfo> floors;
    private final Consumer<FloorInfo> listener;

    public FloorChooserAdapter(List<FloorInfo> floors, Consumer<FloorInfo> listener) {
        this.floors = floors;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached to the parent here, because the RecyclerView adds the row itself.
        FloorChooserOptionItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.floor_chooser_option_item, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FloorInfo floor = floors.get(position);
        holder.binding.tvFloorName.setText(floor.getLongName());
        // The lambda captures the FloorInfo bound now, not the position, so a tap reports
        // whichever floor this recycled row last showed.
        holder.binding.getRoot().setOnClickListener(v -> listener.accept(floor));
    }

    @Override
    public int getItemCount() {
        return floors.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept on the holder so that binding a recycled row reuses the already bound views.
         */
        final FloorChooserOptionItemBinding binding;

        ViewHolder(FloorChooserOptionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
