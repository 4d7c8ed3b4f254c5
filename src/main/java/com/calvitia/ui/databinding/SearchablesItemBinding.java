/*
 * Offers static factories for the searchables row layout. No child views are declared as fields,
 * so the binding exposes only the root view it inherits from ViewDataBinding. The inflate
 * overloads choose the parent and whether to attach, and the bind overloads wrap a root that is
 * already inflated. All of them end in a ViewDataBinding helper keyed by
 * R.layout.searchables_item, filling in the default component where none is passed.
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
 * Binding of layout/searchables_item.xml (a searchables row). The mapper lists this layout, but no code of the app
 * inflates or binds it, so it holds the root alone.
 */
public abstract class SearchablesItemBinding extends ViewDataBinding {
  /**
   * Takes no view parameters; the subclass passes only the component, the root and a field count
   * of zero.
   */
  protected SearchablesItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static SearchablesItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The parent gives the root its layout parameters, and attachToRoot decides whether the root
    // is added to the parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static SearchablesItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SearchablesItemBinding>inflateInternal(inflater, R.layout.searchables_item, root, attachToRoot, component);
  }

  @NonNull
  public static SearchablesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SearchablesItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses a null parent, so the root is neither attached nor sized for a container.
    return ViewDataBinding.<SearchablesItemBinding>inflateInternal(inflater, R.layout.searchables_item, null, false, component);
  }

  public static SearchablesItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SearchablesItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding found for this layout id to this type.
    return (SearchablesItemBinding) bind(component, view, R.layout.searchables_item);
  }
}
