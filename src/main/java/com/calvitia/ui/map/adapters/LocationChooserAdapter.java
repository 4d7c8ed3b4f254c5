/*
 * Lists the locations a user can pick as the current position and filters them by text. The full
 * list stays in locations, while shownLocations holds what is displayed. The Filter builds a new
 * list from locations on a worker thread, and publishResults swaps it in on the main thread. Each
 * row shows the entity name and the long name of its floor, looked up through CoreApi's property
 * manager. A tap sends the location's four ids to the listener.
 */
package com.calvitia.ui.map.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.LocationChooserOptionItemBinding;
import com.calvitia.ui.models.internal.LocationChooserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One row per location the user may pick as the current position: the entity name, and the
 * floor it is on. The list can be filtered by a text contained in the name.
 */
public class LocationChooserAdapter extends RecyclerView.Adapter<LocationChooserAdapter.ViewHolder>
        implements Filterable {

    /**
     * Ids arrive in the order floor, building, property, entity, which callers must match.
     */
    public interface EventListener {
        void onLocationSelected(int floorId, int buildingId, int propertyId, int entityId);
    }

    private final CoreApi coreApi;
    private final List<LocationChooserModel> locations;
    /**
     * Starts as the same list object as locations, so the full list shows until the first
     * filtering.
     */
    private List<LocationChooserModel> shownLocations;
    private final EventListener listener;

    public LocationChooserAdapter(CoreApi coreApi, List<LocationChooserModel> locations, EventListener listener) {
        this.coreApi = coreApi;
        this.locations = locations;
        this.shownLocations = this.locations;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LocationChooserOptionItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.location_chooser_option_item, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocationChooserModel location = shownLocations.get(position);
        holder.binding.tvLocationName.setText(location.getEntityName());
        holder.binding.tvLocationFloor.setText(getFloorName(location));
        // The lambda captures this row's location, not its position, so a filtered list still
        // reports the entry that was tapped.
        holder.binding.getRoot().setOnClickListener(v -> listener.onLocationSelected(location.getFloorId(),
                location.getBuildingId(), location.getPropertyId(), location.getEntityId()));
    }

    /**
     * Long name of the location's floor, or "" when the floor is not known.
     */
    private String getFloorName(LocationChooserModel location) {
        // This lookup runs on every bind. A missing property, building or floor leaves the floor
        // text empty instead of failing.
        PropertyInfo propertyInfo = coreApi.propertyManager().getInfo(location.getPropertyId());
        if (propertyInfo == null) return "";
        BuildingInfo buildingInfo = propertyInfo.getBuildingInfos().get(location.getBuildingId());
        if (buildingInfo == null) return "";
        FloorInfo floorInfo = buildingInfo.getFloorInfo(location.getFloorId());
        return floorInfo != null ? floorInfo.getLongName() : "";
    }

    @Override
    public int getItemCount() {
        return shownLocations.size();
    }

    /**
     * Keeps the locations whose name contains the text, ignoring case; an empty text keeps all.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<LocationChooserModel> filtered = new ArrayList<>();
                // The text is trimmed and lower-cased with the default locale, like each name
                // below, and a null constraint counts as empty. For example, " Gate " becomes
                // "gate" and matches "Gate 12".
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                // Always filters the full list, never shownLocations, so shortening the text
                // brings rows back.
                for (LocationChooserModel location : locations) {
                    String name = location.getEntityName();
                    // A null name is dropped by any non-empty text but kept when the text is
                    // empty.
                    if (text.isEmpty() || (name != null && name.toLowerCase(Locale.getDefault()).contains(text))) {
                        filtered.add(location);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list wholesale and redraws everything, since rows may appear
                // or vanish at any position.
                shownLocations = (List<LocationChooserModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final LocationChooserOptionItemBinding binding;

        ViewHolder(LocationChooserOptionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
