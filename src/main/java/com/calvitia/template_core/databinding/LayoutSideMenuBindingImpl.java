/*
 * Connects the side menu's rows to the listener variable through a dirty-flag scheme. setListener
 * and invalidateAll each set a bit in mDirtyFlags and ask for a rebind. executeBindings later
 * takes and clears the flags under the lock, and when either bit is set it installs fresh click
 * handlers on the six rows, capturing the listener current at that moment. mDirtyFlags is shared
 * between the setters and the binding pass and is guarded by synchronized(this).
 */
package com.calvitia.template_core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvitia.template_core.BR;
import com.calvitia.template_core.R;
import com.calvitia.template_core.ui.main.interfaces.IOnSideMenuItemClicked;

/**
 * Binds layout/layout_side_menu.xml: finds the views from the root tagged "layout/layout_side_menu_0"
 * (the MotionLayout, bindings[0]) and points the click of each row at the listener's method for
 * it, as {@code android:onClick="@{() -> listener.onXxxClicked()}"} would. A tap while no listener
 * is set does nothing.
 */
public class LayoutSideMenuBindingImpl extends LayoutSideMenuBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * Maps each view id to its slot in the bindings array; slot 0, the root, is found by its tag
   * instead of an id.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.side_menu_background_clickable, 1);
    sViewsWithIds.put(R.id.side_menu_close, 2);
    sViewsWithIds.put(R.id.side_menu_panel, 3);
    sViewsWithIds.put(R.id.tv_side_menu_change_building, 4);
    sViewsWithIds.put(R.id.tv_side_menu_explore, 5);
    sViewsWithIds.put(R.id.tv_side_menu_home, 6);
    sViewsWithIds.put(R.id.tv_side_menu_map, 7);
    sViewsWithIds.put(R.id.tv_side_menu_news_feed, 8);
    sViewsWithIds.put(R.id.tv_side_menu_settings, 9);
  }

  /**
   * Bit 0: listener; bit 1: "bind everything", set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LayoutSideMenuBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The array has 10 slots: the root plus the nine id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private LayoutSideMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.LinearLayout) bindings[3]
        , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[0]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[9]);
    // The layout tag has already been used by the mapper, so it is cleared; setRootTag then
    // attaches this binding to the root view.
    this.sideMenuParent.setTag(null);
    setRootTag(root);
    // Sets bit 1 so that the first executeBindings installs click handlers even if no listener is
    // ever set; taps then do nothing.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigning instead of OR-ing replaces the all-ones starting value with just the full-rebind
      // bit.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // True from construction until the first executeBindings, and again after each setListener
      // until the next pass.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.listener == variableId) {
      setListener((IOnSideMenuItemClicked) variable);
      return true;
    }
    // Any other id, such as BR._all (0), is refused with false, telling the caller that this
    // layout has no such variable.
    return false;
  }

  @Override
  public void setListener(@Nullable IOnSideMenuItemClicked listener) {
    // The field is written before the flag is set, and executeBindings reads the field after
    // taking the flags, so the rebind this call schedules sees the new listener.
    this.mListener = listener;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    // Tells observers of this binding that the variable changed; the rows themselves change only
    // at the next executeBindings.
    notifyPropertyChanged(BR.listener);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count is 0, so no observable object is watched and there is never a change
    // to handle.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    IOnSideMenuItemClicked listener = mListener;
    // 0x3 covers both bits: flags of 0x1 after setListener or 0x2 after invalidateAll both rewire
    // the rows, while 0 skips the work.
    if ((dirtyFlags & 0x3L) != 0) {
      // Each lambda captures the listener read above, so a later setListener has no effect on taps
      // until the next pass replaces these handlers.
      tvSideMenuHome.setOnClickListener(v -> {
        if (listener != null) listener.onHomeClicked();
      });
      tvSideMenuMap.setOnClickListener(v -> {
        if (listener != null) listener.onMapClicked();
      });
      tvSideMenuExplore.setOnClickListener(v -> {
        if (listener != null) listener.onExploreClicked();
      });
      tvSideMenuNewsFeed.setOnClickListener(v -> {
        if (listener != null) listener.onFeedClicked();
      });
      tvSideMenuSettings.setOnClickListener(v -> {
        if (listener != null) listener.onSettingsClicked();
      });
      tvSideMenuChangeBuilding.setOnClickListener(v -> {
        if (listener != null) listener.onChangeBuildingClicked();
      });
    }
  }
}
