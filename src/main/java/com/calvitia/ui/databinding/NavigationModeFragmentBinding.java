/*
 * Gives typed access to the two FrameLayout containers of the navigation mode layout, either by
 * inflating R.layout.navigation_mode_fragment or by binding an already inflated root. The inflate
 * overloads lead into ViewDataBinding.inflateInternal and the bind overloads into
 * ViewDataBinding.bind, both keyed on that layout id. The forms without a component pass
 * DataBindingUtil.getDefaultComponent(). NavigationModeFragmentBindingImpl finds both containers
 * and passes them to the protected constructor.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/navigation_mode_fragment.xml (NavigationModeFragment): holds the instruction panel at
 * the top and the destination panel at the bottom, over the map.
 */
public abstract class NavigationModeFragmentBinding extends ViewDataBinding {
  /**
   * Looked up by the id navigation_mode_bottom_fragment_container;
   * NavigationModeFragmentBindingImpl reads it from slot 2.
   */
  @NonNull
  public final FrameLayout navigationModeBottomFragmentContainer;

  /**
   * Comes from slot 1 even though it is the second constructor argument.
   */
  @NonNull
  public final FrameLayout navigationModeTopFragmentContainer;

  /**
   * _localFieldCount counts watched observables; NavigationModeFragmentBindingImpl passes 0.
   */
  protected NavigationModeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout navigationModeBottomFragmentContainer,
      FrameLayout navigationModeTopFragmentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navigationModeBottomFragmentContainer = navigationModeBottomFragmentContainer;
    this.navigationModeTopFragmentContainer = navigationModeTopFragmentContainer;
  }

  @NonNull
  public static NavigationModeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static NavigationModeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal goes through DataBindingUtil, which creates the binding that matches
    // R.layout.navigation_mode_fragment.
    return ViewDataBinding.<NavigationModeFragmentBinding>inflateInternal(inflater, R.layout.navigation_mode_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static NavigationModeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NavigationModeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent, so the returned root is detached and carries no parent layout parameters.
    return ViewDataBinding.<NavigationModeFragmentBinding>inflateInternal(inflater, R.layout.navigation_mode_fragment, null, false, component);
  }

  public static NavigationModeFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NavigationModeFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of a navigation_mode_fragment layout, because the
    // lookup uses that layout id.
    return (NavigationModeFragmentBinding) bind(component, view, R.layout.navigation_mode_fragment);
  }
}
