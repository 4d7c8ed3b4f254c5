/*
 * Binds a route header page and fills its views from two variables, the selected route and its
 * distance/time estimate. Each setter stores its value, sets its own dirty bit and asks for a
 * rebind. invalidateAll instead sets a third bit that forces every expression to run.
 * executeBindings takes the flags, clears them, and updates only the views whose inputs are
 * covered by a set bit. The origin and floor views are only held here, with no expressions
 * updating them.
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
import com.calvitia.ui.base.CustomDistanceAndTimeBinder;

/**
 * Binds layout/steps_header_element.xml: finds the views from the root tagged "layout/steps_header_element_0"
 * and fills them from the variables when bindings run.
 */
public class StepsHeaderElementBindingImpl extends StepsHeaderElementBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 5 follow the layout order. The constructor reorders them to match the base class
    // parameters.
    sViewsWithIds.put(R.id.tvFromDestination, 1);
    sViewsWithIds.put(R.id.tvToDestination, 2);
    sViewsWithIds.put(R.id.tvTime, 3);
    sViewsWithIds.put(R.id.tvDistance, 4);
    sViewsWithIds.put(R.id.tvSegmentFloor, 5);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Flag per variable (bit 0: selectedRoute, bit 1: distanceTime), and bit 2 for "bind everything" set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public StepsHeaderElementBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 6 covers the root plus five mapped slots.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private StepsHeaderElementBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 2 (0x4) alone stands for "everything". The masks in executeBindings include it, so
      // both text groups are re-evaluated.
      mDirtyFlags = 0x4L;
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
    boolean variableSet = true;
    // Variables are matched by their BR id. An object of the wrong type for a matched id fails the
    // cast with ClassCastException. An unknown id returns false without changing anything.
    if (BR.selectedRoute == variableId) {
      setSelectedRoute((com.calvitia.positioning.coreObjects.Route) variable);
    } else if (BR.distanceTime == variableId) {
      setDistanceTime((com.calvitia.positioning.coreObjects.DistanceTime) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setSelectedRoute(@Nullable com.calvitia.positioning.coreObjects.Route selectedRoute) {
    // The field is stored before the bit is set, so any pass that sees the bit also sees the new
    // route.
    this.mSelectedRoute = selectedRoute;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    // notifyPropertyChanged tells observers of this binding that the property changed.
    // requestRebind then schedules the pass that applies it.
    notifyPropertyChanged(BR.selectedRoute);
    super.requestRebind();
  }

  @Override
  public void setDistanceTime(@Nullable com.calvitia.positioning.coreObjects.DistanceTime distanceTime) {
    this.mDistanceTime = distanceTime;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.distanceTime);
    super.requestRebind();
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
    com.calvitia.positioning.coreObjects.Route selectedRoute = mSelectedRoute;
    // The fields are read after the flags are taken, so values set just before the flags were
    // taken are included in this pass.
    com.calvitia.positioning.coreObjects.DistanceTime distanceTime = mDistanceTime;
    java.lang.String selectedRouteDestinationName = null;
    // Mask 0x5 is bit 0 (route set) plus bit 2 (invalidateAll). After only setDistanceTime the
    // flags are 0x2, 0x2 & 0x5 is 0, and the destination text is left alone.
    if ((dirtyFlags & 0x5L) != 0) {
      if (selectedRoute != null) {
        // A null route leaves the name null, which clears the destination text.
        selectedRouteDestinationName = selectedRoute.getDestinationName();
      }
    }
    if ((dirtyFlags & 0x5L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvToDestination, selectedRouteDestinationName);
    }
    // Time and distance in the user's unit; left as they are until an estimate is set.
    if ((dirtyFlags & 0x6L) != 0 && distanceTime != null) {
      // Mask 0x6 is bit 1 (estimate set) plus bit 2 (invalidateAll). After only setSelectedRoute
      // the flags are 0x1, and 0x1 & 0x6 is 0.
      CustomDistanceAndTimeBinder.loadDistance(this.tvDistance, distanceTime.getDistanceMeters());
      CustomDistanceAndTimeBinder.loadTime(this.tvTime, distanceTime.getTimeMinutes());
    }
  }
}
