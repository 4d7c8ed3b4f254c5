/*
 * Shows MultiLocationModel rows in a RecyclerView and passes a tapped row's model to a listener.
 * setItems replaces the list using a DiffUtil result, so only changed rows are redrawn. Each bound
 * holder observes its model's nearby-landmark live data under the adapter's lifecycle owner, drops
 * the previous observation when it is rebound, and shows or hides the landmark line as names
 * arrive. getNearestItem picks the row with the smallest known distance.
 */
package com.calvitia.ui.map.explore;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;
import com.calvitia.ui.databinding.SearchEntityMultiLocationsItemviewBinding;
import com.calvitia.ui.utils.ui.DiffCallback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MultiLocationsSearchableAdapter extends RecyclerView.Adapter<MultiLocationsSearchableAdapter.SearchEntityMultiLocationsViewHolder>  {

    public interface Listener{
        void onItemSelected(MultiLocationModel item);
    }

    public static class SearchEntityMultiLocationsViewHolder extends RecyclerView.ViewHolder {

        private final SearchEntityMultiLocationsItemviewBinding binding;

        private final Context context;

        private final MultiLocationsSearchableAdapter.Listener listener;

        /**
         * A single observer instance per holder, so it can be removed from the old model's live
         * data on rebind.
         */
        private final Observer<String> landmarkObserver = this::showNearbyLandmark;

        /**
         * The live data this holder currently observes, or null. It is tracked so a recycled
         * holder stops reacting to its previous model.
         */
        private LiveData<String> observedLandmarkName;

        SearchEntityMultiLocationsViewHolder(SearchEntityMultiLocationsItemviewBinding binding, MultiLocationsSearchableAdapter.Listener listener) {
            super(binding.getRoot());
            this.binding = binding;
            context = binding.getRoot().getContext();
            this.listener = listener;
        }

        public void bind(LifecycleOwner owner, MultiLocationModel model) {

            binding.clExploreNavigationOptionItem.setOnClickListener((View v) -> onItemClicked(model, v));

            // Floored to whole metres, so 12.7 is shown through the distance_m string as 12.
            Number distance = model.getDistanceFromUser();
            if (distance != null) {
                binding.tvDistance.setText(context.getString(R.string.distance_m, (int) Math.floor(distance.floatValue())));
            } else {
                binding.tvDistance.setText("");
            }

            // properties
            binding.tvBuildingName.setText(model.getBuildingName());
            binding.tvFloorName.setText(model.getFloorName());

            // Without this step, a recycled holder would keep observing the old model and could
            // write that model's landmark into this row.
            if (observedLandmarkName != null) {
                observedLandmarkName.removeObserver(landmarkObserver);
                observedLandmarkName = null;
            }

            // With no owner nothing is observed, and the landmark line and progress bar are hidden
            // at once.
            if (owner != null) {
                observedLandmarkName = model.getNearByLandmarkName();
                observedLandmarkName.observe(owner, landmarkObserver);
            } else {
                binding.tvNearbyLandmarks.setText("");
                binding.tvNearbyLandmarks.setVisibility(View.GONE);
                binding.pbNearbyLandmarks.setVisibility(View.GONE);
            }
        }

        private void onItemClicked(MultiLocationModel item, View v){
            listener.onItemSelected(item);
        }

        private void showNearbyLandmark(String name) {
            // Posted to the row's view, so the update runs on the main thread after the current
            // pass.
            binding.getRoot().post(()-> updateNearbyLandmark(name));
        }

        private void updateNearbyLandmark(String name) {
            // Empty or null names hide the landmark text. In both branches the progress bar is
            // hidden as soon as any value arrives.
            if (!TextUtils.isEmpty(name)) {
                String nameWithPrefix = context.getString(R.string.near_landmark, name);
                binding.tvNearbyLandmarks.setText(nameWithPrefix);
                binding.tvNearbyLandmarks.setVisibility(View.VISIBLE);
                binding.pbNearbyLandmarks.setVisibility(View.GONE);
            } else {
                binding.tvNearbyLandmarks.setText("");
                binding.tvNearbyLandmarks.setVisibility(View.GONE);
                binding.pbNearbyLandmarks.setVisibility(View.GONE);
            }
        }
    }

    private final Listener listener;
    private final LifecycleOwner lifecycleOwner;
    private final List<MultiLocationModel> items = new ArrayList<>();

    public MultiLocationsSearchableAdapter(LifecycleOwner lifecycleOwner, Listener listener){
        this.lifecycleOwner = lifecycleOwner;
        this.listener = listener;
    }

    public void setItems(List<MultiLocationModel> newItems) {
        // The diff compares against a copy because the items list is cleared and refilled before
        // the updates are dispatched.
        DiffUtil.DiffResult diffResult =
                DiffUtil.calculateDiff(new DiffCallback(new ArrayList<>(this.items), newItems));
        this.items.clear();
        this.items.addAll(newItems);
        diffResult.dispatchUpdatesTo(this);
    }

    public List<MultiLocationModel> getItems() {
        return items;
    }

    public MultiLocationModel getNearestItem() {
        // Unknown distances map to Double.MAX_VALUE, so such a row is only chosen when no row has
        // a distance. An empty list returns null.
        return items.stream().min(Comparator.comparingDouble(MultiLocationsSearchableAdapter::distanceOrMax)).orElse(null);
    }

    private static double distanceOrMax(MultiLocationModel model) {
        Number distance = model.getDistanceFromUser();
        return (distance != null) ? distance.floatValue() : Double.MAX_VALUE;
    }


    @NonNull
    @Override
    public MultiLocationsSearchableAdapter.SearchEntityMultiLocationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SearchEntityMultiLocationsItemviewBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.search_entity_multi_locations_itemview,
                parent,
                false);
        return new MultiLocationsSearchableAdapter.SearchEntityMultiLocationsViewHolder(binding, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull MultiLocationsSearchableAdapter.SearchEntityMultiLocationsViewHolder holder, int position) {
        MultiLocationModel item = this.items.get(position);
        // Observing under the lifecycle owner means the landmark observers are removed
        // automatically once that owner is destroyed.
        holder.bind(lifecycleOwner, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
