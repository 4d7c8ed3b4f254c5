/*
 * Exposes the single Button of the selected-unknown layout as a non-null field and provides static
 * ways to get a binding for that layout. The inflate overloads inflate and bind in one step; bind
 * wraps a view already inflated from the layout. Each overload without a component forwards
 * DataBindingUtil's default component to a deprecated overload that passes its Object on to the
 * library.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/map_selected_unknown_fragment.xml. SelectedUnknownFragment: the button that
 * tags the selected spot.
 */
public abstract class MapSelectedUnknownFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button selectedUnknownTagButton;

  /**
   * Subclasses pass the button found in the layout; it is stored once and never changes.
   */
  protected MapSelectedUnknownFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button selectedUnknownTagButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.selectedUnknownTagButton = selectedUnknownTagButton;
  }

  @NonNull
  public static MapSelectedUnknownFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new root is added to the parent; with false the parent only
    // supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapSelectedUnknownFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MapSelectedUnknownFragmentBinding>inflateInternal(inflater,
        R.layout.map_selected_unknown_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MapSelectedUnknownFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must attach the returned root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapSelectedUnknownFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MapSelectedUnknownFragmentBinding>inflateInternal(inflater,
        R.layout.map_selected_unknown_fragment, null, false, component);
  }

  public static MapSelectedUnknownFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapSelectedUnknownFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds or makes the binding for this layout id on the view; the view must come from
    // map_selected_unknown_fragment for the cast to hold.
    return (MapSelectedUnknownFragmentBinding)bind(component, view, R.layout.map_selected_unknown_fragment);
  }
}
