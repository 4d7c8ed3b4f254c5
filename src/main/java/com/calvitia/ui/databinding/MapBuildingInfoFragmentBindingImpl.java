/*
 * Shows a building's long name in the info panel's text view and holds the close button and
 * description view for callers. Setting buildingInfo or calling invalidateAll sets a bit in
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under the
 * lock and writes the name. The public constructor maps the four tagged views from the root and
 * then marks everything dirty, so the first binding pass writes the text.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.BR;
import com.calvitia.ui.R;

/**
 * Binds layout/map_building_info_fragment.xml: finds the views from the root tagged
 * "layout/map_building_info_fragment_0" and fills them from the variables when bindings run.
 */
public class MapBuildingInfoFragmentBindingImpl extends MapBuildingInfoFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is the root and slot 1 the bound text view; the two views with ids take slots 2 and
    // 3, which the private constructor casts to the button and the description view.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnClose, 2);
    sViewsWithIds.put(R.id.tvBuildingDescription, 3);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  @NonNull
  private final android.widget.TextView mboundView1;

  /**
   * Flag per variable (bit 0: buildingInfo), and bit 1 for "bind everything" set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MapBuildingInfoFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The 4 is the size of the bindings array, one entry for each slot from 0 to 3.
    this(bindingComponent, root,
        mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private MapBuildingInfoFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[2]
        , (android.widget.TextView) bindings[3]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the layout tag by which mapBindings found this view.
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.TextView) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    // Replaces the all-ones start value of mDirtyFlags with the full-rebind bit 0x2, so the first
    // pass binds everything.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Any set bit, whether from a variable or from invalidateAll, counts as pending.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.buildingInfo == variableId) {
      setBuildingInfo((com.calvitia.positioning.coreObjects.BuildingInfo) variable);
    } else {
      // Ids this layout does not declare are ignored and reported with false.
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setBuildingInfo(@Nullable com.calvitia.positioning.coreObjects.BuildingInfo buildingInfo) {
    this.mBuildingInfo = buildingInfo;
    synchronized (this) {
      // Only bit 0 is ORed in, so a full rebind that is already pending stays pending.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.buildingInfo);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, since the local field count passed to super is 0.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reading and clearing the flags in one locked step means a setter that runs during binding
    // sets a fresh bit and gets another pass, so its change is not lost.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.calvitia.positioning.coreObjects.BuildingInfo buildingInfo = mBuildingInfo;
    java.lang.String buildingInfoLongName = null;
    // Mask 0x3 covers both the variable bit and the full-rebind bit: after setBuildingInfo the
    // flags are 0x1, after invalidateAll they are 0x2, and either one passes. A null buildingInfo
    // leaves the name null, so the text is set to null.
    if ((dirtyFlags & 0x3L) != 0) {
      if (buildingInfo != null) {
        buildingInfoLongName = buildingInfo.getLongName();
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, buildingInfoLongName);
    }
  }
}
