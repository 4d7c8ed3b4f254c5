/*
 * Gives typed access to the steps screen: a pager of route headers with tab dots and previous/next
 * labels, a minimize button, a container for the alerts list, and the steps list. Most fields are
 * views. layoutViewAlerts is instead the binding of an included layout, which the subclass keeps
 * in step with this one. The no-component inflate and bind overloads pass
 * DataBindingUtil.getDefaultComponent() to deprecated twins. Those twins inflate
 * R.layout.steps_fragment through ViewDataBinding.inflateInternal or bind an existing view to it.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import com.calvitia.ui.R;

/**
 * Binding of layout/steps_fragment.xml (StepsFragment): one header page per route (viewPager2 with
 * tabLayout dots and previous/next), the route's alerts and their list, and the steps of the shown route.
 */
public abstract class StepsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout alertsFragmentContainer;

  @NonNull
  public final ImageButton btnMinimize;

  /**
   * This is a binding rather than a view. Its own views are reached through it, and the subclass
   * invalidates, checks and executes it together with this binding.
   */
  @NonNull
  public final LayoutViewAlertsBinding layoutViewAlerts;

  @NonNull
  public final RecyclerView rvSteps;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvStepsNext;

  @NonNull
  public final TextView tvStepsPrev;

  @NonNull
  public final ViewPager2 viewPager2;

  /**
   * The subclass passes 0 for _localFieldCount and supplies every view and the included binding in
   * this parameter order. All of these are final and set only here.
   */
  protected StepsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout alertsFragmentContainer,
      ImageButton btnMinimize,
      LayoutViewAlertsBinding layoutViewAlerts,
      RecyclerView rvSteps,
      TabLayout tabLayout,
      TextView tvStepsNext,
      TextView tvStepsPrev,
      ViewPager2 viewPager2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alertsFragmentContainer = alertsFragmentContainer;
    this.btnMinimize = btnMinimize;
    this.layoutViewAlerts = layoutViewAlerts;
    this.rvSteps = rvSteps;
    this.tabLayout = tabLayout;
    this.tvStepsNext = tvStepsNext;
    this.tvStepsPrev = tvStepsPrev;
    this.viewPager2 = viewPager2;
  }

  @NonNull
  public static StepsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false the fragment's view comes back unattached, and root only provides
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static StepsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding.inflateInternal inflates steps_fragment and asks the binding mapper for the
    // binding that matches it.
    return ViewDataBinding.<StepsFragmentBinding>inflateInternal(inflater, R.layout.steps_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static StepsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StepsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passing a null root means the returned view has no parent layout parameters.
    return ViewDataBinding.<StepsFragmentBinding>inflateInternal(inflater, R.layout.steps_fragment, null, false, component);
  }

  public static StepsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StepsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class for a view inflated from steps_fragment.
    return (StepsFragmentBinding) bind(component, view, R.layout.steps_fragment);
  }
}
