/*
 * Gives typed access to the five TextViews of one route_element layout, either by inflating
 * R.layout.route_element or by binding an already inflated root. The inflate overloads end in
 * ViewDataBinding.inflateInternal and the bind overloads in ViewDataBinding.bind, both using that
 * layout id. Calls without a component pass DataBindingUtil.getDefaultComponent().
 * RouteElementBindingImpl locates the views and passes them to the protected constructor.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/route_element.xml, one page of the route pager (RoutePreviewTopPagerAdapter): from
 * and to with their labels, and the start message of the route.
 */
public abstract class RouteElementBinding extends ViewDataBinding {
  /**
   * Slot 2 in RouteElementBindingImpl, after tvFromLabel in slot 1.
   */
  @NonNull
  public final TextView tvFrom;

  @NonNull
  public final TextView tvFromLabel;

  /**
   * Slot 3.
   */
  @NonNull
  public final TextView tvFromStartMsg;

  /**
   * Slot 5, after tvToLabel in slot 4.
   */
  @NonNull
  public final TextView tvTo;

  @NonNull
  public final TextView tvToLabel;

  /**
   * _localFieldCount counts watched observables; RouteElementBindingImpl gives 0.
   */
  protected RouteElementBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvFrom,
      TextView tvFromLabel,
      TextView tvFromStartMsg,
      TextView tvTo,
      TextView tvToLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvFrom = tvFrom;
    this.tvFromLabel = tvFromLabel;
    this.tvFromStartMsg = tvFromStartMsg;
    this.tvTo = tvTo;
    this.tvToLabel = tvToLabel;
  }

  @NonNull
  public static RouteElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // If attachToRoot is true, the view is added to root; otherwise root only shapes its layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static RouteElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // DataBindingUtil inflates the layout and returns the binding registered for
    // R.layout.route_element.
    return ViewDataBinding.<RouteElementBinding>inflateInternal(inflater, R.layout.route_element, root, attachToRoot, component);
  }

  @NonNull
  public static RouteElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RouteElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // The view is neither attached nor given parent layout parameters.
    return ViewDataBinding.<RouteElementBinding>inflateInternal(inflater, R.layout.route_element, null, false, component);
  }

  public static RouteElementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RouteElementBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be a route_element root, since the lookup is keyed by that layout id.
    return (RouteElementBinding) bind(component, view, R.layout.route_element);
  }
}
