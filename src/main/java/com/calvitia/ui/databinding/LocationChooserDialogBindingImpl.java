/*
 * Builds the location chooser dialog binding: mapBindings walks the root into a 6-slot array, the
 * root in slot 0 and the five views with ids in slots 1 to 5. The private constructor casts and
 * passes those five to the parent, keeps the root itself, then clears the root tag, stores the
 * binding on the root and marks everything dirty. mDirtyFlags, read and written under the object's
 * lock, tracks whether executeBindings still has to run.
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
 * Binds layout/location_chooser_dialog.xml: finds the views from the root tagged
 * "layout/location_chooser_dialog_0".
 */
public class LocationChooserDialogBindingImpl extends LocationChooserDialogBinding {

  /**
   * Null: the dialog layout has no bound included layouts.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Ids take slots 1 to 5, in the same order as the parent's parameters.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnSetLocationManually, 1);
    sViewsWithIds.put(R.id.ibClose, 2);
    sViewsWithIds.put(R.id.rvLocationList, 3);
    sViewsWithIds.put(R.id.svSearchLocation, 4);
    sViewsWithIds.put(R.id.tvDialogMessage, 5);
  }

  /**
   * The root from slot 0; the parent class exposes no field for it.
   */
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Flag per variable (bit none), and bit 0 for "bind everything" set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LocationChooserDialogBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 6 is the five id slots plus slot 0 for the root.
    this(bindingComponent, root,
        mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private LocationChooserDialogBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Here slot order and parameter order agree, so slot n is argument n.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[1]
        , (android.widget.ImageButton) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , (android.widget.SearchView) bindings[4]
        , (android.widget.TextView) bindings[5]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the layout tag that identified the root during mapping.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks bindings pending, so the first frame runs executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // A single flag bit, so it is assigned directly.
      mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings instead of running it now.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Non-zero from construction until executeBindings runs.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns false for every id: the layout declares no variables to accept.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so nothing triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Clears the flags atomically with the read, ending the pending state.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
}
