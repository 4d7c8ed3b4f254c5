/*
 * Gives typed access to the four views of a route step row and supplies factories that produce the
 * binding. Each inflate or bind overload without a component passes
 * DataBindingUtil.getDefaultComponent() to its deprecated twin. That twin either inflates
 * R.layout.steps_details_element through ViewDataBinding.inflateInternal or binds a view already
 * inflated from it. The subclass supplies the views once through the protected constructor, and
 * the final fields are never reassigned.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/steps_details_element.xml, one step of a route (StepsDetailsAdapter): the marker of
 * the current step, the direction icon, the instruction and its distance and time.
 */
public abstract class StepsDetailsElementBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivActive;

  @NonNull
  public final ImageView ivInstructionDirection;

  @NonNull
  public final TextView tvDistanceTime;

  @NonNull
  public final TextView tvInstructionText;

  /**
   * _localFieldCount is the number of observable fields the subclass watches. The subclass passes
   * 0 because the row observes nothing.
   */
  protected StepsDetailsElementBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivActive,
      ImageView ivInstructionDirection,
      TextView tvDistanceTime,
      TextView tvInstructionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivActive = ivActive;
    this.ivInstructionDirection = ivInstructionDirection;
    this.tvDistanceTime = tvDistanceTime;
    this.tvInstructionText = tvInstructionText;
  }

  @NonNull
  public static StepsDetailsElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the inflated row is added to root. With false, root only supplies
    // layout parameters, as is usual for adapter rows.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static StepsDetailsElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<StepsDetailsElementBinding>inflateInternal(inflater, R.layout.steps_details_element, root, attachToRoot, component);
  }

  @NonNull
  public static StepsDetailsElementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row gets no layout parameters from a container until it is
    // added to one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StepsDetailsElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<StepsDetailsElementBinding>inflateInternal(inflater, R.layout.steps_details_element, null, false, component);
  }

  public static StepsDetailsElementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StepsDetailsElementBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the binding mapper which binding class to build for this view. The cast
    // relies on the view coming from steps_details_element.
    return (StepsDetailsElementBinding) bind(component, view, R.layout.steps_details_element);
  }
}
