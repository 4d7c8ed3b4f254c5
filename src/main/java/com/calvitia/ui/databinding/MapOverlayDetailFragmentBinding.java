/*
 * Declares the overlay detail views as final fields and the static ways to get a binding for them.
 * inflate builds the views from R.layout.map_overlay_detail_fragment, while bind wraps views
 * already inflated from it. Each overload without a component argument passes
 * DataBindingUtil.getDefaultComponent() to its deprecated twin, and the twin hands the call to
 * ViewDataBinding, which chooses the implementation for the layout id. The fields are set once, in
 * the constructor, by that implementation.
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
 * Binding of layout/map_overlay_detail_fragment.xml (MapOverlayDetailFragment): title and subtitles of a
 * map overlay item, with the Directions and Add stop buttons.
 */
public abstract class MapOverlayDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAddToItinerary;

  @NonNull
  public final Button btnNavigate;

  @NonNull
  public final TextView tvSubtitle1;

  @NonNull
  public final TextView tvSubTitle2a;

  @NonNull
  public final TextView tvSubTitle2b;

  @NonNull
  public final TextView tvTitle;

  /**
   * Each view arrives already found and cast by the implementing subclass; this constructor only
   * stores the views in order.
   */
  protected MapOverlayDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAddToItinerary,
      Button btnNavigate,
      TextView tvSubtitle1,
      TextView tvSubTitle2a,
      TextView tvSubTitle2b,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddToItinerary = btnAddToItinerary;
    this.btnNavigate = btnNavigate;
    this.tvSubtitle1 = tvSubtitle1;
    this.tvSubTitle2a = tvSubTitle2a;
    this.tvSubTitle2b = tvSubTitle2b;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static MapOverlayDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the returned binding's
    // root is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapOverlayDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MapOverlayDetailFragmentBinding>inflateInternal(inflater, R.layout.map_overlay_detail_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MapOverlayDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapOverlayDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null root with false gives an inflated view that has no parent and no layout parameters
    // taken from one.
    return ViewDataBinding.<MapOverlayDetailFragmentBinding>inflateInternal(inflater, R.layout.map_overlay_detail_fragment, null, false, component);
  }

  public static MapOverlayDetailFragmentBinding bind(@NonNull View view) {
    // Use this for a view tree that was inflated without data binding but from this same layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapOverlayDetailFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from map_overlay_detail_fragment, because the layout id passed here
    // decides which binding class is built before the cast.
    return (MapOverlayDetailFragmentBinding) bind(component, view, R.layout.map_overlay_detail_fragment);
  }
}
