/*
 * Concrete binding for the floor changer layout, built from an array of root views instead of a
 * single view. mapBindings walks that array into a five-slot array. Slots 1 to 4 go to the parent
 * as the down and up buttons, the selector column and the group, and slot 0, a ConstraintLayout,
 * is kept here. The dirty flag is the only state: invalidateAll at the end of construction sets
 * bit 0, and executeBindings clears it.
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
 * Binds layout/layout_floor_changer.xml: finds the views from the root tagged
 * "layout/layout_floor_changer_0" (handed over as a one-element root array, so the layout works
 * both as an include and through the View[] path of the mapper).
 */
public class LayoutFloorChangerBindingImpl extends LayoutFloorChangerBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Ids map to slots 1 to 4 in the order the parent constructor takes its views, which is why
    // the mapBindings size is 5.
    sViewsWithIds.put(R.id.floorChangerDown, 1);
    sViewsWithIds.put(R.id.floorChangerUp, 2);
    sViewsWithIds.put(R.id.floorSelectorParent, 3);
    sViewsWithIds.put(R.id.grpFloorSelector, 4);
  }

  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  /**
   * Flag per variable (bit none), and bit 0 for "bind everything" set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LayoutFloorChangerBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View[] root) {
    this(bindingComponent, root,
        mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private LayoutFloorChangerBindingImpl(DataBindingComponent bindingComponent, View[] root,
      Object[] bindings) {
    // Only root[0] becomes the binding's root view. An empty array throws
    // ArrayIndexOutOfBoundsException here.
    super(bindingComponent, root[0], 0
        , (android.widget.ImageButton) bindings[1]
        , (android.widget.ImageButton) bindings[2]
        , (android.widget.LinearLayout) bindings[3]
        , (androidx.constraintlayout.widget.Group) bindings[4]);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    // The View[] overload of setRootTag tags every view in the array, not just root[0].
    setRootTag(root);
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
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
}
