/*
 * Lists a route's step instructions, each with a direction icon, a distance and time line and an
 * active marker. setItems replaces the rows and stores the start-instruction text, the
 * start-at-user-location flag and the offset. Each bind reads these to decide whether the first
 * row shows the custom start text instead of the node's own instruction. highlightInstruction sets
 * the highlighted flag on rows whose node equals the given node, clears it on all other rows and
 * rebinds.
 */
package com.calvitia.ui.map.routing.steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.StepsDetailsElementBinding;
import com.calvitia.ui.utils.DistanceStringHelper;
import com.calvitia.ui.utils.common.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * This is used to populate the steps details recycler view.
 */
public class StepsDetailsAdapter extends RecyclerView.Adapter<StepsDetailsAdapter.StepsDetailViewHolder> {

  /**
   * The list is the adapter's own, but it holds the caller's row objects, so highlight changes
   * also show on those objects.
   */
  private final List<StepDetailsAdapterRow> rows = new ArrayList<>();


  private String startInstructionText;
  /**
   * Position of these rows within the whole route; only 0 lets the first row show the start text.
   */
  private int startOffset;
  private boolean startAtUserLocation;

  public void setItems(List<StepDetailsAdapterRow> rows, String startInstructionText, boolean startAtUserLocation,
      int offset) {
    this.startInstructionText = startInstructionText;
    this.startAtUserLocation = startAtUserLocation;
    this.startOffset = offset;
    this.rows.clear();
    this.rows.addAll(rows);

    this.notifyDataSetChanged();
  }

  /**
   * Highlights the instruction matching the given routenode
   */
  public void highlightInstruction(RouteNode node) {
    // A null node leaves all highlights as they are and skips the rebind.
    if(node == null){ return; }
    for (StepDetailsAdapterRow sdar : rows) {
      // Matching uses RouteNode.equals, so several rows equal to the node are all highlighted.
      if (node.equals(sdar.node)) {
        if (!sdar.highlighted) {
          sdar.setHighlight(true);
        }
      } else {
        sdar.setHighlight(false);
      }
    }
    this.notifyDataSetChanged();
  }

  @NonNull
  @Override
  public StepsDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    StepsDetailsElementBinding binding = DataBindingUtil
        .inflate(LayoutInflater.from(parent.getContext()), R.layout.steps_details_element, parent, false);
    return new StepsDetailViewHolder(binding);
  }

  @Override
  public void onBindViewHolder(@NonNull StepsDetailViewHolder holder, int position) {
    // The adapter-wide start settings go with every row, because the holder decides per row
    // whether the start text applies.
    holder.bind(position, rows.get(position), startInstructionText, startAtUserLocation, startOffset);
  }

  @Override
  public int getItemCount() {
    return rows.size();
  }

  /**
   * The fields are package-private and are read directly by the holder; node must be set before
   * the row is bound.
   */
  public static class StepDetailsAdapterRow {

    RouteNode node;
    DistanceTime distanceTime;
    boolean highlighted;

    public StepDetailsAdapterRow(){

    }
    public StepDetailsAdapterRow(RouteNode node) {
      this.node = node;
    }

    public void setHighlight(boolean highlight) {
      this.highlighted = highlight;
    }

    public void setRouteNode(RouteNode node) {
      this.node = node;
    }

    public void setDistanceTime(DistanceTime dt){
      this.distanceTime = dt;
    }
  }

  public static class StepsDetailViewHolder extends RecyclerView.ViewHolder {

    private final StepsDetailsElementBinding binding;

    public StepsDetailViewHolder(StepsDetailsElementBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }

    public void bind(int position, StepDetailsAdapterRow row, String startInstructionText, boolean startAtUserLocation,
        int offset) {
      Context context = binding.getRoot().getContext();
      // Dereferences row.node, so a row built with the no-argument constructor and never given a
      // node throws here.
      RouteNode.Instruction instruction = row.node.getInstruction(context);

      // Custom start text appears only on the first row when the offset is 0, the route does not
      // start at the user location and the text is non-empty; with offset 5, position 0 shows the
      // node's own instruction.
      if((offset == 0 && position == 0) && (!startAtUserLocation) && !startInstructionText.isEmpty()){
        binding.tvInstructionText.setText(startInstructionText);
      } else {
        binding.tvInstructionText.setText(instruction.text);
      }

        // The icon always comes from the node's instruction, even when the text was replaced.
        binding.ivInstructionDirection.setImageResource(instruction.drawableResId);
      // Rows without a distance/time show an empty tvDistanceTime.
      if(row.distanceTime != null) {
        DistanceStringHelper.Distance distance;
        // Any unit other than metric (1), unset included, selects imperial, as on the other screens.
        if (Settings.getDistanceUnit(context) != Settings.DistanceUnits.METRIC) {
          distance = DistanceStringHelper.getRoundedImperialDistanceString(row.distanceTime.getDistanceMeters());
        } else {
          distance = DistanceStringHelper.getRoundedMetricDistanceString(row.distanceTime.getDistanceMeters());
        }
        String distanceTimeText;
        // Minutes round half up: 0.4 gives 0 and shows the less-than-1-minute string, and 2.5
        // gives 3.
        long time = Math.round(row.distanceTime.getTimeMinutes());
        if (time > 0) {
          distanceTimeText = context.getString(R.string._min, time);
        } else {
          distanceTimeText = context.getString(R.string.less_than_x_min, 1);
        }
        // The distance is prefixed, joined by string_comma_string, only when the helper returns a
        // non-empty string; otherwise the line shows only the time.
        if (distance != null && !distance.asString().isEmpty()) {
          distanceTimeText = context
              .getString(R.string.string_comma_string, distance.asString(), distanceTimeText);
        }
        binding.tvDistanceTime.setText(distanceTimeText);
      } else {
        binding.tvDistanceTime.setText("");
      }

      // INVISIBLE rather than GONE keeps the marker's space, so rows do not shift when the
      // highlight moves.
      if(row.highlighted){
        binding.ivActive.setVisibility(View.VISIBLE);
      }else{
        binding.ivActive.setVisibility(View.INVISIBLE);
      }
    }

  }
}
