/*
 * Typed access to the six views of one location row. The abstract type holds the views as final
 * fields. Its static factories either inflate R.layout.search_entity_multi_locations_itemview or
 * wrap an existing root, and each returns a concrete binding built by the data binding library.
 * The binding only exposes the views; setting text, visibility and click handling on them is left
 * to the code that holds it.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/search_entity_multi_locations_itemview.xml, one location of a searchable
 * (MultiLocationsSearchableAdapter): building, floor, nearby landmark (with a progress circle while it
 * loads) and distance. The whole row is clExploreNavigationOptionItem.
 */
public abstract class SearchEntityMultiLocationsItemviewBinding extends ViewDataBinding {
  /**
   * This view is also the layout root, so getRoot() and this field return the same view.
   */
  @NonNull
  public final ConstraintLayout clExploreNavigationOptionItem;

  /**
   * Nothing in this binding changes the visibility of this view or of tvNearbyLandmarks; showing
   * one and hiding the other is up to the code that holds the binding.
   */
  @NonNull
  public final ProgressBar pbNearbyLandmarks;

  @NonNull
  public final TextView tvBuildingName;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvFloorName;

  @NonNull
  public final TextView tvNearbyLandmarks;

  /**
   * Only the concrete subclass calls this, after mapping the views. The final fields keep each
   * view fixed for the life of the binding, and _localFieldCount is the number of observable
   * fields the base class should track.
   */
  protected SearchEntityMultiLocationsItemviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clExploreNavigationOptionItem,
      ProgressBar pbNearbyLandmarks,
      TextView tvBuildingName,
      TextView tvDistance,
      TextView tvFloorName,
      TextView tvNearbyLandmarks) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clExploreNavigationOptionItem = clExploreNavigationOptionItem;
    this.pbNearbyLandmarks = pbNearbyLandmarks;
    this.tvBuildingName = tvBuildingName;
    this.tvDistance = tvDistance;
    this.tvFloorName = tvFloorName;
    this.tvNearbyLandmarks = tvNearbyLandmarks;
  }

  @NonNull
  public static SearchEntityMultiLocationsItemviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default DataBindingComponent, which is null unless one was set through
    // DataBindingUtil.setDefaultComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static SearchEntityMultiLocationsItemviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // For list rows, pass the list's parent with attachToRoot false: the parent resolves the
    // root's layout params, and the list adds the view itself.
    return ViewDataBinding.<SearchEntityMultiLocationsItemviewBinding>inflateInternal(inflater, R.layout.search_entity_multi_locations_itemview, root, attachToRoot, component);
  }

  @NonNull
  public static SearchEntityMultiLocationsItemviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchEntityMultiLocationsItemviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Without a parent, LayoutInflater drops the root's layout_ attributes, so the row loses its
    // XML width and height settings.
    return ViewDataBinding.<SearchEntityMultiLocationsItemviewBinding>inflateInternal(inflater, R.layout.search_entity_multi_locations_itemview, null, false, component);
  }

  public static SearchEntityMultiLocationsItemviewBinding bind(@NonNull View view) {
    // Wraps a row view that was inflated elsewhere; view must be the root of this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchEntityMultiLocationsItemviewBinding bind(@NonNull View view, @Nullable Object component) {
    return (SearchEntityMultiLocationsItemviewBinding) bind(component, view, R.layout.search_entity_multi_locations_itemview);
  }
}
