/*
 * Exposes the four views that make up one stop's marker column: the start and destination mark
 * images, and the line views above and below them. The concrete subclass finds them in the
 * inflated layout and passes them to the protected constructor. The static inflate and bind
 * methods create an instance by delegating to ViewDataBinding with this layout's id. No variables
 * are declared, so callers change the views directly through these fields.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/map_itinerary_decoration_item.xml, the marks beside one itinerary stop
 * (ItineraryDecorationAdapter): start or destination mark between the lines to the stops above and below.
 */
public abstract class MapItineraryDecorationItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivDestinationMark;

  @NonNull
  public final ImageView ivStartMark;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View lineAbove;

  @NonNull
  public final View lineBelow;

  /**
   * The parameters are in alphabetical field order, which differs from the slot order the subclass
   * maps. The subclass must cast each slot to the matching parameter.
   */
  protected MapItineraryDecorationItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivDestinationMark,
      ImageView ivStartMark,
      View lineAbove,
      View lineBelow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivDestinationMark = ivDestinationMark;
    this.ivStartMark = ivStartMark;
    this.lineAbove = lineAbove;
    this.lineBelow = lineBelow;
  }

  /**
   * With attachToRoot false, the parent only supplies layout parameters and the row is not added
   * to it.
   */
  @NonNull
  public static MapItineraryDecorationItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapItineraryDecorationItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Hands the layout id and component to ViewDataBinding, which inflates the layout and builds
    // the binding.
    return ViewDataBinding.<MapItineraryDecorationItemBinding>inflateInternal(inflater, R.layout.map_itinerary_decoration_item, root, attachToRoot, component);
  }

  @NonNull
  public static MapItineraryDecorationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapItineraryDecorationItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent and no attaching, the caller adds the returned root itself.
    return ViewDataBinding.<MapItineraryDecorationItemBinding>inflateInternal(inflater, R.layout.map_itinerary_decoration_item, null, false, component);
  }

  /**
   * Uses the default component, which is null when none has been set.
   */
  public static MapItineraryDecorationItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapItineraryDecorationItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Binding by this layout id builds this layout's binding for the view, so the cast matches.
    return (MapItineraryDecorationItemBinding) bind(component, view, R.layout.map_itinerary_decoration_item);
  }
}
