/*
 * Exposes one itinerary stop row's views: the stop name text and the remove button. The subclass
 * finds both in the inflated layout and passes them to the protected constructor. inflate and bind
 * create instances through ViewDataBinding using R.layout.map_itinerary_destination_item. With no
 * bound variables, callers set the text and the button's click handling through these fields.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/map_itinerary_destination_item.xml, one stop of the itinerary (ItineraryAdapter): its
 * name (or a hint to choose one) and the button that removes it.
 */
public abstract class MapItineraryDestinationItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnRemoveStop;

  @NonNull
  public final TextView tvStopName;

  /**
   * The button comes before the text, matching the subclass, which passes slot 2 and then slot 1.
   */
  protected MapItineraryDestinationItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnRemoveStop,
      TextView tvStopName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRemoveStop = btnRemoveStop;
    this.tvStopName = tvStopName;
  }

  /**
   * With attachToRoot false, the parent only supplies layout parameters and the row is not added
   * to it.
   */
  @NonNull
  public static MapItineraryDestinationItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapItineraryDestinationItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Hands the layout id and component to ViewDataBinding, which inflates the layout and builds
    // the binding.
    return ViewDataBinding.<MapItineraryDestinationItemBinding>inflateInternal(inflater, R.layout.map_itinerary_destination_item, root, attachToRoot, component);
  }

  @NonNull
  public static MapItineraryDestinationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapItineraryDestinationItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent and no attaching, the caller adds the returned root itself.
    return ViewDataBinding.<MapItineraryDestinationItemBinding>inflateInternal(inflater, R.layout.map_itinerary_destination_item, null, false, component);
  }

  /**
   * Uses the default component, which is null when none has been set.
   */
  public static MapItineraryDestinationItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapItineraryDestinationItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Binding by this layout id builds this layout's binding for the view, so the cast matches.
    return (MapItineraryDestinationItemBinding) bind(component, view, R.layout.map_itinerary_destination_item);
  }
}
