/*
 * Exposes the views of the entity detail screen as final fields and offers the static inflate and
 * bind entry points for R.layout.entity_detail_fragment. Besides plain views, it holds the nested
 * binding of the included header layout and the ConstraintLayout Group and Flow helpers, which act
 * on the views they reference rather than drawing anything. Every inflate overload ends in
 * ViewDataBinding.inflateInternal and every bind in the base bind; the ones without a component
 * use DataBindingUtil.getDefaultComponent(). The subclass fills all twenty fields once, in the
 * constructor's alphabetical parameter order.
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
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/entity_detail_fragment.xml (EntityDetailFragment): the entity header
 * (layoutSelectedEntityFragment) and, when the sheet is expanded, the details: telephone, website, working
 * hours, about, social links, tags (chips registered with the tagsContainer flow), promotions and alerts.
 */
public abstract class EntityDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView about;

  /**
   * Changing a Group's visibility applies it to each view the Group references in the XML, so a
   * section is shown or hidden by one call on its Group; the other Group fields work the same way.
   */
  @NonNull
  public final Group aboutGroup;

  @NonNull
  public final FrameLayout alertsFragmentContainer;

  @NonNull
  public final ImageButton btnMinimize;

  @NonNull
  public final ImageButton facebook;

  @NonNull
  public final ImageButton instagram;

  /**
   * A binding rather than a view: the header comes from an included layout, and its own views are
   * reached through this object's fields.
   */
  @NonNull
  public final LayoutSelectedEntityFragmentWithCoverBinding layoutSelectedEntityFragment;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final FrameLayout promotionsContainer;

  @NonNull
  public final TextView promotionsTitle;

  @NonNull
  public final Group socialGroup;

  /**
   * A Flow places the views whose ids it references; a view added at run time appears in it only
   * once its id is added to the Flow's reference list.
   */
  @NonNull
  public final Flow tagsContainer;

  @NonNull
  public final Group tagsGroup;

  @NonNull
  public final TextView telephone;

  @NonNull
  public final Group telephoneGroup;

  @NonNull
  public final ImageButton twitter;

  @NonNull
  public final TextView website;

  @NonNull
  public final Group websiteGroup;

  @NonNull
  public final TextView workingHours;

  @NonNull
  public final Group workingHoursGroup;

  /**
   * Each argument must be the view with the matching id in this layout; the subclass finds them
   * and passes a local field count of 0.
   */
  protected EntityDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView about,
      Group aboutGroup,
      FrameLayout alertsFragmentContainer,
      ImageButton btnMinimize,
      ImageButton facebook,
      ImageButton instagram,
      LayoutSelectedEntityFragmentWithCoverBinding layoutSelectedEntityFragment,
      NestedScrollView nestedScrollView,
      FrameLayout promotionsContainer,
      TextView promotionsTitle,
      Group socialGroup,
      Flow tagsContainer,
      Group tagsGroup,
      TextView telephone,
      Group telephoneGroup,
      ImageButton twitter,
      TextView website,
      Group websiteGroup,
      TextView workingHours,
      Group workingHoursGroup) {
    super(_bindingComponent, _root, _localFieldCount);
    this.about = about;
    this.aboutGroup = aboutGroup;
    this.alertsFragmentContainer = alertsFragmentContainer;
    this.btnMinimize = btnMinimize;
    this.facebook = facebook;
    this.instagram = instagram;
    this.layoutSelectedEntityFragment = layoutSelectedEntityFragment;
    this.nestedScrollView = nestedScrollView;
    this.promotionsContainer = promotionsContainer;
    this.promotionsTitle = promotionsTitle;
    this.socialGroup = socialGroup;
    this.tagsContainer = tagsContainer;
    this.tagsGroup = tagsGroup;
    this.telephone = telephone;
    this.telephoneGroup = telephoneGroup;
    this.twitter = twitter;
    this.website = website;
    this.websiteGroup = websiteGroup;
    this.workingHours = workingHours;
    this.workingHoursGroup = workingHoursGroup;
  }

  /**
   * If a parent is given it supplies layout params for the new root, which is added to it only
   * when attachToRoot is true.
   */
  @NonNull
  public static EntityDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static EntityDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EntityDetailFragmentBinding>inflateInternal(inflater, R.layout.entity_detail_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static EntityDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EntityDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<EntityDetailFragmentBinding>inflateInternal(inflater, R.layout.entity_detail_fragment, null, false, component);
  }

  /**
   * For a view already inflated from this layout; the cast relies on the layout id selecting this
   * binding type.
   */
  public static EntityDetailFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EntityDetailFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (EntityDetailFragmentBinding) bind(component, view, R.layout.entity_detail_fragment);
  }
}
