/*
 * Collects the route option views into final fields, so callers can read and set the choices
 * directly. These are two radio buttons for route order or shortest route, four check boxes for
 * accessibility, elevators, escalators and stairs, and the apply button. Static inflate and bind
 * methods create or attach a binding for R.layout.map_route_options_fragment. The overloads
 * without a component pass the default component, and the deprecated ones delegate to
 * ViewDataBinding.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/map_route_options_fragment.xml. RouteOptionsBSDialogFragment: route order,
 * accessibility and floor-change options, apply button.
 */
public abstract class MapRouteOptionsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox routeOptionsAccessibility;

  @NonNull
  public final Button routeOptionsApply;

  @NonNull
  public final CheckBox routeOptionsElevators;

  @NonNull
  public final CheckBox routeOptionsEscalators;

  @NonNull
  public final RadioButton routeOptionsSetRouteOrder;

  @NonNull
  public final RadioButton routeOptionsSetRouteShortest;

  @NonNull
  public final CheckBox routeOptionsStairs;

  /**
   * The parameters are in alphabetical field order, and the implementation's casts must follow
   * this order exactly.
   */
  protected MapRouteOptionsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox routeOptionsAccessibility,
      Button routeOptionsApply,
      CheckBox routeOptionsElevators,
      CheckBox routeOptionsEscalators,
      RadioButton routeOptionsSetRouteOrder,
      RadioButton routeOptionsSetRouteShortest,
      CheckBox routeOptionsStairs) {
    super(_bindingComponent, _root, _localFieldCount);
    this.routeOptionsAccessibility = routeOptionsAccessibility;
    this.routeOptionsApply = routeOptionsApply;
    this.routeOptionsElevators = routeOptionsElevators;
    this.routeOptionsEscalators = routeOptionsEscalators;
    this.routeOptionsSetRouteOrder = routeOptionsSetRouteOrder;
    this.routeOptionsSetRouteShortest = routeOptionsSetRouteShortest;
    this.routeOptionsStairs = routeOptionsStairs;
  }

  @NonNull
  public static MapRouteOptionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is used, so the deprecated four-argument overload does the work.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapRouteOptionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the view is added to root; otherwise root only shapes its layout
    // parameters.
    return ViewDataBinding.<MapRouteOptionsFragmentBinding>inflateInternal(inflater,
        R.layout.map_route_options_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MapRouteOptionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapRouteOptionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null root and false, so the inflated options view has no parent until the caller
    // gives it one.
    return ViewDataBinding.<MapRouteOptionsFragmentBinding>inflateInternal(inflater,
        R.layout.map_route_options_fragment, null, false, component);
  }

  public static MapRouteOptionsFragmentBinding bind(@NonNull View view) {
    // Wraps a view already inflated from this layout and uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapRouteOptionsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The fixed layout id picks the binding class, so the view must come from
    // map_route_options_fragment for this cast to succeed.
    return (MapRouteOptionsFragmentBinding)bind(component, view, R.layout.map_route_options_fragment);
  }
}
