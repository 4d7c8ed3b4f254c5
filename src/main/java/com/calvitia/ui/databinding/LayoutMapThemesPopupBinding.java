/*
 * Typed handle for the map themes popup layout. It exposes a RadioGroup, dark and default
 * RadioButtons, and a Switch as final fields set by the subclass constructor. All inflate
 * overloads reach ViewDataBinding.inflateInternal with R.layout.layout_map_themes_popup, and both
 * bind overloads reach the library's bind with that id. The short forms pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/layout_map_themes_popup.xml. MapThemesPopup: map style radio buttons and the 3D
 * switch.
 */
public abstract class LayoutMapThemesPopupBinding extends ViewDataBinding {
  @NonNull
  public final RadioGroup mapTypeRadioGroup;

  @NonNull
  public final RadioButton radioMapTypeDark;

  @NonNull
  public final RadioButton radioMapTypeDefault;

  /**
   * Typed as the framework android.widget.Switch. SwitchCompat and SwitchMaterial do not extend
   * it, so changing the layout to either would fail the cast in the subclass.
   */
  @NonNull
  public final Switch toggle3d;

  /**
   * The subclass supplies slots 1 to 4 in this parameter order. The two RadioButtons share a type,
   * so swapping them would not be caught by a cast.
   */
  protected LayoutMapThemesPopupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioGroup mapTypeRadioGroup,
      RadioButton radioMapTypeDark,
      RadioButton radioMapTypeDefault,
      Switch toggle3d) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mapTypeRadioGroup = mapTypeRadioGroup;
    this.radioMapTypeDark = radioMapTypeDark;
    this.radioMapTypeDefault = radioMapTypeDefault;
    this.toggle3d = toggle3d;
  }

  @NonNull
  public static LayoutMapThemesPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static LayoutMapThemesPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root with attachToRoot false lets the inflater give the popup content layout
    // params from root without adding it.
    return ViewDataBinding.<LayoutMapThemesPopupBinding>inflateInternal(inflater,
        R.layout.layout_map_themes_popup, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutMapThemesPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMapThemesPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutMapThemesPopupBinding>inflateInternal(inflater,
        R.layout.layout_map_themes_popup, null, false, component);
  }

  public static LayoutMapThemesPopupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutMapThemesPopupBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayoutMapThemesPopupBinding)bind(component, view, R.layout.layout_map_themes_popup);
  }
}
