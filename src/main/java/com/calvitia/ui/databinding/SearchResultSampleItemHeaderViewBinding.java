/*
 * Exposes the title text view of the search-suggestion header layout and offers static factories
 * that either inflate that layout or wrap a root that is already inflated. Every factory ends in a
 * ViewDataBinding helper keyed by R.layout.search_result_sample_item_header_view, and that helper
 * builds the concrete binding. The shorter overloads only add the default component, so a caller
 * chooses between inflating with a parent, inflating without one, and binding an existing view.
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
 * Binding of layout/search_result_sample_item_header_view.xml, a section title of the suggestions shown
 * before a search (SearchResultAdapter).
 */
public abstract class SearchResultSampleItemHeaderViewBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor and final, so it always refers to the view found when the
   * binding was built.
   */
  @NonNull
  public final TextView tvTitle;

  /**
   * The concrete subclass passes a field count of zero because it watches no observables.
   */
  protected SearchResultSampleItemHeaderViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static SearchResultSampleItemHeaderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // A parent supplies layout parameters for the inflated root, and attachToRoot decides whether
    // the root is also added to it. The default component is null unless one was set for the whole
    // app.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static SearchResultSampleItemHeaderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SearchResultSampleItemHeaderViewBinding>inflateInternal(inflater, R.layout.search_result_sample_item_header_view, root, attachToRoot, component);
  }

  @NonNull
  public static SearchResultSampleItemHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout parameters are not resolved against a container, and
    // the view stays detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchResultSampleItemHeaderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<SearchResultSampleItemHeaderViewBinding>inflateInternal(inflater, R.layout.search_result_sample_item_header_view, null, false, component);
  }

  public static SearchResultSampleItemHeaderViewBinding bind(@NonNull View view) {
    // The view must be the root of an already inflated search_result_sample_item_header_view
    // layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchResultSampleItemHeaderViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (SearchResultSampleItemHeaderViewBinding) bind(component, view, R.layout.search_result_sample_item_header_view);
  }
}
