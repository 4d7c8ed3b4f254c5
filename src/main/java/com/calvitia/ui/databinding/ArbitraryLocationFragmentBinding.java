/*
 * Typed handle on the three views of the arbitrary_location_fragment layout. Every static inflate
 * and bind method ends in ViewDataBinding's inflateInternal or bind, which returns the binding
 * made for that layout, typed as this class. The concrete binding finds the views and passes them
 * to the protected constructor, where they become the public final fields that the screen reads
 * directly.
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
 * Binding of layout/arbitrary_location_fragment.xml. ArbitraryLocationFragment: title, subtitle and
 * navigate button of a point handed to the map.
 */
public abstract class ArbitraryLocationFragmentBinding extends ViewDataBinding {
  /**
   * Never null once built; filled from the layout's btnNavigate view.
   */
  @NonNull
  public final Button btnNavigate;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called by the concrete binding after it has found the views; _localFieldCount is how many
   * observed fields it tracks.
   */
  protected ArbitraryLocationFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnNavigate,
      TextView tvSubtitle,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNavigate = btnNavigate;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ArbitraryLocationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to DataBindingUtil's default component, which is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static ArbitraryLocationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated view is added to root; with false, root only lends
    // layout parameters and may be null.
    return ViewDataBinding.<ArbitraryLocationFragmentBinding>inflateInternal(inflater,
        R.layout.arbitrary_location_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ArbitraryLocationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArbitraryLocationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // itself.
    return ViewDataBinding.<ArbitraryLocationFragmentBinding>inflateInternal(inflater,
        R.layout.arbitrary_location_fragment, null, false, component);
  }

  public static ArbitraryLocationFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ArbitraryLocationFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root inflated from arbitrary_location_fragment, since the result is
    // cast to this type.
    return (ArbitraryLocationFragmentBinding)bind(component, view, R.layout.arbitrary_location_fragment);
  }
}
