/*
 * Binds the steps screen, including one nested binding for an included alerts layout. The static
 * tables tell mapBindings which of the nine slots hold plain views and which slot holds the
 * include. The constructor therefore receives both views and a ready LayoutViewAlertsBinding in
 * slot 6. After construction, this binding links the nested one to itself. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each pass through to the nested
 * binding, so both stay in the same state. This layout binds no expressions of its own.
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
 * Binds layout/steps_fragment.xml: finds the views from the root tagged "layout/steps_fragment_0"
 * and holds them; the layout has no variables, so nothing is bound.
 */
public class StepsFragmentBindingImpl extends StepsFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Nine slots cover the root, seven id-mapped views and one include.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    // The include sits under the view in slot 0 (the root) and takes slot 6 for its binding. Its
    // tag name and layout id must name the same layout.
    sIncludes.setIncludes(0, new String[] {"layout_view_alerts"}, new int[] {6},
        new int[] {R.layout.layout_view_alerts});
    // Slot 6 is absent from the id map because the include table fills it.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvStepsPrev, 1);
    sViewsWithIds.put(R.id.tabLayout, 2);
    sViewsWithIds.put(R.id.tvStepsNext, 3);
    sViewsWithIds.put(R.id.btnMinimize, 4);
    sViewsWithIds.put(R.id.viewPager2, 5);
    sViewsWithIds.put(R.id.alertsFragmentContainer, 7);
    sViewsWithIds.put(R.id.rvSteps, 8);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Bit 0 is "bind everything", set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public StepsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 9 must match the size given to IncludedLayouts, covering slots 0 to 8.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private StepsFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // bindings[6] already holds a LayoutViewAlertsBinding built by mapBindings, not a View, hence
    // the binding-typed cast.
    super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[7]
        , (android.widget.ImageButton) bindings[4]
        , (com.calvitia.ui.databinding.LayoutViewAlertsBinding) bindings[6]
        , (androidx.recyclerview.widget.RecyclerView) bindings[8]
        , (com.google.android.material.tabs.TabLayout) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (androidx.viewpager2.widget.ViewPager2) bindings[5]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Links the alerts binding to this one, so a rebind requested by the alerts binding is routed
    // through this binding's pass.
    setContainedBinding(this.layoutViewAlerts);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    // Invalidating the nested binding too makes the next pass refresh the included layout as well.
    layoutViewAlerts.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // This binding counts as pending while either its own flags or the nested binding's flags are
    // set.
    if (layoutViewAlerts.hasPendingBindings()) {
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
    // Passing the same owner on keeps any lifecycle-aware data in the included layout tied to the
    // fragment's lifecycle.
    layoutViewAlerts.setLifecycleOwner(lifecycleOwner);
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
    // Runs the nested binding's pending work inside this pass, after this binding's flags are
    // cleared.
    executeBindingsOn(layoutViewAlerts);
  }
}
