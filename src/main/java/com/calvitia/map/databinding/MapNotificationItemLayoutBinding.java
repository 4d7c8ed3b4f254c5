package com.calvitia.map.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/map_notification_item_layout.xml, one row of the top notification bar. The layout declares
 * no variables; the binding only holds its views. {@link MapNotificationItemLayoutBindingImpl} finds them in the
 * inflated layout.
 */
public abstract class MapNotificationItemLayoutBinding extends ViewDataBinding {
    @NonNull
    public final Button btLearnMore;

    @NonNull
    public final ImageView ivDismiss;

    @NonNull
    public final TextView tvNotificationMessage;

    protected MapNotificationItemLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button btLearnMore,
            ImageView ivDismiss,
            TextView tvNotificationMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btLearnMore = btLearnMore;
        this.ivDismiss = ivDismiss;
        this.tvNotificationMessage = tvNotificationMessage;
    }
}
