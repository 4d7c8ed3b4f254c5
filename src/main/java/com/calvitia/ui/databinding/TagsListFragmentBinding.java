/*
 * Abstract binding base for the tag list screen. It holds the switch, the create button, the
 * RecyclerView, the FrameLayout errorView and the nested binding of the included empty-view
 * layout. The empty view is exposed as its own binding type rather than as a View, so its inner
 * views are reached through that field. Static inflate and bind overloads resolve through the
 * tags_list_fragment layout id, and the plain overloads add DataBindingUtil's default component.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout/tags_list_fragment.xml (TagsListFragment): the "show tags on map" switch, the create
 * button, the list of tags and, when there are none, errorView with the empty message.
 */
public abstract class TagsListFragmentBinding extends ViewDataBinding {
  /**
   * A child binding whose pending bindings, invalidation and lifecycle owner are all driven from
   * this binding's implementation.
   */
  @NonNull
  public final EmptyViewSdkUiLayoutBinding emptyViewIncludeLayout;

  /**
   * The container of the included empty view, shown in place of the list when there are no tags.
   */
  @NonNull
  public final FrameLayout errorView;

  @NonNull
  public final RecyclerView rvTags;

  @NonNull
  public final SwitchCompat switchShowTags;

  @NonNull
  public final Button tagsCreate;

  /**
   * The parameters are in alphabetical order of the ids. The implementation casts its array slots
   * in this same order.
   */
  protected TagsListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyViewSdkUiLayoutBinding emptyViewIncludeLayout,
      FrameLayout errorView,
      RecyclerView rvTags,
      SwitchCompat switchShowTags,
      Button tagsCreate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyViewIncludeLayout = emptyViewIncludeLayout;
    this.errorView = errorView;
    this.rvTags = rvTags;
    this.switchShowTags = switchShowTags;
    this.tagsCreate = tagsCreate;
  }

  @NonNull
  public static TagsListFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is null unless the app registers one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static TagsListFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root provides layout params, and attachToRoot decides whether the inflated view is also
    // added to it.
    return ViewDataBinding.<TagsListFragmentBinding>inflateInternal(inflater, R.layout.tags_list_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static TagsListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TagsListFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so the caller must add the returned root view to a container
    // itself.
    return ViewDataBinding.<TagsListFragmentBinding>inflateInternal(inflater, R.layout.tags_list_fragment, null, false, component);
  }

  public static TagsListFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TagsListFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only on a view inflated from tags_list_fragment; the cast relies on that layout's
    // registered binding type.
    return (TagsListFragmentBinding) bind(component, view, R.layout.tags_list_fragment);
  }
}
