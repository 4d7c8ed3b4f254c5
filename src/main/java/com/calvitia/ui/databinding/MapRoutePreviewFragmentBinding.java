/*
 * Exposes the two FrameLayout containers of the route-preview screen as non-null fields and offers
 * static ways to get a binding for that layout. The inflate overloads inflate the layout and bind
 * it; bind wraps a view already inflated from it. Each overload without a component forwards
 * DataBindingUtil's default component to a deprecated overload that takes an Object and hands it
 * to the library.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/map_route_preview_fragment.xml (RoutePreviewFragment): holds the route panel at the
 * top and the route summary at the bottom, over the map.
 */
public abstract class MapRoutePreviewFragmentBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout routePreviewBottomFragmentContainer;

  @NonNull
  public final FrameLayout routePreviewTopFragmentContainer;

  /**
   * Subclasses pass the views they found in the layout; the fields are final and set once here.
   */
  protected MapRoutePreviewFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout routePreviewBottomFragmentContainer,
      FrameLayout routePreviewTopFragmentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.routePreviewBottomFragmentContainer = routePreviewBottomFragmentContainer;
    this.routePreviewTopFragmentContainer = routePreviewTopFragmentContainer;
  }

  @NonNull
  public static MapRoutePreviewFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component set on DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapRoutePreviewFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the parent only supplies layout params, and the returned root is
    // not added to it.
    return ViewDataBinding.<MapRoutePreviewFragmentBinding>inflateInternal(inflater, R.layout.map_route_preview_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MapRoutePreviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapRoutePreviewFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return ViewDataBinding.<MapRoutePreviewFragmentBinding>inflateInternal(inflater, R.layout.map_route_preview_fragment, null, false, component);
  }

  public static MapRoutePreviewFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapRoutePreviewFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of map_route_preview_fragment; the library finds or makes the
    // binding for that layout id, and the cast gives this type.
    return (MapRoutePreviewFragmentBinding) bind(component, view, R.layout.map_route_preview_fragment);
  }
}
