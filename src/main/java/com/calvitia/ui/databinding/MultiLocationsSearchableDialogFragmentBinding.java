/*
 * Holds non-null references to the five views of the multi-location dialog layout and offers
 * static inflate and bind helpers for it. The inflate overloads inflate the layout and build its
 * binding in one call; bind wraps a view already inflated from it. Each overload without a
 * component forwards DataBindingUtil's default component to the deprecated overload that takes an
 * Object.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout/multi_locations_searchable_dialog_fragment.xml (MultiLocationsSearchableDialogFragment):
 * the searchable's logo, name and number of locations, the list of its locations and a button that
 * navigates to the closest one.
 */
public abstract class MultiLocationsSearchableDialogFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnNavigateClosestLocation;

  @NonNull
  public final ImageView ivExploreLocationOptionLogo;

  /**
   * This binding only keeps the reference; its Impl sets no adapter or layout manager on the list.
   */
  @NonNull
  public final RecyclerView rvExploreLocationOptionList;

  @NonNull
  public final TextView tvExploreLocationOptionNumLocations;

  @NonNull
  public final TextView tvExploreLocationPropertyName;

  /**
   * The subclass passes the views it found, in this parameter order; each field is final and set
   * once here.
   */
  protected MultiLocationsSearchableDialogFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnNavigateClosestLocation,
      ImageView ivExploreLocationOptionLogo,
      RecyclerView rvExploreLocationOptionList,
      TextView tvExploreLocationOptionNumLocations,
      TextView tvExploreLocationPropertyName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNavigateClosestLocation = btnNavigateClosestLocation;
    this.ivExploreLocationOptionLogo = ivExploreLocationOptionLogo;
    this.rvExploreLocationOptionList = rvExploreLocationOptionList;
    this.tvExploreLocationOptionNumLocations = tvExploreLocationOptionNumLocations;
    this.tvExploreLocationPropertyName = tvExploreLocationPropertyName;
  }

  @NonNull
  public static MultiLocationsSearchableDialogFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MultiLocationsSearchableDialogFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new root is added to the parent; with false the parent is used
    // only for its layout params.
    return ViewDataBinding.<MultiLocationsSearchableDialogFragmentBinding>inflateInternal(inflater, R.layout.multi_locations_searchable_dialog_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MultiLocationsSearchableDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is detached and takes its layout params from
    // wherever it is later added.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MultiLocationsSearchableDialogFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<MultiLocationsSearchableDialogFragmentBinding>inflateInternal(inflater, R.layout.multi_locations_searchable_dialog_fragment, null, false, component);
  }

  public static MultiLocationsSearchableDialogFragmentBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MultiLocationsSearchableDialogFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of multi_locations_searchable_dialog_fragment; the library finds
    // or makes the binding for that layout id, and the cast gives this type.
    return (MultiLocationsSearchableDialogFragmentBinding) bind(component, view, R.layout.multi_locations_searchable_dialog_fragment);
  }
}
