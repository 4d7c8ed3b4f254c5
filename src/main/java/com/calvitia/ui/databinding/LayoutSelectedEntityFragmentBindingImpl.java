/*
 * Turns an inflated selected-entity sheet into a binding object that holds its views. The public
 * constructor has mapBindings walk the view tree into a 17-slot array. The private constructor
 * casts each slot to its view type and hands the views to the parent, then tags the root and calls
 * invalidateAll. invalidateAll, hasPendingBindings and executeBindings share mDirtyFlags under the
 * object's lock: the first sets it to 1, the second reports any non-zero value, and the third
 * resets it to 0 without touching a view.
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
 * Binds layout/layout_selected_entity_fragment.xml: finds the views from the root tagged "layout/layout_selected_entity_fragment_0"
 * and holds them; the layout has no variables, so nothing is bound.
 */
public class LayoutSelectedEntityFragmentBindingImpl extends LayoutSelectedEntityFragmentBinding {

  /**
   * Null because the layout has no included layouts, so mapBindings creates no nested bindings.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each view id to its slot in the array that mapBindings fills. Slot 0 is kept for the
    // tagged root, so the ids take slots 1 to 16.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.dragControl, 1);
    sViewsWithIds.put(R.id.ivEntityLogo, 2);
    sViewsWithIds.put(R.id.selectedEntityName, 3);
    sViewsWithIds.put(R.id.selectedEntityCategory, 4);
    sViewsWithIds.put(R.id.tvBuildingName, 5);
    sViewsWithIds.put(R.id.openCloseContainer, 6);
    sViewsWithIds.put(R.id.openCloseStatus, 7);
    sViewsWithIds.put(R.id.tvDistance, 8);
    sViewsWithIds.put(R.id.cbFavorite, 9);
    sViewsWithIds.put(R.id.buttonsContainer, 10);
    sViewsWithIds.put(R.id.btnNavigate, 11);
    sViewsWithIds.put(R.id.btnAddToItinerary, 12);
    sViewsWithIds.put(R.id.btnDetails, 13);
    sViewsWithIds.put(R.id.btnAlerts, 14);
    sViewsWithIds.put(R.id.btnPromotion, 15);
    sViewsWithIds.put(R.id.btnCall, 16);
  }

  /**
   * The root, found by its layout tag and placed in slot 0; the parent class has no public field
   * for it.
   */
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Bit 0 is "bind everything", set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LayoutSelectedEntityFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 17 is the 16 id slots plus slot 0 for the root, so the array can hold index 16.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }

  private LayoutSelectedEntityFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Views go in the parent's parameter order, not slot order: btnAddToItinerary, slot 12, comes
    // first, and tvDistance, slot 8, comes last. The 0 means no observable fields are tracked.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[12]
        , (android.widget.Button) bindings[14]
        , (android.widget.Button) bindings[16]
        , (android.widget.Button) bindings[13]
        , (android.widget.Button) bindings[11]
        , (android.widget.Button) bindings[15]
        , (android.view.View) bindings[10]
        , (android.widget.CheckBox) bindings[9]
        , (android.view.View) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.view.View) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[8]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the layout tag that mapBindings used to find the root, now that the view is stored.
    this.mboundView0.setTag(null);
    // Stores this binding on the root view, so DataBindingUtil.getBinding can return it from that
    // view.
    setRootTag(root);
    // Starts the binding dirty, so the first rebind runs executeBindings once.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns rather than ORs, because bit 0 is the only flag this layout uses.
      mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings for a later frame instead of running it now.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // True from construction until executeBindings has run, because only that method sets the
      // flags to 0.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Nothing checks variableId, so every id, known or not, is reported as set.
    boolean variableSet = true;
    // The layout has no variables.
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With a local field count of 0, no field is registered, so no change is handled.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Reading and clearing the flags inside one lock keeps an invalidateAll from another thread
      // from falling between the two steps. After this, hasPendingBindings returns false.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // No expressions to bind.
  }
}
