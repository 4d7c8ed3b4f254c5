/*
 * Builds the with-cover header binding from an inflated view tree. mapBindings places the tagged
 * root and 19 views with ids into a 20-slot array. The private constructor casts each slot,
 * including the FrameLayout and RecyclerView cover views, and passes them to the parent. It then
 * clears the root tag, stores the binding on the root and calls invalidateAll. mDirtyFlags,
 * guarded by the object's lock, is the only state shared by invalidateAll, hasPendingBindings and
 * executeBindings.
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
 * Binds layout/layout_selected_entity_fragment_with_cover.xml: finds the views from the root tagged "layout/layout_selected_entity_fragment_with_cover_0"
 * and holds them; the layout has no variables, so nothing is bound.
 */
public class LayoutSelectedEntityFragmentWithCoverBindingImpl extends LayoutSelectedEntityFragmentWithCoverBinding {

  /**
   * Null: the layout has no included layouts that need their own binding.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Id-to-slot table for mapBindings. Slot 0 is the root, so the cover container takes slot 2,
    // ivSingleCover slot 3 and rvEntityBackground slot 4.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.dragControl, 1);
    sViewsWithIds.put(R.id.coverImagesSubContainer, 2);
    sViewsWithIds.put(R.id.ivSingleCover, 3);
    sViewsWithIds.put(R.id.rvEntityBackground, 4);
    sViewsWithIds.put(R.id.ivEntityLogo, 5);
    sViewsWithIds.put(R.id.selectedEntityName, 6);
    sViewsWithIds.put(R.id.selectedEntityCategory, 7);
    sViewsWithIds.put(R.id.tvBuildingName, 8);
    sViewsWithIds.put(R.id.openCloseContainer, 9);
    sViewsWithIds.put(R.id.openCloseStatus, 10);
    sViewsWithIds.put(R.id.tvDistance, 11);
    sViewsWithIds.put(R.id.cbFavorite, 12);
    sViewsWithIds.put(R.id.buttonsContainer, 13);
    sViewsWithIds.put(R.id.btnNavigate, 14);
    sViewsWithIds.put(R.id.btnAddToItinerary, 15);
    sViewsWithIds.put(R.id.btnDetails, 16);
    sViewsWithIds.put(R.id.btnAlerts, 17);
    sViewsWithIds.put(R.id.btnPromotion, 18);
    sViewsWithIds.put(R.id.btnCall, 19);
  }

  /**
   * The root, taken from slot 0; it has no public field in the parent.
   */
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Bit 0 is "bind everything", set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LayoutSelectedEntityFragmentWithCoverBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 20 is the 19 id slots plus slot 0, so the highest slot, 19 for btnCall, fits.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }

  private LayoutSelectedEntityFragmentWithCoverBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the parent's alphabetical parameters. For example, coverImagesSubContainer,
    // slot 2, is the ninth argument, and rvEntityBackground, slot 4, is the fifteenth.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[15]
        , (android.widget.Button) bindings[17]
        , (android.widget.Button) bindings[19]
        , (android.widget.Button) bindings[16]
        , (android.widget.Button) bindings[14]
        , (android.widget.Button) bindings[18]
        , (android.view.View) bindings[13]
        , (android.widget.CheckBox) bindings[12]
        , (android.widget.FrameLayout) bindings[2]
        , (android.view.View) bindings[1]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[3]
        , (android.view.View) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[11]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Removes the layout tag that mapBindings matched on, once the root is stored.
    this.mboundView0.setTag(null);
    // Lets DataBindingUtil.getBinding find this binding from the root view.
    setRootTag(root);
    // Leaves the binding marked pending until the first rebind runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Only bit 0 exists for this layout, so plain assignment is enough.
      mDirtyFlags = 0x1L;
    }
    // Defers executeBindings to a later frame.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // True between construction or invalidateAll and the next executeBindings.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // variableId is never compared, so every call reports the variable as set.
    boolean variableSet = true;
    // The layout has no variables.
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so this never asks for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Takes and clears the flags under one lock, which makes hasPendingBindings false
      // afterwards.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // No expressions to bind.
  }
}
