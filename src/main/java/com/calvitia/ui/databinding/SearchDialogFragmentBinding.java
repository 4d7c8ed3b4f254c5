/*
 * Typed access to the views of the search dialog layout. The abstract type keeps the three views
 * as final fields. Its static factories either inflate R.layout.search_dialog_fragment or wrap a
 * root that already exists, and both paths end in a concrete binding made by the data binding
 * library. Use an inflate overload when the caller creates the view, and bind when the view is
 * already on screen.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/search_dialog_fragment.xml (SearchDialogFragment): the search field, the "search
 * online" line shown when nothing is found, and the results and suggestions (layoutSearchFragment).
 */
public abstract class SearchDialogFragmentBinding extends ViewDataBinding {
  /**
   * The include comes back as a binding object of its own, so reach its views through it, for
   * example layoutSearchFragment.rvSearchResults.
   */
  @NonNull
  public final SearchFragmentUiBinding layoutSearchFragment;

  @NonNull
  public final TextView searchNoResults;

  @NonNull
  public final SearchView searchView;

  /**
   * Only the concrete subclass calls this, after it has found the views. The fields are final, so
   * these views stay fixed for the life of the binding. _localFieldCount is the number of
   * observable fields the base class tracks.
   */
  protected SearchDialogFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SearchFragmentUiBinding layoutSearchFragment,
      TextView searchNoResults,
      SearchView searchView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutSearchFragment = layoutSearchFragment;
    this.searchNoResults = searchNoResults;
    this.searchView = searchView;
  }

  @NonNull
  public static SearchDialogFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent, which stays null unless
    // DataBindingUtil.setDefaultComponent was called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static SearchDialogFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, the parent only supplies layout params for the root, and the
    // caller adds the view itself.
    return ViewDataBinding.<SearchDialogFragmentBinding>inflateInternal(inflater, R.layout.search_dialog_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static SearchDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchDialogFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given here, so LayoutInflater drops the root's layout_ attributes.
    return ViewDataBinding.<SearchDialogFragmentBinding>inflateInternal(inflater, R.layout.search_dialog_fragment, null, false, component);
  }

  /**
   * The view must be the root of an inflated search_dialog_fragment layout.
   */
  public static SearchDialogFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchDialogFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (SearchDialogFragmentBinding) bind(component, view, R.layout.search_dialog_fragment);
  }
}
