/*
 * Backs the route header pager with one page per route, each showing the start name, the first
 * segment's floor and the route's distance and time estimate. setItems swaps in a new list and
 * rebinds every page. Each bind first clears the row, so a recycled holder never shows an earlier
 * route's values.
 */
package com.calvitia.ui.map.routing.steps;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.StepsHeaderElementBinding;

import java.util.ArrayList;
import java.util.List;

public class StepsHeaderAdapter extends RecyclerView.Adapter<StepsHeaderAdapter.ViewHolder> {
    private List<Route> routes = new ArrayList<>();
    private final Listener listener;

    /**
     * Holds the binding most recently inflated; each holder keeps its own.
     */
    private StepsHeaderElementBinding binding;


    public StepsHeaderAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * The given list is stored as it is, and every item is rebound.
     */
    public void setItems(List<Route> data) {
        routes = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.steps_header_element, parent, false);
        return new ViewHolder(binding, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(routes.get(position));
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    public List<Route> getItems() {
        return routes;
    }

    /**
     * Keeps one page's binding together with the adapter's listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final StepsHeaderElementBinding binding;
        private final Listener listener;

        public ViewHolder(StepsHeaderElementBinding binding, Listener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
        }

        /**
         * Fields are cleared first because holders are reused across routes.
         */
        public void bind(Route data) {
            binding.setSelectedRoute(null);
            binding.setDistanceTime(null);
            binding.tvFromDestination.setText("");
            binding.tvSegmentFloor.setText("");
            binding.tvDistance.setText("");
            binding.tvTime.setText("");

            // An unsuccessful route, one without segments, or one without an estimate leaves the
            // row empty.
            if (!data.isSuccessful()) {
                return;
            }

            if (data.getSegments() == null || data.getSegments().isEmpty()) {
                return;
            }

            DistanceTime distanceTime = data.requestEstimate();
            if (distanceTime == null) {
                return;
            }

            // The route is bound only after all three checks pass, so the layout never receives a
            // route without an estimate.
            binding.setSelectedRoute(data);

            // An empty start name falls back to the generic start-location string.
            String startRoutingName = data.getStartName();
            if (startRoutingName.isEmpty()) {
                binding.tvFromDestination.setText(R.string.startLocation);
            } else {
                binding.tvFromDestination.setText(startRoutingName);
            }

            binding.setDistanceTime(distanceTime);

            try {
                // Only the first segment's floor is shown; a null floor leaves the text empty from
                // the reset above.
                if (data.getSegments() != null && !data.getSegments().isEmpty() && data.getSegments().get(0) != null) {
                    RouteSegment firstSegment = data.getSegments().get(0);
                    String floor_title = firstSegment.getFloorNumber();
                    if (floor_title != null) {
                        binding.tvSegmentFloor.setText(floor_title);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // ignore
            }
        }
    }

    /**
     * Has no methods; the adapter only passes an instance on to its holders.
     */
    interface Listener {

    }
}
