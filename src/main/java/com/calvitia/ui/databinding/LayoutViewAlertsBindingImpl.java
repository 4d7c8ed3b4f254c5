/*
 * Builds the alerts binding from a view tree: mapBindings fills four slots, the root plus three
 * views with ids. The private constructor casts them and passes them to the parent, then clears
 * the root's layout tag through the public alertsContainer field. invalidateAll,
 * hasPendingBindings and executeBindings share mDirtyFlags under the object's lock.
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
 * Binds layout/layout_view_alerts.xml: finds the views from the root tagged
 * "layout/layout_view_alerts_0".
 */
public class LayoutViewAlertsBindingImpl extends LayoutViewAlertsBinding {

  /**
   * Null, as the layout includes no other bound layouts.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots 1 to 3 for the views with ids; slot 0 goes to the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnViewAlerts, 1);
    sViewsWithIds.put(R.id.tvSubtitle, 2);
    sViewsWithIds.put(R.id.tvTitle, 3);
  }

  /**
   * Flag per variable (bit none), and bit 0 for "bind everything" set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LayoutViewAlertsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 4 is the three id slots plus the root's slot 0.
    this(bindingComponent, root,
        mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private LayoutViewAlertsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The root in slot 0 goes straight into alertsContainer, so this class keeps no separate root
    // field.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.Button) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]);
    // Clears the tag that mapBindings used to find the root.
    this.alertsContainer.setTag(null);
    setRootTag(root);
    // Starts with bindings pending, so the first frame runs executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 0 is the only flag, so it is assigned directly.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Non-zero until executeBindings clears the flags.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns false for every id, telling the caller the variable was not taken.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so no change leads to a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Clearing the flags under the lock ends the pending state.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
}
