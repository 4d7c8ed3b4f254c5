/*
 * Gives typed access to the four views of one route_preview_top_fragment_item_view layout, either
 * by inflating that layout or by binding an existing root of it. segmentParent is the layout's
 * root LinearLayout itself, and the other three views lie inside it: two ImageViews and a
 * TextView. The inflate overloads end in ViewDataBinding.inflateInternal and the bind overloads in
 * ViewDataBinding.bind, both keyed on the layout id. Calls without a component pass
 * DataBindingUtil.getDefaultComponent(); RoutePreviewTopFragmentItemViewBindingImpl supplies the
 * views to the protected constructor.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/route_preview_top_fragment_item_view.xml, one floor segment of a route
 * (RouteSegmentAdapter): its connector and dot, tinted up to the selected segment, and its floor and time.
 */
public abstract class RoutePreviewTopFragmentItemViewBinding extends ViewDataBinding {
  /**
   * Slot 2, after segmentLeftDot in slot 1.
   */
  @NonNull
  public final ImageView segmentDot;

  /**
   * Slot 3, the last id.
   */
  @NonNull
  public final TextView segmentInfo;

  /**
   * Slot 1, though it is the third constructor argument.
   */
  @NonNull
  public final ImageView segmentLeftDot;

  /**
   * Slot 0: this is the same view as getRoot(), not a child of it.
   */
  @NonNull
  public final LinearLayout segmentParent;

  /**
   * _localFieldCount counts watched observables; RoutePreviewTopFragmentItemViewBindingImpl passes
   * 0.
   */
  protected RoutePreviewTopFragmentItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView segmentDot,
      TextView segmentInfo,
      ImageView segmentLeftDot,
      LinearLayout segmentParent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.segmentDot = segmentDot;
    this.segmentInfo = segmentInfo;
    this.segmentLeftDot = segmentLeftDot;
    this.segmentParent = segmentParent;
  }

  @NonNull
  public static RoutePreviewTopFragmentItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root provides layout parameters and is the parent only if attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static RoutePreviewTopFragmentItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // DataBindingUtil inflates the layout and returns the binding registered for
    // R.layout.route_preview_top_fragment_item_view.
    return ViewDataBinding.<RoutePreviewTopFragmentItemViewBinding>inflateInternal(inflater, R.layout.route_preview_top_fragment_item_view, root, attachToRoot, component);
  }

  @NonNull
  public static RoutePreviewTopFragmentItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RoutePreviewTopFragmentItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // The view is returned detached, with no parent layout parameters.
    return ViewDataBinding.<RoutePreviewTopFragmentItemViewBinding>inflateInternal(inflater, R.layout.route_preview_top_fragment_item_view, null, false, component);
  }

  public static RoutePreviewTopFragmentItemViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RoutePreviewTopFragmentItemViewBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a route_preview_top_fragment_item_view layout, since the lookup
    // uses that id.
    return (RoutePreviewTopFragmentItemViewBinding) bind(component, view, R.layout.route_preview_top_fragment_item_view);
  }
}
