/*
 * Gives typed access to the five text views of a route header page and holds the two values it
 * displays. Those values are the selected route and its distance/time estimate. The getters read
 * the protected fields directly. The setters are abstract so that the subclass can record which
 * value changed and schedule a rebind. The inflate and bind overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to deprecated twins. Those twins inflate
 * R.layout.steps_header_element or bind an existing view to it.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.positioning.coreObjects.DistanceTime;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.ui.R;

/**
 * Binding of layout/steps_header_element.xml, the header page of one route (StepsHeaderAdapter): start
 * name and first floor set by the adapter; destination (from selectedRoute), time and distance (from
 * distanceTime) bound.
 */
public abstract class StepsHeaderElementBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvFromDestination;

  @NonNull
  public final TextView tvSegmentFloor;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvToDestination;

  /**
   * This field is written only by the subclass setter. Callers read it through getSelectedRoute,
   * which returns null until a route is set.
   */
  @Bindable
  protected Route mSelectedRoute;

  /**
   * This field is written only by the subclass setter. It stays null until an estimate is set.
   */
  @Bindable
  protected DistanceTime mDistanceTime;

  /**
   * The subclass passes 0 for _localFieldCount because the route and estimate are plain values,
   * not observed fields.
   */
  protected StepsHeaderElementBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvDistance,
      TextView tvFromDestination,
      TextView tvSegmentFloor,
      TextView tvTime,
      TextView tvToDestination) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvDistance = tvDistance;
    this.tvFromDestination = tvFromDestination;
    this.tvSegmentFloor = tvSegmentFloor;
    this.tvTime = tvTime;
    this.tvToDestination = tvToDestination;
  }

  /**
   * Implementations store the route and schedule a rebind. Writing the field directly would leave
   * the destination text stale.
   */
  public abstract void setSelectedRoute(@Nullable Route selectedRoute);

  @Nullable
  public Route getSelectedRoute() {
    return mSelectedRoute;
  }

  /**
   * Implementations store the estimate and schedule a rebind, so the time and distance views
   * update on the next pass.
   */
  public abstract void setDistanceTime(@Nullable DistanceTime distanceTime);

  @Nullable
  public DistanceTime getDistanceTime() {
    return mDistanceTime;
  }

  @NonNull
  public static StepsHeaderElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static StepsHeaderElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates steps_header_element and obtains the matching binding from the
    // mapper.
    return ViewDataBinding.<StepsHeaderElementBinding>inflateInternal(inflater, R.layout.steps_header_element, root, attachToRoot, component);
  }

  @NonNull
  public static StepsHeaderElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StepsHeaderElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<StepsHeaderElementBinding>inflateInternal(inflater, R.layout.steps_header_element, null, false, component);
  }

  public static StepsHeaderElementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StepsHeaderElementBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class for a view inflated from steps_header_element.
    return (StepsHeaderElementBinding) bind(component, view, R.layout.steps_header_element);
  }
}
