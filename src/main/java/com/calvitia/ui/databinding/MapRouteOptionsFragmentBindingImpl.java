/*
 * Maps the seven route option views by id into an eight-slot array, with slot 0 for the root
 * layout. It casts each view to CheckBox, Button or RadioButton for the base constructor. No
 * variables or expressions are declared, so a binding pass only clears the dirty bit that
 * invalidateAll sets in the constructor and on later calls.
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
 * Binds layout/map_route_options_fragment.xml: finds the views from the root tagged
 * "layout/map_route_options_fragment_0".
 */
public class MapRouteOptionsFragmentBindingImpl extends MapRouteOptionsFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The ids are numbered 1 to 7 in the same alphabetical order as the base constructor's
    // parameters, so slot and argument positions line up.
    sViewsWithIds.put(R.id.routeOptionsAccessibility, 1);
    sViewsWithIds.put(R.id.routeOptionsApply, 2);
    sViewsWithIds.put(R.id.routeOptionsElevators, 3);
    sViewsWithIds.put(R.id.routeOptionsEscalators, 4);
    sViewsWithIds.put(R.id.routeOptionsSetRouteOrder, 5);
    sViewsWithIds.put(R.id.routeOptionsSetRouteShortest, 6);
    sViewsWithIds.put(R.id.routeOptionsStairs, 7);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Flag per variable (bit none), and bit 0 for "bind everything" set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MapRouteOptionsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The 8 slots are the root and the seven ids above.
    this(bindingComponent, root,
        mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private MapRouteOptionsFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Each cast must match the view type in the layout; a different widget type would throw
    // ClassCastException here.
    super(bindingComponent, root, 0
        , (android.widget.CheckBox) bindings[1]
        , (android.widget.Button) bindings[2]
        , (android.widget.CheckBox) bindings[3]
        , (android.widget.CheckBox) bindings[4]
        , (android.widget.RadioButton) bindings[5]
        , (android.widget.RadioButton) bindings[6]
        , (android.widget.CheckBox) bindings[7]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Drops the layout tag string from the root once the views are mapped.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 0 is the only flag and marks a pending pass until executeBindings clears it.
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
    // The layout takes no variables, so every id returns false.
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
      // Clearing the flag is the entire pass; the views keep whatever state callers set on them.
      mDirtyFlags = 0;
    }
  }
}
