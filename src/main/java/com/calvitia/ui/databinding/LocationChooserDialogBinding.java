/*
 * Declares the typed views of the location chooser dialog: the close button, message, search
 * field, result list and manual-location button. The static inflate and bind overloads without a
 * component use DataBindingUtil.getDefaultComponent() and forward to the deprecated overloads.
 * Those call inflateInternal or bind with R.layout.location_chooser_dialog. The implementing
 * subclass passes the mapped views to the constructor, which stores each one in a final field.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout/location_chooser_dialog.xml. LocationChooserDialog: message, search field, list
 * of places and the way to set the location on the map.
 */
public abstract class LocationChooserDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSetLocationManually;

  @NonNull
  public final ImageButton ibClose;

  /**
   * The binding sets no adapter or layout manager; the caller must set both.
   */
  @NonNull
  public final RecyclerView rvLocationList;

  /**
   * This is android.widget.SearchView from the framework, so its listener interfaces come from
   * that class.
   */
  @NonNull
  public final SearchView svSearchLocation;

  @NonNull
  public final TextView tvDialogMessage;

  /**
   * Views are expected in alphabetical field order; a subclass that swaps two views of the same
   * type still compiles.
   */
  protected LocationChooserDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSetLocationManually,
      ImageButton ibClose,
      RecyclerView rvLocationList,
      SearchView svSearchLocation,
      TextView tvDialogMessage) {
    // The implementing subclass passes 0, so no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSetLocationManually = btnSetLocationManually;
    this.ibClose = ibClose;
    this.rvLocationList = rvLocationList;
    this.svSearchLocation = svSearchLocation;
    this.tvDialogMessage = tvDialogMessage;
  }

  @NonNull
  public static LocationChooserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Default component, possibly null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static LocationChooserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates location_chooser_dialog; a given root with attachToRoot false only supplies layout
    // params.
    return ViewDataBinding.<LocationChooserDialogBinding>inflateInternal(inflater,
        R.layout.location_chooser_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static LocationChooserDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same default-component lookup as the other overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LocationChooserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent: the result is detached and gets no parent layout params.
    return ViewDataBinding.<LocationChooserDialogBinding>inflateInternal(inflater,
        R.layout.location_chooser_dialog, null, false, component);
  }

  public static LocationChooserDialogBinding bind(@NonNull View view) {
    // Binds an existing view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LocationChooserDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from location_chooser_dialog.
    return (LocationChooserDialogBinding)bind(component, view, R.layout.location_chooser_dialog);
  }
}
