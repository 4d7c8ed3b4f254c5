/*
 * Concrete binding for the tag list screen, including the nested empty-view binding. mapBindings
 * fills six slots: root 0, switch 1, create button 2, list 3, errorView 4 and the included
 * layout's binding 5. The child binding is registered with setContainedBinding. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each forward to the child, so it is
 * refreshed whenever this binding runs. The layout itself has no variables.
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
 * Binds layout/tags_list_fragment.xml: finds the views from the root tagged "layout/tags_list_fragment_0"
 * and holds them; the layout has no variables, so nothing is bound.
 */
public class TagsListFragmentBindingImpl extends TagsListFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // IncludedLayouts(6) matches the array size. setIncludes records that the container at slot 4
    // (errorView) holds an empty_view_sdk_ui_layout, whose binding goes to slot 5.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(4, new String[] {"empty_view_sdk_ui_layout"}, new int[] {5},
        new int[] {R.layout.empty_view_sdk_ui_layout});
    // errorView is not in this map because, as an include container, it carries a binding tag and
    // is found by that tag instead.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.switchShowTags, 1);
    sViewsWithIds.put(R.id.tagsCreate, 2);
    sViewsWithIds.put(R.id.rvTags, 3);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Bit 0 is "bind everything", set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public TagsListFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 6 covers slots 0 to 5, including the child binding at slot 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private TagsListFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.calvitia.ui.databinding.EmptyViewSdkUiLayoutBinding) bindings[5]
        , (android.widget.FrameLayout) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , (androidx.appcompat.widget.SwitchCompat) bindings[1]
        , (android.widget.Button) bindings[2]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Makes the child report to this binding, so the child's rebinds run as part of this binding's
    // passes.
    setContainedBinding(this.emptyViewIncludeLayout);
    // errorView's binding tag was needed only so mapBindings could place it at slot 4; clearing it
    // frees the view's tag.
    this.errorView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    // Invalidating the child as well means a full rebind also refreshes the included layout.
    emptyViewIncludeLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the child counts as pending here, so anyone waiting on this binding also
    // waits for the included layout.
    if (emptyViewIncludeLayout.hasPendingBindings()) {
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
    // Gives the child the same lifecycle owner, so both bindings observe with the same lifecycle.
    emptyViewIncludeLayout.setLifecycleOwner(lifecycleOwner);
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
    // Runs the child's pending bindings during this pass. This is the only work executeBindings
    // does, since this layout has no expressions of its own.
    executeBindingsOn(emptyViewIncludeLayout);
  }
}
