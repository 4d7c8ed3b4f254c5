/*
 * Holds the two text views of one row in the location list, its name and floor, plus the static
 * factories for the binding. The inflate overloads without a component add
 * DataBindingUtil.getDefaultComponent() and forward to deprecated overloads, which call
 * inflateInternal with R.layout.location_chooser_option_item. bind wraps a view that is already
 * inflated.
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
 * Binding of layout/location_chooser_option_item.xml, one location of the location chooser
 * (LocationChooserAdapter): its name and floor.
 */
public abstract class LocationChooserOptionItemBinding extends ViewDataBinding {
  /**
   * Receives slot 2 from the implementing subclass, though it is the first constructor parameter.
   */
  @NonNull
  public final TextView tvLocationFloor;

  @NonNull
  public final TextView tvLocationName;

  /**
   * Floor comes before name because parameters follow alphabetical field order.
   */
  protected LocationChooserOptionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvLocationFloor,
      TextView tvLocationName) {
    // The subclass passes 0, so no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.tvLocationFloor = tvLocationFloor;
    this.tvLocationName = tvLocationName;
  }

  @NonNull
  public static LocationChooserOptionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Default component, possibly null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static LocationChooserOptionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With a list's parent as root and attachToRoot false, the row gets that parent's layout
    // params but is not added to it.
    return ViewDataBinding.<LocationChooserOptionItemBinding>inflateInternal(inflater, R.layout.location_chooser_option_item, root, attachToRoot, component);
  }

  @NonNull
  public static LocationChooserOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same default-component lookup as the three-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LocationChooserOptionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent, so the row is detached and has no parent layout params.
    return ViewDataBinding.<LocationChooserOptionItemBinding>inflateInternal(inflater, R.layout.location_chooser_option_item, null, false, component);
  }

  public static LocationChooserOptionItemBinding bind(@NonNull View view) {
    // Binds an existing row view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LocationChooserOptionItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from location_chooser_option_item.
    return (LocationChooserOptionItemBinding) bind(component, view, R.layout.location_chooser_option_item);
  }
}
