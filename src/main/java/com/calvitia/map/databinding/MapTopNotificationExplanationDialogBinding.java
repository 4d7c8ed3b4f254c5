/*
 * Holds the eight views of the notification explanation dialog: one dismiss button, five
 * RelativeLayout sections and two text views for sensor lists. They are set once in the
 * constructor and exposed as public final fields. No variables or bind logic live here.
 */
package com.calvitia.map.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/map_top_notification_explanation_dialog.xml, the dialog that explains a top notification.
 * The layout declares no variables; the binding only holds its views. {@link
 * MapTopNotificationExplanationDialogBindingImpl} finds them in the inflated layout.
 */
public abstract class MapTopNotificationExplanationDialogBinding extends ViewDataBinding {
    @NonNull
    public final Button btnDismiss;

    @NonNull
    public final RelativeLayout rlMissingSensorError;

    @NonNull
    public final RelativeLayout rlMissingSensorWarning;

    @NonNull
    public final RelativeLayout rlMissingSensorWarningChangingFloorDelay;

    @NonNull
    public final RelativeLayout rlMissingSensorWarningPositioningDelay;

    @NonNull
    public final RelativeLayout rlUnreliableDataError;

    @NonNull
    public final TextView tvErrorMissingSensorList;

    @NonNull
    public final TextView tvPositioningDelaySensorLists;

    /**
     * A subclass must pass the views in exactly this parameter order. Five of them share the
     * RelativeLayout type, so two swapped arguments would still compile but leave, for example,
     * rlMissingSensorError pointing at another section.
     */
    protected MapTopNotificationExplanationDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button btnDismiss,
            RelativeLayout rlMissingSensorError,
            RelativeLayout rlMissingSensorWarning,
            RelativeLayout rlMissingSensorWarningChangingFloorDelay,
            RelativeLayout rlMissingSensorWarningPositioningDelay,
            RelativeLayout rlUnreliableDataError,
            TextView tvErrorMissingSensorList,
            TextView tvPositioningDelaySensorLists) {
        // Java requires the superclass call to come first. The fields are assigned after it and,
        // being final, cannot be changed afterwards.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnDismiss = btnDismiss;
        this.rlMissingSensorError = rlMissingSensorError;
        this.rlMissingSensorWarning = rlMissingSensorWarning;
        this.rlMissingSensorWarningChangingFloorDelay = rlMissingSensorWarningChangingFloorDelay;
        this.rlMissingSensorWarningPositioningDelay = rlMissingSensorWarningPositioningDelay;
        this.rlUnreliableDataError = rlUnreliableDataError;
        this.tvErrorMissingSensorList = tvErrorMissingSensorList;
        this.tvPositioningDelaySensorLists = tvPositioningDelaySensorLists;
    }
}
