/*
 * Connects the map screen's views to its listener and to the nested floor changer binding. The
 * constructor maps twenty slots from the root, hands the views to the parent class, registers the
 * floor changer as a child binding and creates one click callback with source id 1. The bottom
 * sheet container gets that callback on a full rebind. A click then reaches
 * _internalCallbackOnClick, which calls the listener current at that moment. Invalidation, pending
 * checks, binding passes and the lifecycle owner each pass through to the floor changer.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.calvitia.ui.BR;
import com.calvitia.ui.R;
import com.calvitia.ui.generated.callback.OnClickListener;

/**
 * Binds layout/map_fragment.xml: finds the views from the root tagged "layout/map_fragment_0" and
 * fills them from the variables when bindings run.
 */
public class MapFragmentBindingImpl extends MapFragmentBinding implements OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Twenty slots: 0 is the root, 1 the main layout, 2 the bottom sheet container, 3 the floor
    // changer binding, and 4 to 19 the views with ids.
    sIncludes = new ViewDataBinding.IncludedLayouts(20);
    // The view in slot 1 holds one include of layout_floor_changer, whose binding goes to slot 3.
    sIncludes.setIncludes(1, new String[] {"layout_floor_changer"}, new int[] {3},
        new int[] {R.layout.layout_floor_changer});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.assistedPositioningBtn, 4);
    sViewsWithIds.put(R.id.btnAlertsMapNew, 5);
    sViewsWithIds.put(R.id.btnSearch, 6);
    sViewsWithIds.put(R.id.chooseMercatorPin, 7);
    sViewsWithIds.put(R.id.entityDetailBottomSheet, 8);
    sViewsWithIds.put(R.id.fullScreenOverlayContainer, 9);
    sViewsWithIds.put(R.id.ibGotoPropertyList, 10);
    sViewsWithIds.put(R.id.ibMapOptions, 11);
    sViewsWithIds.put(R.id.map_bottom_sheet_container, 12);
    sViewsWithIds.put(R.id.mapTags, 13);
    sViewsWithIds.put(R.id.progressBar, 14);
    sViewsWithIds.put(R.id.propertyInfoContainer, 15);
    sViewsWithIds.put(R.id.selectedEntityFragmentContainer, 16);
    sViewsWithIds.put(R.id.speechChkBox, 17);
    sViewsWithIds.put(R.id.speechSubtitle, 18);
    sViewsWithIds.put(R.id.tagSubtitle, 19);
  }

  @NonNull
  private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

  /**
   * Built once in the constructor and reused on every full rebind, so the container always gets
   * the same handler object.
   */
  @Nullable
  private final View.OnClickListener mCallback1;

  /**
   * Flag per variable (bit 0: listener), and bit 1 for "bind everything" set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MapFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The 20 matches the slot count in the include table.
    this(bindingComponent, root,
        mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }

  private MapFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots 1, 2 and 3 have no id entry; they are found by layout tag and by the include table,
    // and slot 3 is cast to a binding, not a view.
    super(bindingComponent, root, 0
        , (android.widget.ImageButton) bindings[4]
        , (android.widget.FrameLayout) bindings[2]
        , (android.widget.ImageButton) bindings[5]
        , (android.widget.ImageButton) bindings[6]
        , (android.widget.ImageView) bindings[7]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
        , (android.widget.FrameLayout) bindings[9]
        , (android.widget.ImageButton) bindings[10]
        , (android.widget.ImageButton) bindings[11]
        , (com.calvitia.ui.databinding.LayoutFloorChangerBinding) bindings[3]
        , (android.widget.FrameLayout) bindings[12]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (android.widget.ImageButton) bindings[13]
        , (android.widget.ProgressBar) bindings[14]
        , (android.widget.FrameLayout) bindings[15]
        , (android.widget.FrameLayout) bindings[16]
        , (android.widget.CheckBox) bindings[17]
        , (android.widget.TextView) bindings[18]
        , (android.widget.TextView) bindings[19]);
    this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.bottomSheetContainer.setTag(null);
    // Links the floor changer to this binding as its containing binding.
    setContainedBinding(this.layoutFloorChanger);
    this.mapMainLayout.setTag(null);
    setRootTag(root);
    // Source id 1 is the key that _internalCallbackOnClick matches.
    mCallback1 = new OnClickListener(this, 1);
    // Sets bit 0x2, so the first pass assigns mCallback1, created just above, to the container.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    // A full rebind here also makes the included floor changer rebind everything.
    layoutFloorChanger.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the floor changer counts as pending here, even when this binding's own flags
    // are 0.
    if (layoutFloorChanger.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.listener == variableId) {
      setListener((com.calvitia.ui.map.interfaces.IMapUserActions) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setListener(@Nullable com.calvitia.ui.map.interfaces.IMapUserActions listener) {
    this.mListener = listener;
    synchronized (this) {
      // Only bit 0 is set, and executeBindings does not test it. For example, flags 0x1 give 0x1 &
      // 0x2 = 0, so the callback is not assigned again, yet the new listener still gets the next
      // click through mListener.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.listener);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Gives the floor changer the same owner, so both bindings follow one lifecycle.
    layoutFloorChanger.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked here, since the local field count passed to super is 0.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Only a full rebind sets the click listener; a listener change alone does not need it.
    if ((dirtyFlags & 0x2L) != 0) {
      this.bottomSheetContainer.setOnClickListener(mCallback1);
    }
    // Runs the floor changer's pending bindings after this binding's own, whatever this binding's
    // flags were.
    executeBindingsOn(layoutFloorChanger);
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
    switch (sourceId) {
      case 1: {
        // Reads the field once into a local, so a setListener(null) between the check and the call
        // cannot make the call run on null.
        com.calvitia.ui.map.interfaces.IMapUserActions listener = mListener;
        if (listener != null) {
          listener.bottomSheetClick();
        }
        break;
      }
    }
  }
}
