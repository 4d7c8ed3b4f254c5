/*
 * Abstract data-binding base for one row of the tag list. It holds two image buttons, an icon and
 * two text views as public final fields. Static inflate and bind methods build the generated
 * implementation from the tag_item_view layout. The non-deprecated overloads supply
 * DataBindingUtil's default component and delegate to the deprecated ones, which call into
 * ViewDataBinding.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/tag_item_view.xml, one tag of the tags list (TagListAdapter): icon, title,
 * subtitle, and the edit and delete buttons.
 */
public abstract class TagItemViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final ImageButton btnEdit;

  @NonNull
  public final ImageView tagItemIcon;

  @NonNull
  public final TextView tagItemSubtitle;

  @NonNull
  public final TextView tagItemTitle;

  /**
   * The parameters follow alphabetical order of the ids (btnDelete, btnEdit, tagItemIcon,
   * tagItemSubtitle, tagItemTitle). The implementation's slot casts rely on this order.
   */
  protected TagItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnDelete,
      ImageButton btnEdit,
      ImageView tagItemIcon,
      TextView tagItemSubtitle,
      TextView tagItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.tagItemIcon = tagItemIcon;
    this.tagItemSubtitle = tagItemSubtitle;
    this.tagItemTitle = tagItemTitle;
  }

  @NonNull
  public static TagItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // A list row is normally inflated with its parent as root and attachToRoot false, because the
    // list adds the view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static TagItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TagItemViewBinding>inflateInternal(inflater, R.layout.tag_item_view, root, attachToRoot, component);
  }

  @NonNull
  public static TagItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component, which stays null unless the app has set one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TagItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the row's layout_ attributes apply only after it is added to a
    // container.
    return ViewDataBinding.<TagItemViewBinding>inflateInternal(inflater, R.layout.tag_item_view, null, false, component);
  }

  public static TagItemViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TagItemViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated tag_item_view layout, or the lookup cannot yield
    // this binding type.
    return (TagItemViewBinding) bind(component, view, R.layout.tag_item_view);
  }
}
