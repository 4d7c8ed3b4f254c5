/*
 * Typed handle for the selected entity header layout, holding sixteen views as final public fields
 * assigned once in the constructor. The views are typed as Button, CheckBox, ImageView, TextView
 * or plain View, so the containers and the drag control offer only View methods. Inflation ends in
 * ViewDataBinding.inflateInternal with R.layout.layout_selected_entity_fragment, and binding ends
 * in the library's bind with that id. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/layout_selected_entity_fragment.xml, the header of the selected entity sheet without
 * a cover image: drag handle, logo, name, category, building, open/closed status, distance, favourite and
 * the action buttons.
 */
public abstract class LayoutSelectedEntityFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAddToItinerary;

  @NonNull
  public final Button btnAlerts;

  @NonNull
  public final Button btnCall;

  @NonNull
  public final Button btnDetails;

  @NonNull
  public final Button btnNavigate;

  @NonNull
  public final Button btnPromotion;

  /**
   * Declared as plain View, so only View methods such as setVisibility are available without a
   * cast.
   */
  @NonNull
  public final View buttonsContainer;

  /**
   * As a CheckBox, the favourite state is read and set through isChecked and setChecked. A
   * listener from setOnCheckedChangeListener also fires on calls to setChecked made from code.
   */
  @NonNull
  public final CheckBox cbFavorite;

  @NonNull
  public final View dragControl;

  @NonNull
  public final ImageView ivEntityLogo;

  @NonNull
  public final View openCloseContainer;

  @NonNull
  public final TextView openCloseStatus;

  @NonNull
  public final TextView selectedEntityCategory;

  @NonNull
  public final TextView selectedEntityName;

  @NonNull
  public final TextView tvBuildingName;

  @NonNull
  public final TextView tvDistance;

  /**
   * Parameters follow the alphabetical order of the fields, and a subclass must pass views in
   * exactly this order. Same-typed neighbours, such as the six Buttons or the five TextViews,
   * would be swapped with no cast failing if the order were wrong.
   */
  protected LayoutSelectedEntityFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAddToItinerary,
      Button btnAlerts,
      Button btnCall,
      Button btnDetails,
      Button btnNavigate,
      Button btnPromotion,
      View buttonsContainer,
      CheckBox cbFavorite,
      View dragControl,
      ImageView ivEntityLogo,
      View openCloseContainer,
      TextView openCloseStatus,
      TextView selectedEntityCategory,
      TextView selectedEntityName,
      TextView tvBuildingName,
      TextView tvDistance) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddToItinerary = btnAddToItinerary;
    this.btnAlerts = btnAlerts;
    this.btnCall = btnCall;
    this.btnDetails = btnDetails;
    this.btnNavigate = btnNavigate;
    this.btnPromotion = btnPromotion;
    this.buttonsContainer = buttonsContainer;
    this.cbFavorite = cbFavorite;
    this.dragControl = dragControl;
    this.ivEntityLogo = ivEntityLogo;
    this.openCloseContainer = openCloseContainer;
    this.openCloseStatus = openCloseStatus;
    this.selectedEntityCategory = selectedEntityCategory;
    this.selectedEntityName = selectedEntityName;
    this.tvBuildingName = tvBuildingName;
    this.tvDistance = tvDistance;
  }

  @NonNull
  public static LayoutSelectedEntityFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static LayoutSelectedEntityFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the header is also added to root. The returned binding still covers
    // only the inflated layout.
    return ViewDataBinding.<LayoutSelectedEntityFragmentBinding>inflateInternal(inflater, R.layout.layout_selected_entity_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutSelectedEntityFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSelectedEntityFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<LayoutSelectedEntityFragmentBinding>inflateInternal(inflater, R.layout.layout_selected_entity_fragment, null, false, component);
  }

  public static LayoutSelectedEntityFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSelectedEntityFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of this layout. The cast relies on the library returning a binding
    // built for R.layout.layout_selected_entity_fragment.
    return (LayoutSelectedEntityFragmentBinding) bind(component, view, R.layout.layout_selected_entity_fragment);
  }
}
