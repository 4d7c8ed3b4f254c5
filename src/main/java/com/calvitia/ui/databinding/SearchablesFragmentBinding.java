/*
 * Exposes the four working views of the searchables screen, namely the title, the list, the
 * empty-state text and the progress bar. It also offers static factories to inflate or bind that
 * screen's layout. The fields are public and final and are filled once by the concrete subclass
 * after it maps the view tree, so code holding the binding reaches them without further view
 * lookups. Every factory resolves to a ViewDataBinding helper with R.layout.searchables_fragment,
 * and the shorter ones add the default component.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout/searchables_fragment.xml (SearchablesList): title, the list of searchables, the
 * empty message and a progress circle while they load.
 */
public abstract class SearchablesFragmentBinding extends ViewDataBinding {
  /**
   * Found by R.id.exploreNoItems; the subclass passes it from slot 3 of the mapped array.
   */
  @NonNull
  public final TextView exploreNoItems;

  /**
   * Found by R.id.exploreRecycler, slot 2.
   */
  @NonNull
  public final RecyclerView exploreRecycler;

  /**
   * Found by R.id.progressBar, slot 4.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Found by R.id.title, slot 1.
   */
  @NonNull
  public final TextView title;

  /**
   * The views arrive in field-name order (exploreNoItems, exploreRecycler, progressBar, title)
   * rather than slot order, so the subclass passes slots 3, 2, 4 and 1.
   */
  protected SearchablesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView exploreNoItems,
      RecyclerView exploreRecycler,
      ProgressBar progressBar,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.exploreNoItems = exploreNoItems;
    this.exploreRecycler = exploreRecycler;
    this.progressBar = progressBar;
    this.title = title;
  }

  @NonNull
  public static SearchablesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The container lends layout parameters to the root; with attachToRoot false, the caller adds
    // the root itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static SearchablesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SearchablesFragmentBinding>inflateInternal(inflater, R.layout.searchables_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static SearchablesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchablesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the root gets no parent-based layout parameters and stays detached.
    return ViewDataBinding.<SearchablesFragmentBinding>inflateInternal(inflater, R.layout.searchables_fragment, null, false, component);
  }

  public static SearchablesFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchablesFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an already inflated searchables_fragment layout.
    return (SearchablesFragmentBinding) bind(component, view, R.layout.searchables_fragment);
  }
}
