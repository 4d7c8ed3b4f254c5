/*
 * Declares the typed view fields for the building entity chooser layout and the static ways to
 * obtain an instance. Every inflate overload ends in ViewDataBinding.inflateInternal with this
 * layout's id, and bind ends in the base bind for a view that is already inflated. The overloads
 * without a component fill in DataBindingUtil.getDefaultComponent(). The concrete subclass
 * supplies the views from the tree it walked, in the constructor's parameter order.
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
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

/**
 * Binding of layout/choose_entity_in_a_building_dialog_fragment.xml (ChooseEntityInABuildingDialogFragment):
 * the searchable's logo, name and number of locations above the list of its locations in one building.
 */
public abstract class ChooseEntityInABuildingDialogFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivExploreLocationOptionLogo;

  @NonNull
  public final RecyclerView rvExploreLocationOptionList;

  @NonNull
  public final TextView tvExploreLocationOptionNumLocations;

  @NonNull
  public final TextView tvExploreLocationPropertyName;

  /**
   * The views arrive already found and cast by the subclass, and _localFieldCount tells the base
   * class how many observable fields it tracks; the subclass for this layout passes 0.
   */
  protected ChooseEntityInABuildingDialogFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivExploreLocationOptionLogo,
      RecyclerView rvExploreLocationOptionList,
      TextView tvExploreLocationOptionNumLocations,
      TextView tvExploreLocationPropertyName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivExploreLocationOptionLogo = ivExploreLocationOptionLogo;
    this.rvExploreLocationOptionList = rvExploreLocationOptionList;
    this.tvExploreLocationOptionNumLocations = tvExploreLocationOptionNumLocations;
    this.tvExploreLocationPropertyName = tvExploreLocationPropertyName;
  }

  /**
   * If a parent is given it supplies layout params for the new root, and with attachToRoot true
   * the root is also added to it, as with LayoutInflater.
   */
  @NonNull
  public static ChooseEntityInABuildingDialogFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static ChooseEntityInABuildingDialogFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ChooseEntityInABuildingDialogFragmentBinding>inflateInternal(inflater, R.layout.choose_entity_in_a_building_dialog_fragment, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the caller adds the returned root to a
   * container itself.
   */
  @NonNull
  public static ChooseEntityInABuildingDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChooseEntityInABuildingDialogFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ChooseEntityInABuildingDialogFragmentBinding>inflateInternal(inflater, R.layout.choose_entity_in_a_building_dialog_fragment, null, false, component);
  }

  /**
   * For a view already inflated from this layout; the cast relies on the layout id selecting this
   * layout's binding type.
   */
  public static ChooseEntityInABuildingDialogFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChooseEntityInABuildingDialogFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ChooseEntityInABuildingDialogFragmentBinding) bind(component, view, R.layout.choose_entity_in_a_building_dialog_fragment);
  }
}
