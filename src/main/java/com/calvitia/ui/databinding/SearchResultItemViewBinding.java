/*
 * Typed access to the four views of one search result row. The abstract type holds the views as
 * final fields. Its static factories inflate R.layout.search_result_item_view or wrap an existing
 * root, and each returns a concrete binding built by the data binding library. Filling the icon
 * and texts for a result is done by the code that holds the binding.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/search_result_item_view.xml, one search result (SearchResultAdapter): icon, title and
 * two subtitles.
 */
public abstract class SearchResultItemViewBinding extends ViewDataBinding {
  /**
   * Nothing in this binding loads or sets an image; the holder supplies it.
   */
  @NonNull
  public final ImageView imageView;

  /**
   * This binding never sets the text or visibility of either subtitle, so an empty subtitle stays
   * as the holder leaves it.
   */
  @NonNull
  public final TextView tvSubtitle1;

  @NonNull
  public final TextView tvSubtitle2;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only the concrete subclass calls this, after it finds the four views; the fields are final, so
   * they stay fixed for the life of the binding.
   */
  protected SearchResultItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView,
      TextView tvSubtitle1,
      TextView tvSubtitle2,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.tvSubtitle1 = tvSubtitle1;
    this.tvSubtitle2 = tvSubtitle2;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static SearchResultItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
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
  public static SearchResultItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // For list rows, pass the list's parent with attachToRoot false, so the root's layout params
    // are resolved and the list adds the view.
    return ViewDataBinding.<SearchResultItemViewBinding>inflateInternal(inflater, R.layout.search_result_item_view, root, attachToRoot, component);
  }

  @NonNull
  public static SearchResultItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchResultItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, LayoutInflater ignores the root's layout_ attributes.
    return ViewDataBinding.<SearchResultItemViewBinding>inflateInternal(inflater, R.layout.search_result_item_view, null, false, component);
  }

  public static SearchResultItemViewBinding bind(@NonNull View view) {
    // The view must be the root of this result-row layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchResultItemViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (SearchResultItemViewBinding) bind(component, view, R.layout.search_result_item_view);
  }
}
