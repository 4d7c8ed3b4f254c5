/*
 * Concrete binding for the delete-data layout. mapBindings fills a three-slot array from the root:
 * the message TextView in slot 1 and the button in slot 2 go up to the abstract class, and the
 * root LinearLayout in slot 0 stays here. With no variables or observed fields, the only state is
 * the dirty flag, which invalidateAll sets and executeBindings clears.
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
 * Binds layout/fragment_delete_data.xml: finds the views from the root tagged "layout/fragment_delete_data_0"
 * and holds them; the layout has no variables, so nothing is bound.
 */
public class FragmentDeleteDataBindingImpl extends FragmentDeleteDataBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_delete_data_message, 1);
    sViewsWithIds.put(R.id.btn_delete_data, 2);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Bit 0 is "bind everything", set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public FragmentDeleteDataBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentDeleteDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots go in the parent constructor's order, button then text, so bindings[2] comes before
    // bindings[1]. Swapping them would fail the cast to Button.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[2]
        , (android.widget.TextView) bindings[1]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Stores this binding under a keyed tag on the root so DataBindingUtil.getBinding can return
    // it later. That keyed tag does not disturb the plain tag cleared just above.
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
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // No expressions to bind.
  }
}
