/*
 * Exposes the five views of a searchable row that has several locations: logo, name, building, the
 * Nearest button and the expand check box. It also offers factories that inflate or bind that
 * row's layout. The public final fields are filled once by the concrete subclass from its mapped
 * view array, so code holding the binding uses them without further lookups. Each factory ends in
 * a ViewDataBinding helper keyed by R.layout.searchables_item_group_with_children, and the shorter
 * overloads add the default component.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/searchables_item_group_with_children.xml, a searchable with several locations
 * (SearchablesListAdapter): logo, name, building, the Nearest button and the expand check box.
 */
public abstract class SearchablesItemGroupWithChildrenBinding extends ViewDataBinding {
  /**
   * Found by R.id.btnNearest, slot 4.
   */
  @NonNull
  public final Button btnNearest;

  /**
   * Found by R.id.cbChoose, slot 5.
   */
  @NonNull
  public final CheckBox cbChoose;

  /**
   * Found by R.id.exploreItemBuilding, slot 3.
   */
  @NonNull
  public final TextView exploreItemBuilding;

  /**
   * Found by R.id.exploreItemLogo, slot 1.
   */
  @NonNull
  public final ImageView exploreItemLogo;

  /**
   * Found by R.id.exploreItemTitle, slot 2.
   */
  @NonNull
  public final TextView exploreItemTitle;

  /**
   * The parameters follow field-name order (btnNearest, cbChoose, exploreItemBuilding,
   * exploreItemLogo, exploreItemTitle), so the subclass passes slots 4, 5, 3, 1 and 2.
   */
  protected SearchablesItemGroupWithChildrenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnNearest,
      CheckBox cbChoose,
      TextView exploreItemBuilding,
      ImageView exploreItemLogo,
      TextView exploreItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNearest = btnNearest;
    this.cbChoose = cbChoose;
    this.exploreItemBuilding = exploreItemBuilding;
    this.exploreItemLogo = exploreItemLogo;
    this.exploreItemTitle = exploreItemTitle;
  }

  @NonNull
  public static SearchablesItemGroupWithChildrenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // A parent gives the root layout parameters, and attachToRoot decides whether the root is also
    // added to that parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static SearchablesItemGroupWithChildrenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SearchablesItemGroupWithChildrenBinding>inflateInternal(inflater, R.layout.searchables_item_group_with_children, root, attachToRoot, component);
  }

  @NonNull
  public static SearchablesItemGroupWithChildrenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchablesItemGroupWithChildrenBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses a null parent, so the root stays detached.
    return ViewDataBinding.<SearchablesItemGroupWithChildrenBinding>inflateInternal(inflater, R.layout.searchables_item_group_with_children, null, false, component);
  }

  public static SearchablesItemGroupWithChildrenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchablesItemGroupWithChildrenBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated searchables_item_group_with_children layout.
    return (SearchablesItemGroupWithChildrenBinding) bind(component, view, R.layout.searchables_item_group_with_children);
  }
}
