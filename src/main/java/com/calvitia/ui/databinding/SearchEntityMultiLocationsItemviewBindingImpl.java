/*
 * Concrete binding for a location row. The constructor maps the root and the five views that have
 * ids into a six-slot array, hands them to the base type, then asks for one first pass. The layout
 * has no variables, observable fields or includes, so executeBindings only clears the dirty flags.
 * The binding's work is done once the views are found.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binds layout/search_entity_multi_locations_itemview.xml: finds the views from the root tagged "layout/search_entity_multi_locations_itemview_0"
 * and holds them; the layout has no variables, so nothing is bound.
 */
public class SearchEntityMultiLocationsItemviewBindingImpl extends SearchEntityMultiLocationsItemviewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The layout has no include tags.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // These slot numbers select the constructor arguments below; for example, R.id.tvDistance maps
    // to slot 5, so bindings[5] becomes tvDistance.
    sViewsWithIds.put(R.id.tvBuildingName, 1);
    sViewsWithIds.put(R.id.tvFloorName, 2);
    sViewsWithIds.put(R.id.pbNearbyLandmarks, 3);
    sViewsWithIds.put(R.id.tvNearbyLandmarks, 4);
    sViewsWithIds.put(R.id.tvDistance, 5);
  }

  /**
   * Bit 0 is "bind everything", set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public SearchEntityMultiLocationsItemviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // There are six slots: slot 0 for the root and one for each id listed above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private SearchEntityMultiLocationsItemviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the root ConstraintLayout itself, so it also serves as
    // clExploreNavigationOptionItem.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ProgressBar) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[4]);
    // Clears the layout tag that mapBindings matched on the root.
    this.clExploreNavigationOptionItem.setTag(null);
    // Stores this binding on the root, so DataBindingUtil.getBinding on the row view finds it.
    setRootTag(root);
    // Schedules the first pass; that pass only resets the flags.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // True until the first pass clears the flags, then false until invalidateAll is called
      // again.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // The layout has no variables.
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // The flags are cleared under the lock so that a concurrent invalidateAll still counts as
      // pending.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // No expressions to bind.
  }
}
