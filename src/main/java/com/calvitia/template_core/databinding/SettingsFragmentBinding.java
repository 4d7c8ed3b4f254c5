/*
 * Holds typed references to the settings screen's views in public final fields, filled once by the
 * constructor from the tree the implementation maps. The layout declares no variables, so this
 * binding only finds views, and reading or writing the radio groups and switches is left to the
 * code that holds it. A binding comes from inflate, which creates a new view tree, or from bind,
 * which wraps a tree already inflated from R.layout.settings_fragment. Both go through the
 * data-binding runtime and this package's mapper, ending in a SettingsFragmentBindingImpl.
 */
package com.calvitia.template_core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.template_core.R;

/**
 * Binding of layout/settings_fragment.xml (SettingsFragment): the rows leading to the policy,
 * attribution, feedback and delete-data screens, the distance unit and time format choices and the
 * route option switches.
 */
public abstract class SettingsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton rb12h;

  @NonNull
  public final RadioButton rb24h;

  @NonNull
  public final RadioButton rbAuto;

  @NonNull
  public final RadioButton rbFeet;

  @NonNull
  public final RadioButton rbMeter;

  @NonNull
  public final RadioGroup rgDistanceUnits;

  @NonNull
  public final RadioGroup rgTimeFormat;

  @NonNull
  public final SwitchCompat routeOptionsAccessibility;

  @NonNull
  public final SwitchCompat routeOptionsElevators;

  @NonNull
  public final SwitchCompat routeOptionsEscalators;

  @NonNull
  public final SwitchCompat routeOptionsStairs;

  @NonNull
  public final TextView tvAttributions;

  @NonNull
  public final TextView tvDeleteMyData;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final TextView tvSendFeedback;

  @NonNull
  public final TextView tvTermOfUserPolicy;

  /**
   * Each field is assigned once here, so it refers to the same view for the binding's whole life.
   */
  protected SettingsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton rb12h, RadioButton rb24h, RadioButton rbAuto, RadioButton rbFeet, RadioButton rbMeter,
      RadioGroup rgDistanceUnits, RadioGroup rgTimeFormat,
      SwitchCompat routeOptionsAccessibility, SwitchCompat routeOptionsElevators,
      SwitchCompat routeOptionsEscalators, SwitchCompat routeOptionsStairs,
      TextView tvAttributions, TextView tvDeleteMyData, TextView tvPrivacyPolicy, TextView tvSendFeedback,
      TextView tvTermOfUserPolicy) {
    // The implementation passes 0 for _localFieldCount: no observable objects are watched.
    super(_bindingComponent, _root, _localFieldCount);
    this.rb12h = rb12h;
    this.rb24h = rb24h;
    this.rbAuto = rbAuto;
    this.rbFeet = rbFeet;
    this.rbMeter = rbMeter;
    this.rgDistanceUnits = rgDistanceUnits;
    this.rgTimeFormat = rgTimeFormat;
    this.routeOptionsAccessibility = routeOptionsAccessibility;
    this.routeOptionsElevators = routeOptionsElevators;
    this.routeOptionsEscalators = routeOptionsEscalators;
    this.routeOptionsStairs = routeOptionsStairs;
    this.tvAttributions = tvAttributions;
    this.tvDeleteMyData = tvDeleteMyData;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvSendFeedback = tvSendFeedback;
    this.tvTermOfUserPolicy = tvTermOfUserPolicy;
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SettingsFragmentBinding>inflateInternal(inflater, R.layout.settings_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent and unattached, so the caller must add getRoot() to a container.
    return ViewDataBinding.<SettingsFragmentBinding>inflateInternal(inflater, R.layout.settings_fragment, null, false, component);
  }

  /**
   * A view from another layout, or one without the settings tag, makes the mapper throw instead of
   * returning a binding.
   */
  public static SettingsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because, for this layout id, the package's mapper returns a
    // SettingsFragmentBindingImpl.
    return (SettingsFragmentBinding) bind(component, view, R.layout.settings_fragment);
  }
}
