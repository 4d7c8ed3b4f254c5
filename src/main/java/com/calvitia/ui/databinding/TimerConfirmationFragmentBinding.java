/*
 * Abstract binding base for the timer confirmation layout. It exposes a plain Button, the app's
 * TimerButton widget and a TextView as final fields. Static inflate and bind overloads resolve
 * through the timer_confirmation_fragment layout to the implementation, and the non-deprecated
 * overloads fill in DataBindingUtil's default component.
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
import com.calvitia.ui.views.widgets.TimerButton;

/**
 * Binding of layout/timer_confirmation_fragment.xml. TimerConfirmationFragment: the floor-change
 * question, a no button and a yes button with a timer.
 */
public abstract class TimerConfirmationFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btNegativeButton;

  /**
   * Typed as TimerButton, so the layout element must be that widget; any other view type would
   * fail the implementation's cast.
   */
  @NonNull
  public final TimerButton btPositiveButton;

  @NonNull
  public final TextView tvChangeFloorQuestion;

  /**
   * The constructor's parameter order is the order the implementation passes its slots in.
   */
  protected TimerConfirmationFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btNegativeButton,
      TimerButton btPositiveButton,
      TextView tvChangeFloorQuestion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btNegativeButton = btNegativeButton;
    this.btPositiveButton = btPositiveButton;
    this.tvChangeFloorQuestion = tvChangeFloorQuestion;
  }

  @NonNull
  public static TimerConfirmationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component, which is null unless the app sets one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static TimerConfirmationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params, and the view is added to root only when attachToRoot is true.
    return ViewDataBinding.<TimerConfirmationFragmentBinding>inflateInternal(inflater,
        R.layout.timer_confirmation_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static TimerConfirmationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TimerConfirmationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the view's layout_ attributes apply only once the caller adds it to a
    // container.
    return ViewDataBinding.<TimerConfirmationFragmentBinding>inflateInternal(inflater,
        R.layout.timer_confirmation_fragment, null, false, component);
  }

  public static TimerConfirmationFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TimerConfirmationFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated timer_confirmation_fragment layout for this cast to
    // succeed.
    return (TimerConfirmationFragmentBinding)bind(component, view, R.layout.timer_confirmation_fragment);
  }
}
