/*
 * Gives typed access to the views of the navigation instruction panel, either by inflating
 * R.layout.navigation_mode_top_fragment or by attaching to an existing root of it. There are six
 * views: two ImageView and TextView pairs, a ProgressBar and the LinearLayout that holds the
 * second pair. Each inflate overload ends in ViewDataBinding.inflateInternal and each bind
 * overload in ViewDataBinding.bind, both keyed on that layout id; the component-less forms pass
 * DataBindingUtil.getDefaultComponent(). NavigationModeTopFragmentBindingImpl locates the views
 * and passes them to the protected constructor.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/navigation_mode_top_fragment.xml (NavigationModeTopFragment): the current
 * instruction (imageView, textView; a progress circle while the route is calculated) and the next one
 * (imageView1, textView1 in supplementaryInstructionContainer).
 */
public abstract class NavigationModeTopFragmentBinding extends ViewDataBinding {
  /**
   * Slot 1 in NavigationModeTopFragmentBindingImpl.
   */
  @NonNull
  public final ImageView imageView;

  /**
   * Slot 5; although it is the second argument, it comes from the later part of the layout's id
   * table.
   */
  @NonNull
  public final ImageView imageView1;

  /**
   * Slot 2, between imageView and textView in the id table.
   */
  @NonNull
  public final ProgressBar pbRecalculating;

  /**
   * Slot 4; imageView1 and textView1 follow it in slots 5 and 6.
   */
  @NonNull
  public final LinearLayout supplementaryInstructionContainer;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView1;

  /**
   * _localFieldCount is the number of watched observables, 0 from
   * NavigationModeTopFragmentBindingImpl.
   */
  protected NavigationModeTopFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView,
      ImageView imageView1,
      ProgressBar pbRecalculating,
      LinearLayout supplementaryInstructionContainer,
      TextView textView,
      TextView textView1) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.imageView1 = imageView1;
    this.pbRecalculating = pbRecalculating;
    this.supplementaryInstructionContainer = supplementaryInstructionContainer;
    this.textView = textView;
    this.textView1 = textView1;
  }

  @NonNull
  public static NavigationModeTopFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root gives the new view its layout parameters and, if attachToRoot is true, becomes its
    // parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static NavigationModeTopFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // DataBindingUtil does the inflation and returns the binding tied to
    // R.layout.navigation_mode_top_fragment.
    return ViewDataBinding.<NavigationModeTopFragmentBinding>inflateInternal(inflater, R.layout.navigation_mode_top_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static NavigationModeTopFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NavigationModeTopFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent and attachToRoot false: the view comes back detached without parent layout
    // parameters.
    return ViewDataBinding.<NavigationModeTopFragmentBinding>inflateInternal(inflater, R.layout.navigation_mode_top_fragment, null, false, component);
  }

  public static NavigationModeTopFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NavigationModeTopFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Keyed by R.layout.navigation_mode_top_fragment, so view must be the root of that layout for
    // the cast to hold.
    return (NavigationModeTopFragmentBinding) bind(component, view, R.layout.navigation_mode_top_fragment);
  }
}
