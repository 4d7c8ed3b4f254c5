package com.calvitia.map.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/map_compass_instruction_dialog.xml, the compass calibration dialog. The layout declares no
 * variables; the binding only holds its views. {@link MapCompassInstructionDialogBindingImpl} finds them in the
 * inflated layout.
 */
public abstract class MapCompassInstructionDialogBinding extends ViewDataBinding {
    @NonNull
    public final Button btnDismiss;

    @NonNull
    public final ImageView ivCompass;

    @NonNull
    public final TextView tvCompassInstruction;

    protected MapCompassInstructionDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button btnDismiss,
            ImageView ivCompass,
            TextView tvCompassInstruction) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnDismiss = btnDismiss;
        this.ivCompass = ivCompass;
        this.tvCompassInstruction = tvCompassInstruction;
    }
}
