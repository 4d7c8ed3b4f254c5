/*
 * Typed handle for the floor changer layout. It holds the two step ImageButtons, the selector
 * LinearLayout and the ConstraintLayout Group as public fields set once by the subclass
 * constructor. Inflation goes through ViewDataBinding.inflateInternal with
 * R.layout.layout_floor_changer, and binding goes through the library's bind with that id.
 * Overloads without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/layout_floor_changer.xml. Floor changer over the map: the group shown once
 * floors are known, the one-floor step buttons and the selector column that FloorSelectorManager
 * fills.
 */
public abstract class LayoutFloorChangerBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton floorChangerDown;

  @NonNull
  public final ImageButton floorChangerUp;

  @NonNull
  public final LinearLayout floorSelectorParent;

  /**
   * A ConstraintLayout Group applies its visibility to every view it references, so toggling it
   * shows or hides those views together.
   */
  @NonNull
  public final Group grpFloorSelector;

  /**
   * Parameters follow the alphabetical order of the fields, and the subclass passes its slots 1 to
   * 4 in exactly this order.
   */
  protected LayoutFloorChangerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton floorChangerDown,
      ImageButton floorChangerUp,
      LinearLayout floorSelectorParent,
      Group grpFloorSelector) {
    super(_bindingComponent, _root, _localFieldCount);
    this.floorChangerDown = floorChangerDown;
    this.floorChangerUp = floorChangerUp;
    this.floorSelectorParent = floorSelectorParent;
    this.grpFloorSelector = grpFloorSelector;
  }

  @NonNull
  public static LayoutFloorChangerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static LayoutFloorChangerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutFloorChangerBinding>inflateInternal(inflater,
        R.layout.layout_floor_changer, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutFloorChangerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutFloorChangerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent, so the root takes no layout params from a container.
    return ViewDataBinding.<LayoutFloorChangerBinding>inflateInternal(inflater,
        R.layout.layout_floor_changer, null, false, component);
  }

  public static LayoutFloorChangerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutFloorChangerBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayoutFloorChangerBinding)bind(component, view, R.layout.layout_floor_changer);
  }
}
