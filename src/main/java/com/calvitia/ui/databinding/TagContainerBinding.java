/*
 * Declares the binding type for the tag container layout. It has no view fields and keeps only the
 * root held by ViewDataBinding. The inflate and bind overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to deprecated versions. Those versions inflate
 * R.layout.tag_container through inflateInternal or bind an existing view to it.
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
 * Binding of layout/tag_container.xml (a tag chip container). The mapper lists this layout, but no code of the app
 * inflates or binds it, so it holds the root alone.
 */
public abstract class TagContainerBinding extends ViewDataBinding {
  /**
   * With no fields to assign, this only forwards the component, root and observed-field count to
   * ViewDataBinding.
   */
  protected TagContainerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static TagContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static TagContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TagContainerBinding>inflateInternal(inflater, R.layout.tag_container, root, attachToRoot, component);
  }

  @NonNull
  public static TagContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TagContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null root returns a view with no parent layout parameters.
    return ViewDataBinding.<TagContainerBinding>inflateInternal(inflater, R.layout.tag_container, null, false, component);
  }

  public static TagContainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TagContainerBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class for a view from tag_container.
    return (TagContainerBinding) bind(component, view, R.layout.tag_container);
  }
}
