/*
 * Abstract data-binding base for the tag detail layout. It exposes eleven views as final public
 * fields, each assigned once by the constructor, and offers static inflate and bind factories that
 * return the generated implementation. The non-deprecated overloads pass DataBindingUtil's default
 * component to the deprecated ones, which hand the tag_detail_fragment layout id to
 * ViewDataBinding's inflateInternal or bind. Callers then reach every view through these fields
 * rather than looking views up by id.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/tag_detail_fragment.xml (TagDetailFragment): cover, logo, title and subtitles of a
 * tag, the favourite star and the Directions, Add stop, Edit and Delete buttons.
 */
public abstract class TagDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAddToItinerary;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final Button btnNavigate;

  @NonNull
  public final CheckBox cbFavorite;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivSingleCover;

  @NonNull
  public final TextView tvSubtitle1;

  @NonNull
  public final TextView tvSubTitle2a;

  @NonNull
  public final TextView tvSubTitle2b;

  @NonNull
  public final TextView tvTitle;

  /**
   * The parameters are in alphabetical order of the view ids, not screen order. The
   * implementation's casts depend on this order, so adding or renaming a view means changing both
   * classes.
   */
  protected TagDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAddToItinerary,
      Button btnDelete,
      Button btnEdit,
      Button btnNavigate,
      CheckBox cbFavorite,
      ImageView ivLogo,
      ImageView ivSingleCover,
      TextView tvSubtitle1,
      TextView tvSubTitle2a,
      TextView tvSubTitle2b,
      TextView tvTitle) {
    // Field names match the view ids exactly, including the mixed spellings tvSubtitle1 and
    // tvSubTitle2a.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddToItinerary = btnAddToItinerary;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.btnNavigate = btnNavigate;
    this.cbFavorite = cbFavorite;
    this.ivLogo = ivLogo;
    this.ivSingleCover = ivSingleCover;
    this.tvSubtitle1 = tvSubtitle1;
    this.tvSubTitle2a = tvSubTitle2a;
    this.tvSubTitle2b = tvSubTitle2b;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static TagDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is null unless the app installs one through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static TagDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root supplies the layout params for the inflated view; when attachToRoot is true, the view
    // is also added to root.
    return ViewDataBinding.<TagDetailFragmentBinding>inflateInternal(inflater, R.layout.tag_detail_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static TagDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TagDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so the root view's layout_ attributes take effect only once the
    // caller adds it to a container.
    return ViewDataBinding.<TagDetailFragmentBinding>inflateInternal(inflater, R.layout.tag_detail_fragment, null, false, component);
  }

  public static TagDetailFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TagDetailFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated tag_detail_fragment layout; the cast assumes that
    // layout id resolves to this binding type.
    return (TagDetailFragmentBinding) bind(component, view, R.layout.tag_detail_fragment);
  }
}
