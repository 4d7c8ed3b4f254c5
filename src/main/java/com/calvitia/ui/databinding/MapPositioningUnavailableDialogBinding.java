/*
 * Holds the close button and the header and message views of the positioning-unavailable dialog
 * layout, with static factories to obtain a binding. The three-argument inflate and the
 * one-argument inflate forward to deprecated versions with the default component. Those versions
 * inflate R.layout.map_positioning_unavailable_dialog through ViewDataBinding, and the bind
 * overloads wrap an existing view of that layout the same way.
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
 * Binding of layout/map_positioning_unavailable_dialog.xml. MapPositioningUnavailableDialog:
 * header, message and close button.
 */
public abstract class MapPositioningUnavailableDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button btnClose;

  @NonNull
  public final TextView tvNotifyingHeader;

  @NonNull
  public final TextView tvNotifyingMessage;

  /**
   * The subclass supplies the views already cast; this constructor stores them and passes the
   * local field count on to ViewDataBinding.
   */
  protected MapPositioningUnavailableDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnClose,
      TextView tvNotifyingHeader,
      TextView tvNotifyingMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.tvNotifyingHeader = tvNotifyingHeader;
    this.tvNotifyingMessage = tvNotifyingMessage;
  }

  @NonNull
  public static MapPositioningUnavailableDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated view is added to root; otherwise root is used only
    // to size its layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapPositioningUnavailableDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MapPositioningUnavailableDialogBinding>inflateInternal(inflater,
        R.layout.map_positioning_unavailable_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static MapPositioningUnavailableDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapPositioningUnavailableDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The result is detached, so the caller must add its root view to a parent or to a dialog.
    return ViewDataBinding.<MapPositioningUnavailableDialogBinding>inflateInternal(inflater,
        R.layout.map_positioning_unavailable_dialog, null, false, component);
  }

  public static MapPositioningUnavailableDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapPositioningUnavailableDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is fixed, so the view given must belong to map_positioning_unavailable_dialog
    // for the cast to hold.
    return (MapPositioningUnavailableDialogBinding)bind(component, view, R.layout.map_positioning_unavailable_dialog);
  }
}
