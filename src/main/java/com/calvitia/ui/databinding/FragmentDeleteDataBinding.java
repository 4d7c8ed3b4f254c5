/*
 * Typed handle for the delete-data layout, holding its button and message TextView as public final
 * fields filled by the concrete subclass. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.fragment_delete_data, and both bind overloads end
 * in the library's bind with the same id. The library then builds the concrete class. Overloads
 * without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/fragment_delete_data.xml (the delete-data screen, DeleteDataFragment).
 */
public abstract class FragmentDeleteDataBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDeleteData;

  @NonNull
  public final TextView tvDeleteDataMessage;

  protected FragmentDeleteDataBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDeleteData, TextView tvDeleteDataMessage) {
    // The library constructor receives the local field count, which the subclass passes as 0
    // because the layout observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDeleteData = btnDeleteData;
    this.tvDeleteDataMessage = tvDeleteDataMessage;
  }

  @NonNull
  public static FragmentDeleteDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static FragmentDeleteDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDeleteDataBinding>inflateInternal(inflater, R.layout.fragment_delete_data, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDeleteDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDeleteDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the inflater drops the root's layout_ attributes that depend on a container
    // until the view is added somewhere.
    return ViewDataBinding.<FragmentDeleteDataBinding>inflateInternal(inflater, R.layout.fragment_delete_data, null, false, component);
  }

  public static FragmentDeleteDataBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDeleteDataBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentDeleteDataBinding) bind(component, view, R.layout.fragment_delete_data);
  }
}
