/*
 * Declares the typed views of the route alerts block and the static factories for its binding. The
 * inflate and bind overloads without a component fetch DataBindingUtil.getDefaultComponent() and
 * forward to deprecated overloads. Those call inflateInternal or bind with
 * R.layout.layout_view_alerts. The implementing subclass passes the mapped views to the
 * constructor, which keeps them in final public fields.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/layout_view_alerts.xml. Alerts on a route, included by the route preview and
 * the steps: the container (the root), title, subtitle and the button that shows them.
 */
public abstract class LayoutViewAlertsBinding extends ViewDataBinding {
  /**
   * Filled from slot 0 of the mapped views, so it is the same object as getRoot().
   */
  @NonNull
  public final LinearLayout alertsContainer;

  @NonNull
  public final Button btnViewAlerts;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Parameters are in alphabetical field order, and subclasses must pass views in that order.
   */
  protected LayoutViewAlertsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout alertsContainer,
      Button btnViewAlerts,
      TextView tvSubtitle,
      TextView tvTitle) {
    // The count of observable fields to track; the alerts subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.alertsContainer = alertsContainer;
    this.btnViewAlerts = btnViewAlerts;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static LayoutViewAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static LayoutViewAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates layout_view_alerts and binds it. With attachToRoot false, a given root only
    // supplies layout params.
    return ViewDataBinding.<LayoutViewAlertsBinding>inflateInternal(inflater,
        R.layout.layout_view_alerts, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutViewAlertsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component, as the three-argument overload does.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutViewAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the returned root is detached and gets no layout params from a parent.
    return ViewDataBinding.<LayoutViewAlertsBinding>inflateInternal(inflater,
        R.layout.layout_view_alerts, null, false, component);
  }

  public static LayoutViewAlertsBinding bind(@NonNull View view) {
    // Binds an already inflated view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutViewAlertsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from layout_view_alerts.
    return (LayoutViewAlertsBinding)bind(component, view, R.layout.layout_view_alerts);
  }
}
