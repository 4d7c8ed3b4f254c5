/*
 * Gives typed access to the four views of the navigation bottom panel layout, either by inflating
 * R.layout.navigation_mode_bottom_fragment or by attaching to a view already inflated from it.
 * Every inflate overload ends in ViewDataBinding.inflateInternal and every bind overload in
 * ViewDataBinding.bind, both keyed on that one layout id. The overloads without a component only
 * fill in DataBindingUtil.getDefaultComponent(). The protected constructor just stores the views
 * that NavigationModeBottomFragmentBindingImpl has located.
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
 * Binding of layout/navigation_mode_bottom_fragment.xml (NavigationModeBottomFragment): destination,
 * remaining time and distance, and the button that ends navigation.
 */
public abstract class NavigationModeBottomFragmentBinding extends ViewDataBinding {
  /**
   * Found by the id exitButton; final, so it keeps pointing at the same view for the life of the
   * binding.
   */
  @NonNull
  public final Button exitButton;

  /**
   * Filled from slot 1 of the array that NavigationModeBottomFragmentBindingImpl builds.
   */
  @NonNull
  public final TextView tvDestination;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvTime;

  /**
   * _localFieldCount is how many observable objects the binding watches;
   * NavigationModeBottomFragmentBindingImpl passes 0.
   */
  protected NavigationModeBottomFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button exitButton,
      TextView tvDestination,
      TextView tvDistance,
      TextView tvTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.exitButton = exitButton;
    this.tvDestination = tvDestination;
    this.tvDistance = tvDistance;
    this.tvTime = tvTime;
  }

  @NonNull
  public static NavigationModeBottomFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root lends its layout parameters to the new view; with attachToRoot false the view stays
    // detached until the caller adds it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static NavigationModeBottomFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates through DataBindingUtil, which picks the binding for this layout
    // id; the type argument fixes the return type.
    return ViewDataBinding.<NavigationModeBottomFragmentBinding>inflateInternal(inflater, R.layout.navigation_mode_bottom_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static NavigationModeBottomFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NavigationModeBottomFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToRoot false leaves the inflated root without parent layout
    // parameters and detached.
    return ViewDataBinding.<NavigationModeBottomFragmentBinding>inflateInternal(inflater, R.layout.navigation_mode_bottom_fragment, null, false, component);
  }

  public static NavigationModeBottomFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NavigationModeBottomFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup is keyed by R.layout.navigation_mode_bottom_fragment, so view has to be the root
    // of that layout.
    return (NavigationModeBottomFragmentBinding) bind(component, view, R.layout.navigation_mode_bottom_fragment);
  }
}
