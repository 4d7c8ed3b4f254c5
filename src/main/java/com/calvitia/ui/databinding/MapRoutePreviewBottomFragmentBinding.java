/*
 * Declares the route preview views and a bindable Route variable for the bottom preview layout.
 * The alerts section is an included layout, so it is held as its own LayoutViewAlertsBinding.
 * setSelectedRoute is left abstract for the implementation, which stores the route and binds it to
 * the views, while getSelectedRoute returns the stored value. Static inflate and bind overloads
 * add the default component and go through ViewDataBinding with
 * R.layout.map_route_preview_bottom_fragment.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.ui.R;

/**
 * Binding of layout/map_route_preview_bottom_fragment.xml (RoutePreviewBottomFragment): from/to, the
 * time and distance of selectedRoute (bound), its alerts, the error line and the Steps and Go buttons.
 */
public abstract class MapRoutePreviewBottomFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnGo;

  @NonNull
  public final Button btnViewSteps;

  /**
   * A binding for the included alerts layout, not a single view; its own views are reached through
   * it.
   */
  @NonNull
  public final LayoutViewAlertsBinding layoutViewAlerts;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvFromTo;

  @NonNull
  public final TextView tvNavigateError;

  @NonNull
  public final TextView tvTime;

  @Bindable
  protected Route mSelectedRoute;

  /**
   * The implementation finds and casts each view, then passes the views in this order, with the
   * include binding already created.
   */
  protected MapRoutePreviewBottomFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnGo,
      Button btnViewSteps,
      LayoutViewAlertsBinding layoutViewAlerts,
      TextView tvDistance,
      TextView tvFromTo,
      TextView tvNavigateError,
      TextView tvTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGo = btnGo;
    this.btnViewSteps = btnViewSteps;
    this.layoutViewAlerts = layoutViewAlerts;
    this.tvDistance = tvDistance;
    this.tvFromTo = tvFromTo;
    this.tvNavigateError = tvNavigateError;
    this.tvTime = tvTime;
  }

  /**
   * Implementations store the route in mSelectedRoute and schedule a rebind; null is allowed.
   */
  public abstract void setSelectedRoute(@Nullable Route selectedRoute);

  @Nullable
  public Route getSelectedRoute() {
    // Returns the last route passed to setSelectedRoute, or null if none was set.
    return mSelectedRoute;
  }

  @NonNull
  public static MapRoutePreviewBottomFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is used, and the deprecated overload below inflates the layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapRoutePreviewBottomFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the view is built with root's layout parameters but not added to
    // root.
    return ViewDataBinding.<MapRoutePreviewBottomFragmentBinding>inflateInternal(inflater, R.layout.map_route_preview_bottom_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MapRoutePreviewBottomFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapRoutePreviewBottomFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Builds the view with no parent and leaves it detached for the caller to place.
    return ViewDataBinding.<MapRoutePreviewBottomFragmentBinding>inflateInternal(inflater, R.layout.map_route_preview_bottom_fragment, null, false, component);
  }

  public static MapRoutePreviewBottomFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapRoutePreviewBottomFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id decides the binding class, so the view must come from
    // map_route_preview_bottom_fragment for this cast to hold.
    return (MapRoutePreviewBottomFragmentBinding) bind(component, view, R.layout.map_route_preview_bottom_fragment);
  }
}
