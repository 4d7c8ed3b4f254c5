/*
 * Holds the itinerary screen's two lists and four buttons, plus an ItineraryAdapter as its
 * bindable variable. The concrete subclass supplies the views through the protected constructor
 * and implements setAdapter; getAdapter returns the stored value, which is null until one is set.
 * Instances come from the static inflate methods, which inflate R.layout.map_itinerary_fragment,
 * or from bind on an existing view. The overloads without a component use DataBindingUtil's
 * default component.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;
import com.calvitia.ui.map.adapters.ItineraryAdapter;

/**
 * Binding of layout/map_itinerary_fragment.xml. ItineraryFragment: the stops list (its adapter is
 * the bound variable), the decoration column and the itinerary buttons.
 */
public abstract class MapItineraryFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button itineraryAddDestinationButton;

  /**
   * Holds the stop rows; this class only keeps the view, so attaching an adapter happens in the
   * subclass or the caller.
   */
  @NonNull
  public final RecyclerView itineraryDestinations;

  /**
   * A second list, for the decoration rows shown beside the stops.
   */
  @NonNull
  public final RecyclerView itineraryDestinationsDecoration;

  @NonNull
  public final Button itineraryDirectionsButton;

  @NonNull
  public final Button itineraryRouteOptionsButton;

  @NonNull
  public final ImageButton itinerarySwapButton;

  /**
   * Protected, so the subclass's setAdapter can store the value that getAdapter returns.
   */
  @Bindable
  protected ItineraryAdapter mAdapter;

  /**
   * The argument order must match the casts in the subclass constructor. The two RecyclerViews and
   * the three Buttons share types, so a swap would still compile.
   */
  protected MapItineraryFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button itineraryAddDestinationButton,
      RecyclerView itineraryDestinations,
      RecyclerView itineraryDestinationsDecoration,
      Button itineraryDirectionsButton,
      Button itineraryRouteOptionsButton,
      ImageButton itinerarySwapButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itineraryAddDestinationButton = itineraryAddDestinationButton;
    this.itineraryDestinations = itineraryDestinations;
    this.itineraryDestinationsDecoration = itineraryDestinationsDecoration;
    this.itineraryDirectionsButton = itineraryDirectionsButton;
    this.itineraryRouteOptionsButton = itineraryRouteOptionsButton;
    this.itinerarySwapButton = itinerarySwapButton;
  }

  /**
   * Implemented by the subclass, which owns the dirty flags. In the other bindings here, such
   * setters store the value, set a bit, notify the BR id and request a rebind.
   */
  public abstract void setAdapter(@Nullable ItineraryAdapter adapter);

  /**
   * Returns null until setAdapter has stored a value.
   */
  @Nullable
  public ItineraryAdapter getAdapter() {
    return mAdapter;
  }

  @NonNull
  public static MapItineraryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component, which is null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapItineraryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Hands the layout id and component to ViewDataBinding, which inflates the layout and builds
    // the binding.
    return ViewDataBinding.<MapItineraryFragmentBinding>inflateInternal(inflater,
        R.layout.map_itinerary_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MapItineraryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapItineraryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attaching, the caller must add the returned root to a container
    // itself.
    return ViewDataBinding.<MapItineraryFragmentBinding>inflateInternal(inflater,
        R.layout.map_itinerary_fragment, null, false, component);
  }

  /**
   * Uses the default component, like the inflate overloads without one.
   */
  public static MapItineraryFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapItineraryFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Binding by R.layout.map_itinerary_fragment builds this layout's binding for the view, so the
    // cast matches.
    return (MapItineraryFragmentBinding)bind(component, view, R.layout.map_itinerary_fragment);
  }
}
