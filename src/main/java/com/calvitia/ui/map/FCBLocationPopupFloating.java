/*
 * Shows a list of caller-supplied rows in a drop-down popup and reports which row was tapped. The
 * rows are added to an inflated root layout, and each gets a fresh view id. A tap passes that id
 * to the listener and dismisses the popup.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvitia.ui.databinding.LayoutFloatingPopupBinding;
import com.calvitia.map.utils.UnitsConverter;

import java.util.List;

/**
 * Popup view class for displaying the given item layouts.
 */
public class FCBLocationPopupFloating extends PopupWindow {

  private int itemCount;

  private MapThemesPopupFloatingListener listener;

  public FCBLocationPopupFloating(final Context context, List<ConstraintLayout> list) {
    super(context);

    setupContent(context, list);
  }

  private void setupContent(final Context context, List<ConstraintLayout> list) {
    LayoutFloatingPopupBinding binding = LayoutFloatingPopupBinding.inflate(LayoutInflater.from(context));
    if (list != null && !list.isEmpty()) {
      itemCount = list.size();
      for (int i = 0; i < list.size(); i++) {
        ConstraintLayout layout = list.get(i);
        // The generated id replaces any id the row already had, so the listener receives these ids
        // rather than ids from the row layouts.
        layout.setId(View.generateViewId());
        layout.setOnClickListener(this::onLayoutClicked);
        ((LinearLayout) binding.getRoot()).addView(layout);
      }
    }

    setContentView(binding.getRoot());

    setOverlapAnchor(true);
    setOutsideTouchable(true);
    setElevation(10);
    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setFocusable(true);
  }

  private void onLayoutClicked(View v) {
    if (listener != null)
      listener.onItemClicked(v.getId());
    dismiss();
  }

  public void show(View anchor) {
    if (isShowing()) return;

    // Shifts left by 230 dp and up by half of 21 dp for one row or half of 42 dp otherwise, so the
    // popup overlaps its anchor.
    showAsDropDown(anchor, -UnitsConverter.dpToPx(230, anchor.getContext())
        , -(UnitsConverter.dpToPx(itemCount == 1 ? 21 : 42, anchor.getContext()) / 2), Gravity.START);
  }

  public void setListener(MapThemesPopupFloatingListener listener) {
    this.listener = listener;
  }
}
