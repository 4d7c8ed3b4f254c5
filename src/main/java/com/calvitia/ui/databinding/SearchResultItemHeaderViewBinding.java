/*
 * Typed access to the one title view of a results section header. The abstract type holds the view
 * as a final field. Its static factories inflate R.layout.search_result_item_header_view or wrap
 * an existing root, and they return a concrete binding from the data binding library. Setting the
 * title text is left to the code that holds the binding.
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
 * Binding of layout/search_result_item_header_view.xml, a section title of the search results
 * (SearchResultAdapter).
 */
public abstract class SearchResultItemHeaderViewBinding extends ViewDataBinding {
  /**
   * Nothing here sets its text; the holder of the binding does that for each header.
   */
  @NonNull
  public final TextView tvTitle;

  /**
   * Only the concrete subclass calls this, after it finds tvTitle; the field is final, so the view
   * stays fixed for the life of the binding.
   */
  protected SearchResultItemHeaderViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static SearchResultItemHeaderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default DataBindingComponent, which is null unless one was set through
    // DataBindingUtil.setDefaultComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static SearchResultItemHeaderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // For list rows, pass the parent with attachToRoot false so the root's layout params are
    // resolved while the list adds the view itself.
    return ViewDataBinding.<SearchResultItemHeaderViewBinding>inflateInternal(inflater, R.layout.search_result_item_header_view, root, attachToRoot, component);
  }

  @NonNull
  public static SearchResultItemHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchResultItemHeaderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Without a parent, LayoutInflater ignores the root's layout_ attributes.
    return ViewDataBinding.<SearchResultItemHeaderViewBinding>inflateInternal(inflater, R.layout.search_result_item_header_view, null, false, component);
  }

  public static SearchResultItemHeaderViewBinding bind(@NonNull View view) {
    // The view must be the root of this header layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchResultItemHeaderViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (SearchResultItemHeaderViewBinding) bind(component, view, R.layout.search_result_item_header_view);
  }
}
