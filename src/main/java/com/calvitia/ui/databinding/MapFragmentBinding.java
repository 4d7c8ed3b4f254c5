/*
 * Holds the views of the map screen as public final fields, with the IMapUserActions listener as
 * its only bindable variable. The protected constructor takes each view from the concrete
 * subclass, which looks them up in the inflated layout. The floor changer arrives as its own
 * binding, not as a view. Callers get an instance through inflate, with or without a parent, or
 * through bind on an existing view. They then set the listener with setListener, which the
 * subclass implements; getListener returns the last stored value.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;
import com.calvitia.ui.map.interfaces.IMapUserActions;

/**
 * Binding of layout/map_fragment.xml. MapFragment: the map controls, the floor changer, the panel
 * containers and the two bottom sheets. A tap on the default sheet calls {@code
 * listener.bottomSheetClick()}.
 */
public abstract class MapFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton assistedPositioningBtn;

  /**
   * The subclass gives this container the click callback that forwards to the listener's
   * bottomSheetClick.
   */
  @NonNull
  public final FrameLayout bottomSheetContainer;

  @NonNull
  public final ImageButton btnAlertsMapNew;

  @NonNull
  public final ImageButton btnSearch;

  @NonNull
  public final ImageView chooseMercatorPin;

  @NonNull
  public final ConstraintLayout entityDetailBottomSheet;

  @NonNull
  public final FrameLayout fullScreenOverlayContainer;

  @NonNull
  public final ImageButton ibGotoPropertyList;

  @NonNull
  public final ImageButton ibMapOptions;

  /**
   * A nested binding for the included floor changer layout, so its views are reached through it.
   * The subclass forwards invalidation, pending checks, binding passes and the lifecycle owner to
   * it.
   */
  @NonNull
  public final LayoutFloorChangerBinding layoutFloorChanger;

  @NonNull
  public final FrameLayout mapBottomSheetContainer;

  /**
   * In the subclass's include table, this is the parent that holds the floor changer include.
   */
  @NonNull
  public final ConstraintLayout mapMainLayout;

  @NonNull
  public final ImageButton mapTags;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout propertyInfoContainer;

  @NonNull
  public final FrameLayout selectedEntityFragmentContainer;

  @NonNull
  public final CheckBox speechChkBox;

  @NonNull
  public final TextView speechSubtitle;

  @NonNull
  public final TextView tagSubtitle;

  /**
   * Protected so the subclass's setter can store it; the subclass reads it again at click time, so
   * a click goes to the listener current then.
   */
  @Bindable
  protected IMapUserActions mListener;

  /**
   * The argument order must match the casts in the subclass constructor. Swapping two views of the
   * same type would still compile and bind the wrong view to the field.
   */
  protected MapFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton assistedPositioningBtn,
      FrameLayout bottomSheetContainer,
      ImageButton btnAlertsMapNew,
      ImageButton btnSearch,
      ImageView chooseMercatorPin,
      ConstraintLayout entityDetailBottomSheet,
      FrameLayout fullScreenOverlayContainer,
      ImageButton ibGotoPropertyList,
      ImageButton ibMapOptions,
      LayoutFloorChangerBinding layoutFloorChanger,
      FrameLayout mapBottomSheetContainer,
      ConstraintLayout mapMainLayout,
      ImageButton mapTags,
      ProgressBar progressBar,
      FrameLayout propertyInfoContainer,
      FrameLayout selectedEntityFragmentContainer,
      CheckBox speechChkBox,
      TextView speechSubtitle,
      TextView tagSubtitle) {
    // The local field count tells the base class how many observable fields the subclass watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.assistedPositioningBtn = assistedPositioningBtn;
    this.bottomSheetContainer = bottomSheetContainer;
    this.btnAlertsMapNew = btnAlertsMapNew;
    this.btnSearch = btnSearch;
    this.chooseMercatorPin = chooseMercatorPin;
    this.entityDetailBottomSheet = entityDetailBottomSheet;
    this.fullScreenOverlayContainer = fullScreenOverlayContainer;
    this.ibGotoPropertyList = ibGotoPropertyList;
    this.ibMapOptions = ibMapOptions;
    this.layoutFloorChanger = layoutFloorChanger;
    this.mapBottomSheetContainer = mapBottomSheetContainer;
    this.mapMainLayout = mapMainLayout;
    this.mapTags = mapTags;
    this.progressBar = progressBar;
    this.propertyInfoContainer = propertyInfoContainer;
    this.selectedEntityFragmentContainer = selectedEntityFragmentContainer;
    this.speechChkBox = speechChkBox;
    this.speechSubtitle = speechSubtitle;
    this.tagSubtitle = tagSubtitle;
  }

  /**
   * The subclass stores the listener, sets its dirty bit, notifies BR.listener and requests a
   * rebind.
   */
  public abstract void setListener(@Nullable IMapUserActions listener);

  /**
   * Returns null until setListener has stored a value.
   */
  @Nullable
  public IMapUserActions getListener() {
    return mListener;
  }

  /**
   * Passes the default component, which is null when none has been set.
   */
  @NonNull
  public static MapFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static MapFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MapFragmentBinding>inflateInternal(inflater,
        R.layout.map_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MapFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MapFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attaching, the caller must add the returned root to a container
    // itself.
    return ViewDataBinding.<MapFragmentBinding>inflateInternal(inflater,
        R.layout.map_fragment, null, false, component);
  }

  /**
   * Uses the default component, like the inflate overloads without one.
   */
  public static MapFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Binding by R.layout.map_fragment builds this layout's binding for the view, so the cast
    // matches.
    return (MapFragmentBinding)bind(component, view, R.layout.map_fragment);
  }
}
