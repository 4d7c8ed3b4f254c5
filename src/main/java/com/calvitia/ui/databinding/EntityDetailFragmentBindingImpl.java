/*
 * Finds the detail screen's views in one walk of the inflated tree and wires in the binding of the
 * included header layout. The static tables tell mapBindings which slot each view gets. The
 * private constructor casts the slots to the base class's fields and keeps the root and the
 * LinearLayout that hosts the include. Invalidation, pending checks, the lifecycle owner and
 * rebinds are each forwarded to the nested header binding, so they cover both. The layout declares
 * no variables, so a rebind of this object only clears its own flags before running the header's.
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
 * Binds layout/entity_detail_fragment.xml: finds the views from the root tagged "layout/entity_detail_fragment_0"
 * and holds them; the layout has no variables, so nothing is bound.
 */
public class EntityDetailFragmentBindingImpl extends EntityDetailFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // 22 slots: the root at 0, the LinearLayout at 2, the included header's binding at 3, and the
    // nineteen id'd views at 1 and 4 to 21.
    sIncludes = new ViewDataBinding.IncludedLayouts(22);
    // A view under the LinearLayout at index 2 that was inflated from
    // layout_selected_entity_fragment_with_cover is bound as a nested binding and stored at index
    // 3.
    sIncludes.setIncludes(2, new String[] {"layout_selected_entity_fragment_with_cover"}, new int[] {3},
        new int[] {R.layout.layout_selected_entity_fragment_with_cover});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.nestedScrollView, 1);
    sViewsWithIds.put(R.id.telephone, 4);
    sViewsWithIds.put(R.id.website, 5);
    sViewsWithIds.put(R.id.workingHours, 6);
    sViewsWithIds.put(R.id.about, 7);
    sViewsWithIds.put(R.id.facebook, 8);
    sViewsWithIds.put(R.id.instagram, 9);
    sViewsWithIds.put(R.id.twitter, 10);
    sViewsWithIds.put(R.id.tagsContainer, 11);
    sViewsWithIds.put(R.id.promotionsTitle, 12);
    sViewsWithIds.put(R.id.promotionsContainer, 13);
    sViewsWithIds.put(R.id.alertsFragmentContainer, 14);
    sViewsWithIds.put(R.id.telephoneGroup, 15);
    sViewsWithIds.put(R.id.websiteGroup, 16);
    sViewsWithIds.put(R.id.workingHoursGroup, 17);
    sViewsWithIds.put(R.id.aboutGroup, 18);
    sViewsWithIds.put(R.id.socialGroup, 19);
    sViewsWithIds.put(R.id.tagsGroup, 20);
    sViewsWithIds.put(R.id.btnMinimize, 21);
  }

  @NonNull
  private final android.widget.FrameLayout mboundView0;

  @NonNull
  private final android.widget.LinearLayout mboundView2;

  /**
   * Bit 0 is "bind everything", set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public EntityDetailFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
  }

  private EntityDetailFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base constructor takes its arguments in name order, so the slot indexes jump around;
    // bindings[3] is the header binding created by mapBindings, not a view.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[7]
        , (androidx.constraintlayout.widget.Group) bindings[18]
        , (android.widget.FrameLayout) bindings[14]
        , (android.widget.ImageButton) bindings[21]
        , (android.widget.ImageButton) bindings[8]
        , (android.widget.ImageButton) bindings[9]
        , (com.calvitia.ui.databinding.LayoutSelectedEntityFragmentWithCoverBinding) bindings[3]
        , (androidx.core.widget.NestedScrollView) bindings[1]
        , (android.widget.FrameLayout) bindings[13]
        , (android.widget.TextView) bindings[12]
        , (androidx.constraintlayout.widget.Group) bindings[19]
        , (androidx.constraintlayout.helper.widget.Flow) bindings[11]
        , (androidx.constraintlayout.widget.Group) bindings[20]
        , (android.widget.TextView) bindings[4]
        , (androidx.constraintlayout.widget.Group) bindings[15]
        , (android.widget.ImageButton) bindings[10]
        , (android.widget.TextView) bindings[5]
        , (androidx.constraintlayout.widget.Group) bindings[16]
        , (android.widget.TextView) bindings[6]
        , (androidx.constraintlayout.widget.Group) bindings[17]);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView2 = (android.widget.LinearLayout) bindings[2];
    this.mboundView2.setTag(null);
    // Registers the header as a child, so its rebinds run through this binding's pass instead of
    // being scheduled on their own.
    setContainedBinding(this.layoutSelectedEntityFragment);
    setRootTag(root);
    // Comes after setContainedBinding, because invalidateAll also invalidates the header and the
    // header's rebind request then goes to this binding.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    layoutSelectedEntityFragment.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // The header can be dirty while this binding is not, so both are checked.
    if (layoutSelectedEntityFragment.hasPendingBindings()) {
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
    // The header gets the same owner, so both bindings follow the same lifecycle.
    layoutSelectedEntityFragment.setLifecycleOwner(lifecycleOwner);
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
    // The header's bindings run after this binding clears its own flags, within the same pass.
    executeBindingsOn(layoutSelectedEntityFragment);
  }
}
