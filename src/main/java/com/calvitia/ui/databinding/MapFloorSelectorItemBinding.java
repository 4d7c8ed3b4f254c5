/*
 * Exposes the floor row's title text view and offers static ways to get the binding: inflate a new
 * row from R.layout.map_floor_selector_item, or bind a view that is already inflated. The
 * overloads without a component pass DataBindingUtil's default component to the deprecated
 * overloads, which hand the work to ViewDataBinding. The concrete subclass supplies the title view
 * through the protected constructor.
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
 * Binding of layout/map_floor_selector_item.xml, one floor of the floor selector list
 * (FloorSelectorAdapter); the row is the title text itself.
 */
public abstract class MapFloorSelectorItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView selectorItemTitle;

  /**
   * Subclasses pass the title view found in the layout, and the count of observable fields they
   * track.
   */
  protected MapFloorSelectorItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView selectorItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.selectorItemTitle = selectorItemTitle;
  }

  /**
   * With attachToRoot false, the parent only supplies layout parameters and the row is not added
   * to it.
   */
  @NonNull
  public static MapFloorSelectorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapFloorSelectorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MapFloorSelectorItemBinding>inflateInternal(inflater, R.layout.map_floor_selector_item, root, attachToRoot, component);
  }

  @NonNull
  public static MapFloorSelectorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapFloorSelectorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and no attaching, so the returned root gets no layout parameters
    // from a container.
    return ViewDataBinding.<MapFloorSelectorItemBinding>inflateInternal(inflater, R.layout.map_floor_selector_item, null, false, component);
  }

  /**
   * Uses the default component, which is null when none has been set.
   */
  public static MapFloorSelectorItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapFloorSelectorItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Binding by this layout id builds this layout's binding for the view, so the cast matches.
    return (MapFloorSelectorItemBinding) bind(component, view, R.layout.map_floor_selector_item);
  }
}
