/*
 * Exposes the side menu's views as typed final fields and holds the listener variable. setListener
 * is left to the implementation, which wires the rows' clicks to the listener. Callers either
 * inflate a new view tree with the static inflate methods or wrap an inflated one with bind. Both
 * paths go through the data-binding runtime, which asks this package's mapper for a
 * LayoutSideMenuBindingImpl for R.layout.layout_side_menu. The deprecated overloads take the
 * component explicitly, while the others pass DataBindingUtil's default component.
 */
package com.calvitia.template_core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.template_core.R;
import com.calvitia.template_core.ui.main.interfaces.IOnSideMenuItemClicked;

/**
 * Binding of layout/layout_side_menu.xml, the side menu: its MotionLayout root (end state = open),
 * the backdrop and close button, and one row per entry. Variable {@code listener} is told which row
 * was tapped.
 */
public abstract class LayoutSideMenuBinding extends ViewDataBinding {
  @NonNull
  public final View sideMenuBackgroundClickable;

  @NonNull
  public final ImageView sideMenuClose;

  @NonNull
  public final LinearLayout sideMenuPanel;

  @NonNull
  public final MotionLayout sideMenuParent;

  @NonNull
  public final TextView tvSideMenuChangeBuilding;

  @NonNull
  public final TextView tvSideMenuExplore;

  @NonNull
  public final TextView tvSideMenuHome;

  @NonNull
  public final TextView tvSideMenuMap;

  @NonNull
  public final TextView tvSideMenuNewsFeed;

  @NonNull
  public final TextView tvSideMenuSettings;

  /**
   * Protected so the implementation can store into it; getListener reads it without taking the
   * binding's lock.
   */
  @Nullable
  protected IOnSideMenuItemClicked mListener;

  protected LayoutSideMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View sideMenuBackgroundClickable, ImageView sideMenuClose, LinearLayout sideMenuPanel,
      MotionLayout sideMenuParent, TextView tvSideMenuChangeBuilding, TextView tvSideMenuExplore,
      TextView tvSideMenuHome, TextView tvSideMenuMap, TextView tvSideMenuNewsFeed,
      TextView tvSideMenuSettings) {
    // The implementation passes 0 for _localFieldCount, because the layout watches no observable
    // objects.
    super(_bindingComponent, _root, _localFieldCount);
    this.sideMenuBackgroundClickable = sideMenuBackgroundClickable;
    this.sideMenuClose = sideMenuClose;
    this.sideMenuPanel = sideMenuPanel;
    this.sideMenuParent = sideMenuParent;
    this.tvSideMenuChangeBuilding = tvSideMenuChangeBuilding;
    this.tvSideMenuExplore = tvSideMenuExplore;
    this.tvSideMenuHome = tvSideMenuHome;
    this.tvSideMenuMap = tvSideMenuMap;
    this.tvSideMenuNewsFeed = tvSideMenuNewsFeed;
    this.tvSideMenuSettings = tvSideMenuSettings;
  }

  /**
   * Abstract because assigning mListener alone would leave the rows' click handlers unchanged; the
   * implementation also marks the variable dirty and asks for a rebind.
   */
  public abstract void setListener(@Nullable IOnSideMenuItemClicked listener);

  @Nullable
  public IOnSideMenuItemClicked getListener() {
    return mListener;
  }

  @NonNull
  public static LayoutSideMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With a non-null root and attachToRoot false, root only supplies layout params, and the menu
    // view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static LayoutSideMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutSideMenuBinding>inflateInternal(inflater, R.layout.layout_side_menu, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutSideMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSideMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the caller must add getRoot() to a container itself.
    return ViewDataBinding.<LayoutSideMenuBinding>inflateInternal(inflater, R.layout.layout_side_menu, null, false, component);
  }

  /**
   * A view not inflated from this layout makes the mapper throw: IllegalArgumentException for a
   * wrong tag, or RuntimeException for no tag.
   */
  public static LayoutSideMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSideMenuBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because, for this layout id, the package's mapper returns a
    // LayoutSideMenuBindingImpl.
    return (LayoutSideMenuBinding) bind(component, view, R.layout.layout_side_menu);
  }
}
