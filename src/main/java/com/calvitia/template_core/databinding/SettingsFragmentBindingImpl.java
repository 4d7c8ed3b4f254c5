/*
 * Maps the settings screen's views into typed fields and runs the data-binding update cycle with
 * nothing to update. mapBindings walks the tree from the root and fills a 17-slot array: slot 0 is
 * the ScrollView root, and slots 1 to 16 are the views listed in sViewsWithIds. mDirtyFlags is set
 * by invalidateAll and cleared by executeBindings, so hasPendingBindings is true only between the
 * two.
 */
package com.calvitia.template_core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvitia.template_core.R;

/**
 * Binds layout/settings_fragment.xml: finds the views from the root tagged "layout/settings_fragment_0"
 * and holds them; the layout has no variables, so nothing is bound.
 */
public class SettingsFragmentBindingImpl extends SettingsFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * The values are slots in the bindings array, and each must be below the 17 passed to
   * mapBindings; for example, tv_term_of_user_policy takes 16, the last slot.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rb_12h, 1);
    sViewsWithIds.put(R.id.rb_24h, 2);
    sViewsWithIds.put(R.id.rb_auto, 3);
    sViewsWithIds.put(R.id.rb_feet, 4);
    sViewsWithIds.put(R.id.rb_meter, 5);
    sViewsWithIds.put(R.id.rg_distance_units, 6);
    sViewsWithIds.put(R.id.rg_time_format, 7);
    sViewsWithIds.put(R.id.route_options_accessibility, 8);
    sViewsWithIds.put(R.id.route_options_elevators, 9);
    sViewsWithIds.put(R.id.route_options_escalators, 10);
    sViewsWithIds.put(R.id.route_options_stairs, 11);
    sViewsWithIds.put(R.id.tv_attributions, 12);
    sViewsWithIds.put(R.id.tv_delete_my_data, 13);
    sViewsWithIds.put(R.id.tv_privacy_policy, 14);
    sViewsWithIds.put(R.id.tv_send_feedback, 15);
    sViewsWithIds.put(R.id.tv_term_of_user_policy, 16);
  }

  /**
   * The root ScrollView is not among the public fields, so it is kept privately from slot 0.
   */
  @NonNull
  private final android.widget.ScrollView mboundView0;

  /**
   * Bit 0 is "bind everything", set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public SettingsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The array has 17 slots: the root plus the 16 id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }

  private SettingsFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.RadioButton) bindings[1]
        , (android.widget.RadioButton) bindings[2]
        , (android.widget.RadioButton) bindings[3]
        , (android.widget.RadioButton) bindings[4]
        , (android.widget.RadioButton) bindings[5]
        , (android.widget.RadioGroup) bindings[6]
        , (android.widget.RadioGroup) bindings[7]
        , (androidx.appcompat.widget.SwitchCompat) bindings[8]
        , (androidx.appcompat.widget.SwitchCompat) bindings[9]
        , (androidx.appcompat.widget.SwitchCompat) bindings[10]
        , (androidx.appcompat.widget.SwitchCompat) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[16]);
    this.mboundView0 = (android.widget.ScrollView) bindings[0];
    // Clears the "layout/settings_fragment_0" tag after the mapper has used it; setRootTag then
    // attaches this binding to the root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Leaves the binding dirty, so one executeBindings pass runs before hasPendingBindings turns
    // false.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Replaces the all-ones starting value with the single full-rebind bit.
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
    // The layout has no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable objects are watched, so no change is ever handled.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Clearing the flags is the pass's only effect; afterwards hasPendingBindings returns false
      // until invalidateAll is called again.
      mDirtyFlags = 0;
    }
    // No expressions to bind.
  }
}
