/*
 * Typed handle on the calvitia_notify_dialog_fragment_new layout. It exposes the close image
 * button, the dismiss button and the end-message text as public final fields. Every inflate
 * overload ends in ViewDataBinding's inflateInternal with this layout id, and every bind overload
 * in ViewDataBinding's bind. Either path returns the binding made for the layout, typed as this
 * class, whose constructor receives the three views already found.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/calvitia_notify_dialog_fragment_new.xml, the "reached your destination" card
 * (ReachedDestinationOnMapFragment): the end message, a close button and a dismiss button.
 */
public abstract class CalvitiaNotifyDialogFragmentNewBinding extends ViewDataBinding {
  /**
   * Never null once built; filled from the layout's btnClose image button.
   */
  @NonNull
  public final ImageButton btnClose;

  /**
   * The dismiss button below the end message.
   */
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView endMsg;

  /**
   * Called by the concrete binding after it has found the views; _localFieldCount is the number of
   * observed fields it tracks.
   */
  protected CalvitiaNotifyDialogFragmentNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnClose,
      Button cancelButton,
      TextView endMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.cancelButton = cancelButton;
    this.endMsg = endMsg;
  }

  @NonNull
  public static CalvitiaNotifyDialogFragmentNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Falls back to DataBindingUtil's default component, which is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static CalvitiaNotifyDialogFragmentNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated view joins root; with false, root only gives layout
    // parameters and may be null.
    return ViewDataBinding.<CalvitiaNotifyDialogFragmentNewBinding>inflateInternal(inflater, R.layout.calvitia_notify_dialog_fragment_new, root, attachToRoot, component);
  }

  @NonNull
  public static CalvitiaNotifyDialogFragmentNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CalvitiaNotifyDialogFragmentNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller adds the root view where it
    // belongs.
    return ViewDataBinding.<CalvitiaNotifyDialogFragmentNewBinding>inflateInternal(inflater, R.layout.calvitia_notify_dialog_fragment_new, null, false, component);
  }

  public static CalvitiaNotifyDialogFragmentNewBinding bind(@NonNull View view) {
    // Same as the two-argument bind, with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CalvitiaNotifyDialogFragmentNewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root inflated from calvitia_notify_dialog_fragment_new, or the cast
    // does not hold.
    return (CalvitiaNotifyDialogFragmentNewBinding) bind(component, view, R.layout.calvitia_notify_dialog_fragment_new);
  }
}
