/*
 * Typed access to the nine views of the search body. The abstract type keeps the views as final
 * fields. Its static factories inflate R.layout.search_fragment_ui or wrap an existing root, and
 * they return a concrete binding built by the data binding library. It also appears nested: the
 * search dialog's binding holds one as layoutSearchFragment and drives its invalidation, pending
 * checks, lifecycle owner and binding passes.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout/search_fragment_ui.xml, the body of the search dialog: chips of the chosen categories
 * (registered with filteredCategoriesFlow), the results list, and before a search (preSearchContainer) my
 * location, tag chips (registered with tagsContainer) and recent searches.
 */
public abstract class SearchFragmentUiBinding extends ViewDataBinding {
  @NonNull
  public final TextView emptyRecentSearchesError;

  @NonNull
  public final TextView emptySearchResultsError;

  /**
   * A ConstraintLayout Flow is a virtual helper. It lays out the views whose ids it references,
   * but it does not hold them as children. So chips added at run time must be added to the parent
   * ConstraintLayout and also added to this Flow's referenced ids, or they will not be placed.
   */
  @NonNull
  public final Flow filteredCategoriesFlow;

  @NonNull
  public final TextView myLocation;

  @NonNull
  public final ConstraintLayout preSearchContainer;

  /**
   * Nothing in this binding sets the adapter or fills the list; the holder of the binding must do
   * that.
   */
  @NonNull
  public final RecyclerView rvRecentSearches;

  /**
   * Like rvRecentSearches, this list gets its adapter and data from outside the binding.
   */
  @NonNull
  public final RecyclerView rvSearchResults;

  /**
   * Follows the same rule as filteredCategoriesFlow: the chips are referenced ids, not children of
   * the Flow.
   */
  @NonNull
  public final Flow tagsContainer;

  @NonNull
  public final TextView tvTitleTags;

  /**
   * Only the concrete subclass calls this, after the views are found. The final fields keep the
   * nine views fixed for the life of the binding.
   */
  protected SearchFragmentUiBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyRecentSearchesError,
      TextView emptySearchResultsError,
      Flow filteredCategoriesFlow,
      TextView myLocation,
      ConstraintLayout preSearchContainer,
      RecyclerView rvRecentSearches,
      RecyclerView rvSearchResults,
      Flow tagsContainer,
      TextView tvTitleTags) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyRecentSearchesError = emptyRecentSearchesError;
    this.emptySearchResultsError = emptySearchResultsError;
    this.filteredCategoriesFlow = filteredCategoriesFlow;
    this.myLocation = myLocation;
    this.preSearchContainer = preSearchContainer;
    this.rvRecentSearches = rvRecentSearches;
    this.rvSearchResults = rvSearchResults;
    this.tagsContainer = tagsContainer;
    this.tvTitleTags = tvTitleTags;
  }

  @NonNull
  public static SearchFragmentUiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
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
  public static SearchFragmentUiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, the parent only resolves the root's layout params, and the
    // caller adds the view.
    return ViewDataBinding.<SearchFragmentUiBinding>inflateInternal(inflater, R.layout.search_fragment_ui, root, attachToRoot, component);
  }

  @NonNull
  public static SearchFragmentUiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchFragmentUiBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so LayoutInflater drops the root's layout_ attributes.
    return ViewDataBinding.<SearchFragmentUiBinding>inflateInternal(inflater, R.layout.search_fragment_ui, null, false, component);
  }

  public static SearchFragmentUiBinding bind(@NonNull View view) {
    // The view must be the root of a search_fragment_ui layout, for example one that was inflated
    // through an include.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchFragmentUiBinding bind(@NonNull View view, @Nullable Object component) {
    return (SearchFragmentUiBinding) bind(component, view, R.layout.search_fragment_ui);
  }
}
