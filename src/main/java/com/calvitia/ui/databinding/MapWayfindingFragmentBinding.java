/*
 * Exposes the cancel and set-location buttons of the wayfinding layout as non-null fields and
 * provides static inflate and bind helpers for that layout. The inflate overloads inflate the
 * layout and create its binding; bind wraps a view already inflated from it. Each overload without
 * a component forwards DataBindingUtil's default component to its deprecated counterpart.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/map_wayfinding_fragment.xml. ChooseUserPositionFragment: set the point under
 * the centre pin, or cancel.
 */
public abstract class MapWayfindingFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSetLocation;

  /**
   * The subclass passes the two buttons it found; they are set once and never change.
   */
  protected MapWayfindingFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCancel,
      Button btnSetLocation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnSetLocation = btnSetLocation;
  }

  @NonNull
  public static MapWayfindingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated root is added to the parent; with false the parent only
    // supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapWayfindingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MapWayfindingFragmentBinding>inflateInternal(inflater,
        R.layout.map_wayfinding_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MapWayfindingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller attaches the returned root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapWayfindingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MapWayfindingFragmentBinding>inflateInternal(inflater,
        R.layout.map_wayfinding_fragment, null, false, component);
  }

  public static MapWayfindingFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapWayfindingFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from map_wayfinding_fragment, so the binding found or made for this
    // layout id casts to this type.
    return (MapWayfindingFragmentBinding)bind(component, view, R.layout.map_wayfinding_fragment);
  }
}
