/*
 * Shows a route's segments as a row of dots, each with its floor number and rounded minutes, and
 * tracks one selected index. Dots up to the selected one are tinted blue. setSegments resets the
 * selection to the first segment and reports it to the listener; a click on a different segment
 * reports that segment and rebinds every row, because each row's tint depends on the selection.
 */
package com.calvitia.ui.map.routing.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.RoutePreviewTopFragmentItemViewBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RouteSegmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<RouteSegment> segments;
  private Listener listener;
  /**
   * Index of the chosen segment; it is reset to 0 by setSegments and changed only by clicks.
   */
  private int selectedIndex;

  public RouteSegmentAdapter(Listener listener) {
    this.listener = listener;
    this.segments = new ArrayList<>();
    selectedIndex = 0;
  }

  public void setSegments(List<RouteSegment> segments) {

    List<RouteSegment> newSegments = new ArrayList<>(segments);
    selectedIndex = 0;
    this.segments.clear();
    this.segments.addAll(newSegments);
    // Reads from the parameter, so an empty list throws IndexOutOfBoundsException here after the
    // adapter's list has already been cleared.
    listener.onSegmentChanged(segments.get(0), 0);
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    RoutePreviewTopFragmentItemViewBinding binding = DataBindingUtil
        .inflate(LayoutInflater.from(parent.getContext()), R.layout.route_preview_top_fragment_item_view, parent, false);
    return new SegmentViewHolder(binding);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    RoutePreviewTopFragmentItemViewBinding binding = ((SegmentViewHolder) holder).getBinding();

    // Marks progress: with selectedIndex 2, rows 0 to 2 are blue and rows 3 onward have no tint.
    if(position <= selectedIndex){
      binding.segmentLeftDot.setImageTintList(binding.segmentDot.getContext().getColorStateList(R.color.segment_blue));
      binding.segmentDot.setImageTintList(binding.segmentDot.getContext().getColorStateList(R.color.segment_blue));
    } else {
      binding.segmentLeftDot.setImageTintList(null);;
      binding.segmentDot.setImageTintList(null);;
    }

    // The first row is always blue and hides its left dot because nothing comes before it.
    if(position == 0){
      binding.segmentLeftDot.setImageTintList(binding.segmentDot.getContext().getColorStateList(R.color.segment_blue));
      binding.segmentDot.setImageTintList(binding.segmentDot.getContext().getColorStateList(R.color.segment_blue));
      binding.segmentLeftDot.setVisibility(View.GONE);
    }else{
      binding.segmentLeftDot.setVisibility(View.VISIBLE);
    }

    TextView tv = binding.segmentInfo;
    StringBuilder sb = new StringBuilder();
    if (position < segments.size()) {
      RouteSegment segment = segments.get(position);
      // Sums the minutes of every key point in the segment; null entries add nothing.
      double timeMinutes = 0;
      for (Map.Entry<Integer, DistanceTime> dtEntry : segment.getKeyPointDistanceTimes()
          .entrySet()) {
        timeMinutes += dtEntry != null ? dtEntry.getValue()
            .getTimeMinutes() : 0;
      }
      // The floor number comes first, giving text such as "3, 2 min".
      sb.append(segment.getFloorNumber());
      // Rounding half up: 0.3 + 0.1 = 0.4 gives 0 and shows "<1 min", while 1.6 gives "2 min".
      long minutes = Math.round(timeMinutes);
      if (minutes == 0) {
        sb.append(", <1 min");
      } else {
        sb.append(", ");
        sb.append(minutes);
        sb.append(" min");
      }
    }

    tv.setText(sb.toString());

    // The lambda captures the bound position; every data change goes through notifyDataSetChanged,
    // so rows are rebound and this stays current.
    binding.segmentParent.setOnClickListener((v) -> onSegmentClicked(position, v));
  }

  private void onSegmentClicked(int position, View v) {
    // Clicking the already selected segment does nothing and does not notify the listener.
    if (position != selectedIndex) {
      listener.onSegmentChanged(segments.get(position), position);
      selectedIndex = position;
      notifyDataSetChanged();
    }
  }

  @Override
  public int getItemCount() {
    // Always non-null after construction, so this returns the list size.
    if (segments != null) {
      return segments.size();
    }
    return 0;
  }

  static final class SegmentViewHolder extends RecyclerView.ViewHolder {

    private RoutePreviewTopFragmentItemViewBinding binding;

    SegmentViewHolder(RoutePreviewTopFragmentItemViewBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }

    public final RoutePreviewTopFragmentItemViewBinding getBinding() {
      return binding;
    }
  }

  public interface Listener {

    void onSegmentChanged(RouteSegment segment, int index);
  }
}
