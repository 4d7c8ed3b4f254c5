/*
 * Gives typed access to the route preview header's views, either by inflating
 * R.layout.route_preview_top_fragment or by binding an existing root. The six views are a
 * ViewPager flanked by previous and next ImageButtons, a ConstraintLayout holding a RecyclerView,
 * and an info TextView. Inflate overloads end in ViewDataBinding.inflateInternal, bind overloads
 * in ViewDataBinding.bind, both keyed on that layout id; the component-less forms use
 * DataBindingUtil.getDefaultComponent(). RoutePreviewTopFragmentBindingImpl locates the views and
 * passes them to the protected constructor.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvitia.ui.R;

/**
 * Binding of layout/route_preview_top_fragment.xml (RoutePreviewTopFragment): one page per route (from/to)
 * with previous/next buttons, the route's floor segments and an info line.
 */
public abstract class RoutePreviewTopFragmentBinding extends ViewDataBinding {
  /**
   * Slot 4; rvSegments, inside it, is slot 5.
   */
  @NonNull
  public final ConstraintLayout clSegmentsContainer;

  /**
   * Slot 3, after viewPagerRoutes.
   */
  @NonNull
  public final ImageButton ibNext;

  /**
   * Slot 1, the first id in the layout's table.
   */
  @NonNull
  public final ImageButton ibPrev;

  @NonNull
  public final RecyclerView rvSegments;

  /**
   * Slot 6, the last id.
   */
  @NonNull
  public final TextView tvInfo;

  /**
   * Slot 2, between ibPrev and ibNext.
   */
  @NonNull
  public final ViewPager viewPagerRoutes;

  /**
   * _localFieldCount is the number of observables watched, 0 from
   * RoutePreviewTopFragmentBindingImpl.
   */
  protected RoutePreviewTopFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clSegmentsContainer,
      ImageButton ibNext,
      ImageButton ibPrev,
      RecyclerView rvSegments,
      TextView tvInfo,
      ViewPager viewPagerRoutes) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clSegmentsContainer = clSegmentsContainer;
    this.ibNext = ibNext;
    this.ibPrev = ibPrev;
    this.rvSegments = rvSegments;
    this.tvInfo = tvInfo;
    this.viewPagerRoutes = viewPagerRoutes;
  }

  @NonNull
  public static RoutePreviewTopFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root supplies layout parameters and becomes the parent only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static RoutePreviewTopFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // DataBindingUtil performs the inflation and returns the binding tied to
    // R.layout.route_preview_top_fragment.
    return ViewDataBinding.<RoutePreviewTopFragmentBinding>inflateInternal(inflater, R.layout.route_preview_top_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static RoutePreviewTopFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RoutePreviewTopFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Returns a detached view with no parent layout parameters.
    return ViewDataBinding.<RoutePreviewTopFragmentBinding>inflateInternal(inflater, R.layout.route_preview_top_fragment, null, false, component);
  }

  public static RoutePreviewTopFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RoutePreviewTopFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Because the lookup uses R.layout.route_preview_top_fragment, view has to be that layout's
    // root.
    return (RoutePreviewTopFragmentBinding) bind(component, view, R.layout.route_preview_top_fragment);
  }
}
