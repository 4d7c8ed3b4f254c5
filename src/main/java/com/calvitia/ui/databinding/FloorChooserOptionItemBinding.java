/*
 * Gives each floor row typed access to its floor name TextView, set once in the constructor. The
 * inflate overloads end in ViewDataBinding.inflateInternal with
 * R.layout.floor_chooser_option_item, and the bind overloads wrap an existing row view. The
 * overloads without a component use DataBindingUtil.getDefaultComponent().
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
 * Binding of layout/floor_chooser_option_item.xml, one floor of the floor chooser (FloorChooserAdapter).
 */
public abstract class FloorChooserOptionItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvFloorName;

  /**
   * Receives the already found view; _localFieldCount is the number of observable fields the base
   * class tracks.
   */
  protected FloorChooserOptionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvFloorName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvFloorName = tvFloorName;
  }

  /**
   * A given parent supplies layout params for the row, which is added to it only when attachToRoot
   * is true.
   */
  @NonNull
  public static FloorChooserOptionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static FloorChooserOptionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FloorChooserOptionItemBinding>inflateInternal(inflater, R.layout.floor_chooser_option_item, root, attachToRoot, component);
  }

  /**
   * With no parent, the row's layout params from the XML are dropped, as LayoutInflater does with
   * a null root.
   */
  @NonNull
  public static FloorChooserOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FloorChooserOptionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FloorChooserOptionItemBinding>inflateInternal(inflater, R.layout.floor_chooser_option_item, null, false, component);
  }

  public static FloorChooserOptionItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast relies on the layout id selecting this binding type for the view.
   */
  @Deprecated
  public static FloorChooserOptionItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (FloorChooserOptionItemBinding) bind(component, view, R.layout.floor_chooser_option_item);
  }
}
