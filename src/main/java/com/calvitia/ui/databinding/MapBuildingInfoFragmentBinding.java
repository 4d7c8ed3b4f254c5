/*
 * Declares the views and the single bindable value of the building info dialog, plus the static
 * ways to obtain its binding. buildingInfo is stored in a protected @Bindable field, written
 * through the abstract setBuildingInfo and read back by getBuildingInfo. The inflate and bind
 * overloads without a component use DataBindingUtil.getDefaultComponent() and forward to
 * deprecated overloads, which call inflateInternal or bind with
 * R.layout.map_building_info_fragment.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.ui.R;

/**
 * Binding of layout/map_building_info_fragment.xml. MapBuildingInfoFragment: the building name is
 * bound from buildingInfo; the description text and the close button are set by the dialog.
 */
public abstract class MapBuildingInfoFragmentBinding extends ViewDataBinding {
  /**
   * Only a view reference; no click handling is attached here.
   */
  @NonNull
  public final Button btnClose;

  /**
   * No expression in this class writes to this view; its text is set by whoever holds the binding.
   */
  @NonNull
  public final TextView tvBuildingDescription;

  @Bindable
  protected BuildingInfo mBuildingInfo;

  /**
   * Only these two views are stored; the constructor passes the local field count to the base
   * class unchanged.
   */
  protected MapBuildingInfoFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnClose,
      TextView tvBuildingDescription) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.tvBuildingDescription = tvBuildingDescription;
  }

  /**
   * Abstract, so the implementing subclass decides how a new value, including null, reaches the
   * views.
   */
  public abstract void setBuildingInfo(@Nullable BuildingInfo buildingInfo);

  @Nullable
  public BuildingInfo getBuildingInfo() {
    // Returns the last stored value, or null if none has been stored.
    return mBuildingInfo;
  }

  @NonNull
  public static MapBuildingInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Default component, possibly null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapBuildingInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates map_building_info_fragment; with attachToRoot false, a given root only supplies
    // layout params.
    return ViewDataBinding.<MapBuildingInfoFragmentBinding>inflateInternal(inflater,
        R.layout.map_building_info_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MapBuildingInfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same default-component lookup as the three-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapBuildingInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the root is detached and gets no parent layout params.
    return ViewDataBinding.<MapBuildingInfoFragmentBinding>inflateInternal(inflater,
        R.layout.map_building_info_fragment, null, false, component);
  }

  public static MapBuildingInfoFragmentBinding bind(@NonNull View view) {
    // Binds an existing view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapBuildingInfoFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from map_building_info_fragment.
    return (MapBuildingInfoFragmentBinding)bind(component, view, R.layout.map_building_info_fragment);
  }
}
