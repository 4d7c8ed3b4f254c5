/*
 * Concrete binding for the search body. The constructor maps the root and nine views that have ids
 * into a ten-slot array and passes them to the base type in field-name order. It then stores
 * itself on the root and asks for a first pass. With no variables or observable fields, each pass
 * only clears the dirty flags. When this binding is nested in the dialog's binding, that parent
 * calls invalidateAll and runs the passes.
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
 * Binds layout/search_fragment_ui.xml: finds the views from the root tagged "layout/search_fragment_ui_0"
 * and holds them; the layout has no variables, so nothing is bound.
 */
public class SearchFragmentUiBindingImpl extends SearchFragmentUiBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The layout has no include tags.
    sIncludes = null;
    // Ids map to slots in this order: a slot number decides which bindings[] entry becomes which
    // field below.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.filteredCategoriesFlow, 1);
    sViewsWithIds.put(R.id.rvSearchResults, 2);
    sViewsWithIds.put(R.id.emptySearchResultsError, 3);
    sViewsWithIds.put(R.id.preSearchContainer, 4);
    sViewsWithIds.put(R.id.myLocation, 5);
    sViewsWithIds.put(R.id.tvTitleTags, 6);
    sViewsWithIds.put(R.id.tagsContainer, 7);
    sViewsWithIds.put(R.id.emptyRecentSearchesError, 8);
    sViewsWithIds.put(R.id.rvRecentSearches, 9);
  }

  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  /**
   * Bit 0 is "bind everything", set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public SearchFragmentUiBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // There are ten slots: slot 0 for the root and slots 1 to 9 for the ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private SearchFragmentUiBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow field-name order while the slots follow the id table, so the indices
    // jump around. For example, emptyRecentSearchesError comes first but maps to
    // R.id.emptyRecentSearchesError, which is slot 8, so it takes bindings[8].
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[3]
        , (androidx.constraintlayout.helper.widget.Flow) bindings[1]
        , (android.widget.TextView) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[9]
        , (androidx.recyclerview.widget.RecyclerView) bindings[2]
        , (androidx.constraintlayout.helper.widget.Flow) bindings[7]
        , (android.widget.TextView) bindings[6]);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the layout tag that mapBindings matched on the root.
    this.mboundView0.setTag(null);
    // Lets DataBindingUtil.getBinding(root) return this binding.
    setRootTag(root);
    // Schedules the first pass. When nested, the containing binding's pass runs it.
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
      // Any set bit means a pass is pending, including the all-ones starting value.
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
    // No observable fields are registered, so no change ever reaches here.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Taken and reset under the lock, so an invalidateAll that arrives during the pass is kept
      // for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // No expressions to bind.
  }
}
