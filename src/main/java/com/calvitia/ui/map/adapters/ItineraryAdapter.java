package com.calvitia.ui.map.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MapItineraryDestinationItemBinding;
import com.calvitia.ui.models.beans.map.ItineraryStop;

import java.util.ArrayList;
import java.util.List;

/**
 * The stops of the itinerary: the start in the first row, the destinations below. A tap on a row
 * asks to choose its stop; its remove button, shown while there are more than two rows, removes it.
 * Start and destinations are different view types, so a drag never moves a stop between them.
 */
public class ItineraryAdapter extends RecyclerView.Adapter<ItineraryAdapter.ViewHolder> {

    public interface Listener {
        void onStopRemoved(ItineraryStop stop, int position);

        void onChooseDestinationClicked(ItineraryStop stop, int position);
    }

    private static final int VIEW_TYPE_START = 0;
    private static final int VIEW_TYPE_DESTINATION = 1;

    private final Listener listener;
    private List<ItineraryStop> stops = new ArrayList<>();

    public ItineraryAdapter(Listener listener) {
        this.listener = listener;
    }

    public void updateList(List<ItineraryStop> stops) {
        this.stops = new ArrayList<>(stops);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_START : VIEW_TYPE_DESTINATION;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MapItineraryDestinationItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.map_itinerary_destination_item, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItineraryStop stop = stops.get(position);
        holder.binding.tvStopName.setText(stop.getName());
        // An empty stop shows what to choose.
        holder.binding.tvStopName.setHint(getItemViewType(position) == VIEW_TYPE_START
                ? R.string.startLocation : R.string.choose_destination);
        holder.binding.btnRemoveStop.setVisibility(getItemCount() > 2 ? View.VISIBLE : View.GONE);
        holder.binding.getRoot().setOnClickListener(v ->
                listener.onChooseDestinationClicked(stop, holder.getBindingAdapterPosition()));
        holder.binding.btnRemoveStop.setOnClickListener(v ->
                listener.onStopRemoved(stop, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return stops.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MapItineraryDestinationItemBinding binding;

        ViewHolder(MapItineraryDestinationItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
