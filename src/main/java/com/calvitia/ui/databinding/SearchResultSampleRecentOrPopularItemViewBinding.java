/*
 * Offers static factories for the recent-or-popular suggestion layout. No child views are declared
 * as fields, so the binding exposes only the root view it inherits from the base class. The
 * inflate overloads differ in whether a parent is given and whether the result is attached to it,
 * and the bind overloads wrap a view already inflated from this layout. Every path reaches a
 * ViewDataBinding helper with R.layout.search_result_sample_recent_or_popular_item_view, and
 * overloads without a component use DataBindingUtil's default.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/search_result_sample_recent_or_popular_item_view.xml (a recent or popular search suggestion). The mapper lists this layout, but no code of the app
 * inflates or binds it, so it holds the root alone.
 */
public abstract class SearchResultSampleRecentOrPopularItemViewBinding extends ViewDataBinding {
  /**
   * Takes no view arguments, unlike the header binding, because the root is the layout's only
   * mapped view.
   */
  protected SearchResultSampleRecentOrPopularItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static SearchResultSampleRecentOrPopularItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passing a parent with attachToRoot false still lets the parent's type produce the root's
    // layout parameters, while leaving the caller to add the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static SearchResultSampleRecentOrPopularItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout id and returns the binding built for it, cast to this
    // type.
    return ViewDataBinding.<SearchResultSampleRecentOrPopularItemViewBinding>inflateInternal(inflater, R.layout.search_result_sample_recent_or_popular_item_view, root, attachToRoot, component);
  }

  @NonNull
  public static SearchResultSampleRecentOrPopularItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchResultSampleRecentOrPopularItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Works like the call above but with a null parent and no attachment.
    return ViewDataBinding.<SearchResultSampleRecentOrPopularItemViewBinding>inflateInternal(inflater, R.layout.search_result_sample_recent_or_popular_item_view, null, false, component);
  }

  public static SearchResultSampleRecentOrPopularItemViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchResultSampleRecentOrPopularItemViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view already inflated from this layout; the cast expects the
    // binding built for this layout id.
    return (SearchResultSampleRecentOrPopularItemViewBinding) bind(component, view, R.layout.search_result_sample_recent_or_popular_item_view);
  }
}
