/*
 * Typed handle on the three views of the calvitia_map_activity layout. The inflate and bind
 * methods all end in ViewDataBinding's inflateInternal or bind, which returns the binding for that
 * layout, typed as this class. The concrete binding finds the two frame containers and the
 * progress bar and passes them to the protected constructor, which stores them as public final
 * fields.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/calvitia_map_activity.xml. CalvitiaMapActivity: the SDK map container, the
 * MapFragment container and a progress bar.
 */
public abstract class CalvitiaMapActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flMapContent;

  /**
   * Filled from the view whose id is fl_map_fragment, so its field name differs from the id.
   */
  @NonNull
  public final FrameLayout flMapFragment;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Called by the concrete binding with the views already found; _localFieldCount counts the
   * observed fields it tracks.
   */
  protected CalvitiaMapActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flMapContent,
      FrameLayout flMapFragment,
      ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flMapContent = flMapContent;
    this.flMapFragment = flMapFragment;
    this.progressBar = progressBar;
  }

  @NonNull
  public static CalvitiaMapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static CalvitiaMapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated view is added to root; when it is false, root only
    // supplies layout parameters and may be null.
    return ViewDataBinding.<CalvitiaMapActivityBinding>inflateInternal(inflater,
        R.layout.calvitia_map_activity, root, attachToRoot, component);
  }

  @NonNull
  public static CalvitiaMapActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CalvitiaMapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the caller places the returned root view.
    return ViewDataBinding.<CalvitiaMapActivityBinding>inflateInternal(inflater,
        R.layout.calvitia_map_activity, null, false, component);
  }

  public static CalvitiaMapActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CalvitiaMapActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The view has to be the root inflated from calvitia_map_activity for the cast to hold.
    return (CalvitiaMapActivityBinding)bind(component, view, R.layout.calvitia_map_activity);
  }
}
