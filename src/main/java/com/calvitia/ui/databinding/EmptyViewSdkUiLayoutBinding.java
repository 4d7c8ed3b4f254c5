/*
 * Gives screens a typed handle on the message TextView of the shared empty-list layout. The
 * inflate overloads all reach ViewDataBinding.inflateInternal with
 * R.layout.empty_view_sdk_ui_layout, and the bind overloads wrap a view already inflated from it.
 * The forms without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/empty_view_sdk_ui_layout.xml. Empty-list view included by list screens; the
 * screen sets the message.
 */
public abstract class EmptyViewSdkUiLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvMessage2;

  /**
   * The subclass finds tvMessage2 in the tree and passes it here with a local field count of 0, as
   * this layout observes no fields.
   */
  protected EmptyViewSdkUiLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvMessage2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvMessage2 = tvMessage2;
  }

  @NonNull
  public static EmptyViewSdkUiLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static EmptyViewSdkUiLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EmptyViewSdkUiLayoutBinding>inflateInternal(inflater,
        R.layout.empty_view_sdk_ui_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the caller attaches the returned root
   * itself.
   */
  @NonNull
  public static EmptyViewSdkUiLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EmptyViewSdkUiLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<EmptyViewSdkUiLayoutBinding>inflateInternal(inflater,
        R.layout.empty_view_sdk_ui_layout, null, false, component);
  }

  public static EmptyViewSdkUiLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast relies on the layout id selecting this binding type for the given view.
   */
  @Deprecated
  public static EmptyViewSdkUiLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (EmptyViewSdkUiLayoutBinding)bind(component, view, R.layout.empty_view_sdk_ui_layout);
  }
}
