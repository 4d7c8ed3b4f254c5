/*
 * Typed handle for the floating popup layout, declaring no child views, so the root is reached
 * through getRoot(). Each inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.layout_floating_popup. Each bind overload ends in the library's bind with that id, and
 * the short forms pass DataBindingUtil.getDefaultComponent().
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
 * Binding of layout/layout_floating_popup.xml. FCBLocationPopupFloating: the column (the root) that
 * the popup fills with its items.
 */
public abstract class LayoutFloatingPopupBinding extends ViewDataBinding {
  protected LayoutFloatingPopupBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static LayoutFloatingPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static LayoutFloatingPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root with attachToRoot false still lets the inflater build the new view's layout
    // params from root without adding the view to it.
    return ViewDataBinding.<LayoutFloatingPopupBinding>inflateInternal(inflater,
        R.layout.layout_floating_popup, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutFloatingPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutFloatingPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the root's container-dependent layout_ attributes are dropped until the view
    // is added somewhere.
    return ViewDataBinding.<LayoutFloatingPopupBinding>inflateInternal(inflater,
        R.layout.layout_floating_popup, null, false, component);
  }

  public static LayoutFloatingPopupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutFloatingPopupBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayoutFloatingPopupBinding)bind(component, view, R.layout.layout_floating_popup);
  }
}
