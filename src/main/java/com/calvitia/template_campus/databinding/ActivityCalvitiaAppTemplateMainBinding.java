/*
 * Declares the typed view fields of the main template layout and the static factories that inflate
 * or bind it. Every inflate and bind overload ends in ViewDataBinding's inflateInternal or bind
 * with this layout's resource id, using the default component unless one is passed. The instance
 * returned is the one DataBinderMapperImpl creates after checking the root tag. The view fields
 * are final and set once in the constructor; only the view model can change afterwards, through
 * the subclass's setViewmodel.
 */
package com.calvitia.template_campus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calvitia.template_campus.R;
import com.calvitia.template_core.databinding.LayoutSideMenuBinding;
import com.calvitia.template_core.ui.MallmAppViewModel;

/**
 * Binding of layout/activity_calvitia_app_template_main.xml (CalvitiaCampusTemplateMainActivity):
 * toolbar, map container, in-app notification bar, bottom bar, progress overlay, debug text and the
 * side menu (included layout_side_menu). Variable {@code viewmodel}: the activity's view model.
 */
public abstract class ActivityCalvitiaAppTemplateMainBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final BottomNavigationView bottomNavigationView;

  @NonNull
  public final FrameLayout flMapContent;

  @NonNull
  public final FragmentContainerView inAppNotificationsContainer;

  @NonNull
  public final LinearLayout progressBarContainer;

  @NonNull
  public final TextView progressMessage;

  /**
   * Holds the nested binding of the included layout, not a plain view, so it has its own variables
   * and pending bindings.
   */
  @NonNull
  public final LayoutSideMenuBinding sideMenu;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvDebug;

  /**
   * It is protected so the subclass's setViewmodel can store the model; getViewmodel returns null
   * until a model is set.
   */
  @Nullable
  protected MallmAppViewModel mViewmodel;

  /**
   * The subclass passes views cast from its bindings array, and passes 0 as _localFieldCount
   * because it observes no fields.
   */
  protected ActivityCalvitiaAppTemplateMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, BottomNavigationView bottomNavigationView, FrameLayout flMapContent,
      FragmentContainerView inAppNotificationsContainer, LinearLayout progressBarContainer,
      TextView progressMessage, LayoutSideMenuBinding sideMenu, Toolbar toolbar, TextView tvDebug) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.bottomNavigationView = bottomNavigationView;
    this.flMapContent = flMapContent;
    this.inAppNotificationsContainer = inAppNotificationsContainer;
    this.progressBarContainer = progressBarContainer;
    this.progressMessage = progressMessage;
    this.sideMenu = sideMenu;
    this.toolbar = toolbar;
    this.tvDebug = tvDebug;
  }

  /**
   * It is abstract so the implementation decides what a new view model triggers.
   */
  public abstract void setViewmodel(@Nullable MallmAppViewModel viewmodel);

  @Nullable
  public MallmAppViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Uses the default component set on DataBindingUtil, which may be null.
   */
  @NonNull
  public static ActivityCalvitiaAppTemplateMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static ActivityCalvitiaAppTemplateMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCalvitiaAppTemplateMainBinding>inflateInternal(inflater, R.layout.activity_calvitia_app_template_main, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add the root view to a hierarchy
   * itself.
   */
  @NonNull
  public static ActivityCalvitiaAppTemplateMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCalvitiaAppTemplateMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityCalvitiaAppTemplateMainBinding>inflateInternal(inflater, R.layout.activity_calvitia_app_template_main, null, false, component);
  }

  /**
   * Binds a view that is already inflated; the mapper accepts it only if its root tag is the
   * layout's tag string.
   */
  public static ActivityCalvitiaAppTemplateMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCalvitiaAppTemplateMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because, for this layout id and a valid tag, the mapper returns
    // ActivityCalvitiaAppTemplateMainBindingImpl; an invalid tag throws before the cast.
    return (ActivityCalvitiaAppTemplateMainBinding) bind(component, view, R.layout.activity_calvitia_app_template_main);
  }
}
