/*
 * Dialog that lists floors in sorted order and hands the tapped floor to a listener. The floors
 * map and the listener arrive through the two-argument constructor or newInstance. onCreateView
 * builds a vertical RecyclerView whose adapter calls back on each tap, and the dialog closes
 * before the listener is told. onResume widens the dialog window to full width with content
 * height.
 */
package com.calvitia.ui.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.FloorChooserDialogBinding;
import com.calvitia.ui.map.adapters.FloorChooserAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FloorChooserDialog extends DialogFragment {

  public interface FloorChooserDialogListener {

    /**
     * Called when the user selects floor from the floor chooser view.
     *
     * @param floorInfo, selected floor of the floor chooser view
     */
    void onFloorSelected(FloorInfo floorInfo);
  }

  private FloorChooserDialogBinding binding;
  private FloorChooserDialogListener listener;
  private List<FloorInfo> floors = new ArrayList<>();

  /**
   * Used by the system when it recreates the dialog. Floors and listener are not restored, so it
   * closes.
   */
  public FloorChooserDialog() {
  }

  public FloorChooserDialog(@NonNull Map<Integer, FloorInfo> floors, @NonNull FloorChooserDialogListener listener) {
    // Only the map values are kept, sorted by FloorInfo's own ordering, so the keys play no part
    // in the order shown.
    this.floors = new ArrayList<>(floors.values());
    Collections.sort(this.floors);
    this.listener = listener;
  }

  public static FloorChooserDialog newInstance(@NonNull Map<Integer, FloorInfo> floors, @NonNull FloorChooserDialogListener listener) {
    FloorChooserDialog fragment = new FloorChooserDialog(floors, listener);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setCancelable(true);
    // A null listener means the empty constructor was used. The dialog closes even if its state
    // was already saved, so it never shows an empty list.
    if (listener == null) {
      dismissAllowingStateLoss();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.floor_chooser_dialog, container, false);

    FloorChooserAdapter adapter = new FloorChooserAdapter(floors, this::onFloorClicked);
    binding.rvFloorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    binding.rvFloorList.setAdapter(adapter);
    binding.btnClose.setOnClickListener(this::onCloseClicked);
    return binding.getRoot();
  }

  private void onFloorClicked(FloorInfo floor) {
    // Dismisses first and then notifies, so the listener runs while this dialog is already
    // closing.
    dismiss();
    listener.onFloorSelected(floor);
  }

  private void onCloseClicked(View v) {
    dismiss();
  }

  @Override
  public void onResume() {
    /* Resize dialog dynamically */
    super.onResume();
    Context context = getContext();
    if (context != null) {
      // Requires the fragment's context to be an Activity; any other context would throw a
      // ClassCastException here.
      Activity activity = (Activity) context;
      Dialog dialog = getDialog();
      if (activity != null && dialog != null) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Window window = dialog.getWindow();
        if (window != null)
          window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    }
  }

  public static final String TAG = "FloorChooserDialog";
}
