/*
 * Fills the route-preview summary. The constructor locates, once, the root LinearLayout, four text
 * views, two buttons and an included alerts binding. Each binding pass then shows the selected
 * route's distance and time. setSelectedRoute and invalidateAll set dirty bits under the object
 * lock and ask for a rebind; executeBindings later takes those bits, computes the estimate and
 * then runs the included alerts binding. The included binding is invalidated, checked for pending
 * work and given the lifecycle owner together with this one.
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
import com.calvitia.ui.base.CustomDistanceAndTimeBinder;

/**
 * Binds layout/map_route_preview_bottom_fragment.xml: finds the views from the root tagged "layout/map_route_preview_bottom_fragment_0"
 * and fills them from the variables when bindings run.
 */
public class MapRoutePreviewBottomFragmentBindingImpl extends MapRoutePreviewBottomFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Eight slots: index 0 is the root, 1 to 3 and 5 to 7 are views found by id below, and 4 holds
    // the layout_view_alerts binding included inside the root (parent index 0).
    sIncludes = new ViewDataBinding.IncludedLayouts(8);
    sIncludes.setIncludes(0, new String[] {"layout_view_alerts"}, new int[] {4},
        new int[] {R.layout.layout_view_alerts});
    // Maps each view id to its slot in the bindings array; the private constructor casts those
    // slots to the base fields, so the indexes here and there must agree.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvFromTo, 1);
    sViewsWithIds.put(R.id.tvTime, 2);
    sViewsWithIds.put(R.id.tvDistance, 3);
    sViewsWithIds.put(R.id.tvNavigateError, 5);
    sViewsWithIds.put(R.id.btnViewSteps, 6);
    sViewsWithIds.put(R.id.btnGo, 7);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Flag per variable (bit 0: selectedRoute), and bit 1 for "bind everything" set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MapRoutePreviewBottomFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private MapRoutePreviewBottomFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[7]
        , (android.widget.Button) bindings[6]
        , (com.calvitia.ui.databinding.LayoutViewAlertsBinding) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Drops the layout tag from the root once the views are mapped; setRootTag below stores this
    // binding on the root instead.
    this.mboundView0.setTag(null);
    // Registers the included alerts binding as a child, so it can be run together with this one.
    setContainedBinding(this.layoutViewAlerts);
    setRootTag(root);
    // Marks everything dirty, so the first pass runs even if no route is ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns rather than ORs: a pending route bit is overwritten, but the 0x3 mask in
      // executeBindings treats either bit the same, so the route is still rebound.
      mDirtyFlags = 0x2L;
    }
    // The included binding keeps its own flags, so it must be invalidated on its own.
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
    // Pending work in the included alerts binding counts as pending here too.
    if (layoutViewAlerts.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.selectedRoute == variableId) {
      // The value must be a Route or null, or the cast throws ClassCastException; any other id
      // returns false and changes nothing.
      setSelectedRoute((com.calvitia.positioning.coreObjects.Route) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setSelectedRoute(@Nullable com.calvitia.positioning.coreObjects.Route selectedRoute) {
    // The field is written before the dirty bit is set under the lock, so a pass that sees bit 0
    // reads the new route.
    this.mSelectedRoute = selectedRoute;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    // Tells property listeners that selectedRoute changed, then schedules a pass; no view changes
    // until executeBindings runs.
    notifyPropertyChanged(BR.selectedRoute);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Gives the included alerts binding the same owner, so both follow one lifecycle.
    layoutViewAlerts.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are watched (local field count 0), so there is never a change to
    // report.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Takes and clears the flags under the lock, so a setter called during this pass sets fresh
      // bits that schedule another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.calvitia.positioning.coreObjects.Route selectedRoute = mSelectedRoute;
    com.calvitia.positioning.coreObjects.DistanceTime selectedRouteEstimate = null;
    // Mask 0x3 covers bit 0 (route set) and bit 1 (full rebind); for example, after
    // setSelectedRoute the flags are 0x1, and 0x1 & 0x3 = 1, so the estimate is requested in this
    // pass.
    if ((dirtyFlags & 0x3L) != 0) {
      if (selectedRoute != null) {
        selectedRouteEstimate = selectedRoute.requestEstimate();
      }
    }
    // The route's distance and time in the user's unit; left as they are until a route with an
    // estimate is set.
    if ((dirtyFlags & 0x3L) != 0 && selectedRouteEstimate != null) {
      CustomDistanceAndTimeBinder.loadDistance(this.tvDistance, selectedRouteEstimate.getDistanceMeters());
      CustomDistanceAndTimeBinder.loadTime(this.tvTime, selectedRouteEstimate.getTimeMinutes());
    }
    // Runs the alerts binding's own pending work after this layout's views are set.
    executeBindingsOn(layoutViewAlerts);
  }
}
