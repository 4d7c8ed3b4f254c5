/*
 * Gives typed access to the tag creation dialog's name field and its Cancel and Save buttons. The
 * subclass supplies those views once through the protected constructor. The inflate and bind
 * overloads without a component pass DataBindingUtil.getDefaultComponent() to deprecated twins.
 * Those twins inflate R.layout.tag_creation through ViewDataBinding.inflateInternal or bind a view
 * already inflated from it.
 */
package com.calvitia.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.R;

/**
 * Binding of layout/tag_creation.xml (TagCreationDialogFragment): the tag name field with Cancel and Save.
 */
public abstract class TagCreationBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSave;

  /**
   * The text the user types is read straight from this view, since the layout binds no variables.
   */
  @NonNull
  public final EditText etName;

  /**
   * The three views are final and set only here, in this parameter order.
   */
  protected TagCreationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCancel,
      Button btnSave,
      EditText etName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.etName = etName;
  }

  @NonNull
  public static TagCreationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false the dialog content comes back unattached, and root only provides
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is a {@link androidx.databinding.DataBindingComponent} or null.
   */
  @NonNull
  @Deprecated
  public static TagCreationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TagCreationBinding>inflateInternal(inflater, R.layout.tag_creation, root, attachToRoot, component);
  }

  @NonNull
  public static TagCreationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TagCreationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null root means the inflated view gets no parent layout parameters until it is added to
    // one.
    return ViewDataBinding.<TagCreationBinding>inflateInternal(inflater, R.layout.tag_creation, null, false, component);
  }

  public static TagCreationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TagCreationBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class for a view inflated from tag_creation.
    return (TagCreationBinding) bind(component, view, R.layout.tag_creation);
  }
}
