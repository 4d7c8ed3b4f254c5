package com.calvitia.ui.map.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MapItineraryDecorationItemBinding;
import com.calvitia.ui.map.MapViewModel;

/**
 * The column beside the itinerary stops: one mark per stop (the start mark for the first, a
 * destination mark for the others), joined by a line from the first to the last.
 */
public class ItineraryDecorationAdapter extends RecyclerView.Adapter<ItineraryDecorationAdapter.ViewHolder> {

    private int size;

    /**
     * The view model is not read by the marks.
     */
    public ItineraryDecorationAdapter(MapViewModel viewModel) {
    }

    /**
     * Sets the number of stops to mark.
     */
    public void setSize(int size) {
        this.size = size;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MapItineraryDecorationItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.map_itinerary_decoration_item, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.binding.ivStartMark.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.binding.ivDestinationMark.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.binding.lineAbove.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.binding.lineBelow.setVisibility(position == size - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return size;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MapItineraryDecorationItemBinding binding;

        ViewHolder(MapItineraryDecorationItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
