/*
 * Builds the concrete binding with mapBindings, which walks the root and fills an 11-slot array:
 * slot 0 is the root ConstraintLayout, slots 1 to 8 are the views with ids, and slot 10 is the
 * side menu binding. mDirtyFlags controls rebinding: invalidateAll sets the bind-everything bit
 * and asks for a rebind, and executeBindings clears the flags and runs the side menu's bindings.
 * hasPendingBindings reports pending work in either binding, and lifecycle owner and invalidation
 * calls are passed on to the side menu, so the included binding stays in step with this one.
 */
package com.calvitia.template_campus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.calvitia.template_campus.BR;
import com.calvitia.template_campus.R;
import com.calvitia.template_core.ui.MallmAppViewModel;

/**
 * Binds layout/activity_calvitia_app_template_main.xml: finds the views from the root tagged
 * "layout/activity_calvitia_app_template_main_0" and the included side menu (bindings[10]). The
 * layout binds no expression to viewmodel, so setting it only stores it.
 */
public class ActivityCalvitiaAppTemplateMainBindingImpl extends ActivityCalvitiaAppTemplateMainBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The array size of 11 must cover the highest slot used, the include at 10; setIncludes places
    // layout_side_menu inside view 0.
    sIncludes = new ViewDataBinding.IncludedLayouts(11);
    sIncludes.setIncludes(0, new String[] {"layout_side_menu"}, new int[] {10},
        new int[] {R.layout.layout_side_menu});
    // The numbers are the array slots that mapBindings fills for each view id; they must match the
    // indexes the private constructor casts.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.app_bar_layout, 1);
    sViewsWithIds.put(R.id.bottom_navigation_view, 2);
    sViewsWithIds.put(R.id.fl_map_content, 3);
    sViewsWithIds.put(R.id.inAppNotificationsContainer, 4);
    sViewsWithIds.put(R.id.progress_bar_container, 5);
    sViewsWithIds.put(R.id.progress_message, 6);
    sViewsWithIds.put(R.id.toolbar, 7);
    sViewsWithIds.put(R.id.tv_debug, 8);
  }

  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  /**
   * Bit 0: viewmodel; bit 1: "bind everything", set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityCalvitiaAppTemplateMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private ActivityCalvitiaAppTemplateMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.google.android.material.appbar.AppBarLayout) bindings[1]
        , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[2]
        , (android.widget.FrameLayout) bindings[3]
        , (androidx.fragment.app.FragmentContainerView) bindings[4]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (com.calvitia.template_core.databinding.LayoutSideMenuBinding) bindings[10]
        , (androidx.appcompat.widget.Toolbar) bindings[7]
        , (android.widget.TextView) bindings[8]);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the layout tag string read during mapping; setRootTag then links the root view to
    // this binding.
    this.mboundView0.setTag(null);
    setContainedBinding(this.sideMenu);
    setRootTag(root);
    // Replaces the all-ones initial flags with the bind-everything bit, so the first
    // executeBindings pass runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // The flags become 2 here, and hasPendingBindings reports them as pending until
      // executeBindings sets them back to 0.
      mDirtyFlags = 0x2L;
    }
    sideMenu.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Even when this binding is clean, pending work in the side menu still counts.
    return sideMenu.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only viewmodel is accepted; BR.listener (5) or any other id returns false, which tells the
    // caller this layout has no such variable.
    if (BR.viewmodel == variableId) {
      setViewmodel((MallmAppViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewmodel(@Nullable MallmAppViewModel viewmodel) {
    // Neither mDirtyFlags nor requestRebind is touched.
    this.mViewmodel = viewmodel;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passed on so the included side menu uses the same lifecycle owner as this binding.
    sideMenu.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so no field change ever triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // The flags are cleared under the lock before any work, so an invalidateAll during the pass
      // sets them again and is not lost.
      mDirtyFlags = 0;
    }
    // Runs the side menu's pending bindings as part of this pass.
    executeBindingsOn(sideMenu);
  }
}
