/*
 * Typed handle for the alerts-map item layout, declaring no fields of its own. The inflate
 * overloads end in ViewDataBinding.inflateInternal with R.layout.item_view_alerts_map, and the
 * bind overloads end in the library's bind with that id. The shorter overloads supply
 * DataBindingUtil.getDefaultComponent().
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/item_view_alerts_map.xml (an alert row on the map). The mapper lists this layout, but no code of the app
 * inflates or binds it, so it holds the root alone.
 */
public abstract class ItemViewAlertsMapBinding extends ViewDataBinding {
  protected ItemViewAlertsMapBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ItemViewAlertsMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is also added to root. The returned binding still
    // covers only the inflated layout, not root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static ItemViewAlertsMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The generic parameter only casts the library's result. The concrete type comes from the
    // layout id.
    return ViewDataBinding.<ItemViewAlertsMapBinding>inflateInternal(inflater, R.layout.item_view_alerts_map, root, attachToRoot, component);
  }

  @NonNull
  public static ItemViewAlertsMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemViewAlertsMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ItemViewAlertsMapBinding>inflateInternal(inflater, R.layout.item_view_alerts_map, null, false, component);
  }

  public static ItemViewAlertsMapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemViewAlertsMapBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemViewAlertsMapBinding) bind(component, view, R.layout.item_view_alerts_map);
  }
}
