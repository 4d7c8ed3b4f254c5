/*
 * Concrete binding for the search dialog. The constructor walks the inflated tree once and
 * collects four things into a four-slot array: the root, the two views that have ids, and the
 * nested search_fragment_ui binding. It passes them to the base type. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each also act on the nested binding,
 * so the dialog and its body refresh as one unit.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.calvitia.ui.R;

/**
 * Binds layout/search_dialog_fragment.xml: finds the views from the root tagged "layout/search_dialog_fragment_0"
 * and holds them; the layout has no variables, so nothing is bound.
 */
public class SearchDialogFragmentBindingImpl extends SearchDialogFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // There are four slots: 0 is the root, 1 is searchView, 2 is searchNoResults and 3 is the
    // include.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    // The include sits inside the view in slot 0, and its binding, inflated from
    // search_fragment_ui, lands in slot 3.
    sIncludes.setIncludes(0, new String[] {"search_fragment_ui"}, new int[] {3},
        new int[] {R.layout.search_fragment_ui});
    // Maps view ids to slots for views that have no binding tag; mapBindings looks up each id
    // while it walks the tree.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.searchView, 1);
    sViewsWithIds.put(R.id.searchNoResults, 2);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Bit 0 is "bind everything", set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public SearchDialogFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings has to fill the array before the private constructor runs, because the arguments
    // of this(...) must be ready before the call.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private SearchDialogFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A count of 0 local fields means no observable-field listener is ever registered.
    super(bindingComponent, root, 0
        , (com.calvitia.ui.databinding.SearchFragmentUiBinding) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (androidx.appcompat.widget.SearchView) bindings[1]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the layout tag that mapBindings matched on the root, now that the mapping is done.
    this.mboundView0.setTag(null);
    // Makes the include send its rebind requests to this binding, so both refresh in the same
    // pass.
    setContainedBinding(this.layoutSearchFragment);
    // Stores this binding on the root, so DataBindingUtil.getBinding(root) returns it.
    setRootTag(root);
    // Schedules the first binding pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    // Marks the include dirty too; its pass then runs inside this binding's executeBindings.
    layoutSearchFragment.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Any set bit means a pass is pending, including the all-ones starting value.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // The include can have pending work even when this binding has none, for example after it was
    // invalidated on its own.
    if (layoutSearchFragment.hasPendingBindings()) {
      return true;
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
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Forwarded so that the include follows the same lifecycle as the dialog.
    layoutSearchFragment.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so nothing arrives here that would need a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // The flags are read and cleared under the lock, so an invalidateAll that arrives during
      // this pass still counts for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Runs the include's pending bindings now, within this same pass.
    executeBindingsOn(layoutSearchFragment);
  }
}
