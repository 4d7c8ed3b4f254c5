/*
 * Exposes the four views of a searchable row with a single location, namely the View button,
 * building, logo and name. It offers static factories that inflate that row's layout or bind a
 * root already inflated from it. The fields are public and final, set once through the
 * constructor, so code holding the binding reads them directly. Every factory reaches a
 * ViewDataBinding helper with R.layout.searchables_item_group_without_children, and overloads
 * without a component use DataBindingUtil's default.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/searchables_item_group_without_children.xml, a searchable with one location
 * (SearchablesListAdapter): logo, name, building and the View button.
 */
public abstract class SearchablesItemGroupWithoutChildrenBinding extends ViewDataBinding {
  /**
   * Final, so it names the same Button for the binding's whole life.
   */
  @NonNull
  public final Button btnView;

  /**
   * The building text, set once at construction.
   */
  @NonNull
  public final TextView exploreItemBuilding;

  /**
   * The logo image, set once at construction.
   */
  @NonNull
  public final ImageView exploreItemLogo;

  /**
   * The name text, set once at construction.
   */
  @NonNull
  public final TextView exploreItemTitle;

  /**
   * A subclass must supply the views in this field-name order: button, building, logo and then
   * title.
   */
  protected SearchablesItemGroupWithoutChildrenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnView,
      TextView exploreItemBuilding,
      ImageView exploreItemLogo,
      TextView exploreItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnView = btnView;
    this.exploreItemBuilding = exploreItemBuilding;
    this.exploreItemLogo = exploreItemLogo;
    this.exploreItemTitle = exploreItemTitle;
  }

  @NonNull
  public static SearchablesItemGroupWithoutChildrenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The parent supplies layout parameters for the root, and attachToRoot decides whether the
    // root is added to the parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static SearchablesItemGroupWithoutChildrenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout and returns its binding cast to this type.
    return ViewDataBinding.<SearchablesItemGroupWithoutChildrenBinding>inflateInternal(inflater, R.layout.searchables_item_group_without_children, root, attachToRoot, component);
  }

  @NonNull
  public static SearchablesItemGroupWithoutChildrenBinding inflate(@NonNull LayoutInflater inflater) {
    // Fills in the default component, which is null unless one was set for the app.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchablesItemGroupWithoutChildrenBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses no parent, so the root's XML layout parameters are not resolved against a container.
    return ViewDataBinding.<SearchablesItemGroupWithoutChildrenBinding>inflateInternal(inflater, R.layout.searchables_item_group_without_children, null, false, component);
  }

  public static SearchablesItemGroupWithoutChildrenBinding bind(@NonNull View view) {
    // The view must be the root of an inflated searchables_item_group_without_children layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchablesItemGroupWithoutChildrenBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding found for this layout id to this type.
    return (SearchablesItemGroupWithoutChildrenBinding) bind(component, view, R.layout.searchables_item_group_without_children);
  }
}
