/*
 * Exposes the property, building and floor name views and the navigate button of the property info
 * layout, with the static inflate and bind entry points. The non-deprecated overloads add
 * DataBindingUtil.getDefaultComponent() and call the deprecated ones, which go through
 * ViewDataBinding with R.layout.map_property_info_fragment. Callers write text into the views
 * directly, since no variable is declared here.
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
 * Binding of layout/map_property_info_fragment.xml. PropertyInfoFragment: property, building and
 * floor names and the navigate button.
 */
public abstract class MapPropertyInfoFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button navigateBtn;

  @NonNull
  public final TextView tvBuildingName;

  @NonNull
  public final TextView tvPropertyName;

  @NonNull
  public final TextView tvfloorName;

  /**
   * Called only by the implementation, which finds each view and casts it before passing it in.
   */
  protected MapPropertyInfoFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button navigateBtn,
      TextView tvBuildingName,
      TextView tvPropertyName,
      TextView tvfloorName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navigateBtn = navigateBtn;
    this.tvBuildingName = tvBuildingName;
    this.tvPropertyName = tvPropertyName;
    this.tvfloorName = tvfloorName;
  }

  @NonNull
  public static MapPropertyInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the returned root stays unattached, although it keeps layout
    // parameters built for root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapPropertyInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MapPropertyInfoFragmentBinding>inflateInternal(inflater,
        R.layout.map_property_info_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MapPropertyInfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapPropertyInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach the result.
    return ViewDataBinding.<MapPropertyInfoFragmentBinding>inflateInternal(inflater,
        R.layout.map_property_info_fragment, null, false, component);
  }

  public static MapPropertyInfoFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapPropertyInfoFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the view having been inflated from map_property_info_fragment, the
    // layout id passed here.
    return (MapPropertyInfoFragmentBinding)bind(component, view, R.layout.map_property_info_fragment);
  }
}
