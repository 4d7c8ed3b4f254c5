/*
 * Gives the floor chooser dialog typed access to its close button and floor list, both set once in
 * the constructor. Every inflate overload reaches ViewDataBinding.inflateInternal with
 * R.layout.floor_chooser_dialog, and every bind reaches the base bind for a view already inflated
 * from it. The overloads without a component use DataBindingUtil.getDefaultComponent().
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout/floor_chooser_dialog.xml. FloorChooserDialog: the floor list and a close
 * button.
 */
public abstract class FloorChooserDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button btnClose;

  @NonNull
  public final RecyclerView rvFloorList;

  /**
   * The subclass finds both views and passes a local field count of 0, since this layout observes
   * no fields.
   */
  protected FloorChooserDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnClose,
      RecyclerView rvFloorList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.rvFloorList = rvFloorList;
  }

  /**
   * A given parent supplies layout params for the new root, which is added to it only when
   * attachToRoot is true.
   */
  @NonNull
  public static FloorChooserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static FloorChooserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FloorChooserDialogBinding>inflateInternal(inflater,
        R.layout.floor_chooser_dialog, root, attachToRoot, component);
  }

  /**
   * No parent and no attaching: the caller adds the returned root to a container itself.
   */
  @NonNull
  public static FloorChooserDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FloorChooserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FloorChooserDialogBinding>inflateInternal(inflater,
        R.layout.floor_chooser_dialog, null, false, component);
  }

  public static FloorChooserDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast relies on the layout id selecting this binding type.
   */
  @Deprecated
  public static FloorChooserDialogBinding bind(@NonNull View view, @Nullable Object component) {
    return (FloorChooserDialogBinding)bind(component, view, R.layout.floor_chooser_dialog);
  }
}
