/*
 * Exposes the name text and action button of one child row in the searchables list, and offers
 * factories to inflate or bind that row's layout. The two fields are public finals, set once by
 * the concrete subclass after it maps the tree, so code holding the binding reads them directly.
 * All factories end in a ViewDataBinding helper keyed by R.layout.searchables_item_child.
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
 * Binding of layout/searchables_item_child.xml, one location of an expanded searchable
 * (SearchablesListAdapter): its name and an action button.
 */
public abstract class SearchablesItemChildBinding extends ViewDataBinding {
  /**
   * Found by R.id.btnAction, slot 2 of the mapped array.
   */
  @NonNull
  public final Button btnAction;

  /**
   * Found by R.id.exploreItemTitle, slot 1.
   */
  @NonNull
  public final TextView exploreItemTitle;

  /**
   * btnAction comes first because the parameters follow field-name order, so the subclass passes
   * slot 2 before slot 1.
   */
  protected SearchablesItemChildBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAction,
      TextView exploreItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAction = btnAction;
    this.exploreItemTitle = exploreItemTitle;
  }

  @NonNull
  public static SearchablesItemChildBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passing a parent with attachToRoot false sizes the root for that parent without adding it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static SearchablesItemChildBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SearchablesItemChildBinding>inflateInternal(inflater, R.layout.searchables_item_child, root, attachToRoot, component);
  }

  @NonNull
  public static SearchablesItemChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchablesItemChildBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses no parent and no attachment.
    return ViewDataBinding.<SearchablesItemChildBinding>inflateInternal(inflater, R.layout.searchables_item_child, null, false, component);
  }

  public static SearchablesItemChildBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchablesItemChildBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated searchables_item_child layout.
    return (SearchablesItemChildBinding) bind(component, view, R.layout.searchables_item_child);
  }
}
