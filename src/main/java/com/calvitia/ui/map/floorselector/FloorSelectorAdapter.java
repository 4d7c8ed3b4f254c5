/*
 * Backs a RecyclerView of floor short names in which one position counts as selected and is drawn
 * blue, and all other rows are drawn black. The adapter keeps the floor list and the selected
 * index, and each holder compares that index with its own position when bound. A tap recolors the
 * tapped row at once and reports its position and floor through InnerSelectedFloorListener.
 * selectFloor moves the selection by asking the two affected rows to rebind.
 */
package com.calvitia.ui.map.floorselector;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MapFloorSelectorItemBinding;

import java.util.ArrayList;
import java.util.List;

final class FloorSelectorAdapter extends RecyclerView.Adapter {

  interface InnerSelectedFloorListener {
    void onFloorSelected(final int absolutePosition, FloorInfo floorInfo);
  }

  static final class FloorViewHolder extends RecyclerView.ViewHolder {

    private final Resources resources;
    MapFloorSelectorItemBinding binding;
    private final InnerSelectedFloorListener listener;

    FloorViewHolder(MapFloorSelectorItemBinding mapFloorSelectorItemBinding,
                    InnerSelectedFloorListener listener) {

      super(mapFloorSelectorItemBinding.getRoot());

      this.binding = mapFloorSelectorItemBinding;
      this.listener = listener;
      this.resources = mapFloorSelectorItemBinding.getRoot().getResources();
    }

    /**
     * Sets the click listener again on every bind, so it always carries the floor now shown in
     * this row.
     */
    final void bind(FloorInfo floorInfo, int selectedPosition) {

      binding.selectorItemTitle.setText(floorInfo.getShortName());
      setSelectedState(selectedPosition == getAbsoluteAdapterPosition());
      binding.getRoot().setOnClickListener(v -> onItemClicked(floorInfo, v));
    }

    /**
     * Only this row is redrawn here. The previously selected row stays blue until it is rebound,
     * for example through selectFloor.
     */
    private void onItemClicked(FloorInfo floorInfo, View v) {
      setSelectedState(true);
      listener.onFloorSelected(getAbsoluteAdapterPosition(), floorInfo);
    }

    private void setSelectedState(boolean isSelected) {
      binding.selectorItemTitle.setSelected(isSelected);
      if (isSelected) {
        binding.selectorItemTitle.setTextColor(resources.getColor(R.color.blue, null));
      } else {
        binding.selectorItemTitle.setTextColor(resources.getColor(R.color.black, null));
      }
    }
  }

  private final InnerSelectedFloorListener listener;
  private List<FloorInfo> floors = new ArrayList<>();

  /**
   * Index into floors of the selected row. It starts at 0, so the first row shows as selected
   * before any selectFloor call.
   */
  private int selectedPosition;

  FloorSelectorAdapter(InnerSelectedFloorListener listener) {
    this.listener = listener;
  }

  public final void setFloors(List<FloorInfo> floors) {
    // Skips the full refresh when the new list equals the current one element by element. The
    // given list is stored itself, not copied, and selectedPosition is left unchanged.
    if (this.floors.equals(floors)) {
      return;
    }

    this.floors = floors;
    notifyDataSetChanged();
  }

  /**
   * Rebinds the old and the new row so both recolor. For example, moving from 0 to a floor at
   * index 2 notifies 0, stores 2, then notifies 2. Returns early when that floor is already
   * selected; the lookup uses equals.
   */
  final void selectFloor(FloorInfo floorInfo) {
    final int previous = selectedPosition;
    final int current = floors.indexOf(floorInfo);

    if (selectedPosition == current) {
      return;
    }

    notifyItemChanged(previous);
    selectedPosition = current;
    notifyItemChanged(current);
  }

  @Override
  public final int getItemCount() {
    return floors.size();
  }

  @NonNull
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    final MapFloorSelectorItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.map_floor_selector_item, parent, false);

    return new FloorViewHolder(binding, listener);
  }

  @Override
  public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
    // onCreateViewHolder only creates FloorViewHolder instances, so this cast holds for every
    // holder.
    final FloorViewHolder viewHolder = (FloorViewHolder) holder;
    viewHolder.bind(floors.get(i), selectedPosition);
  }
}
