package com.calvitia.ui.interfaces;

import android.app.Dialog;

/**
 * Button callbacks of the two-button dialogs of CalvitiaDialog.
 */
public interface DialogListener {
    void onPositiveClick(Dialog dialog);

    void onNegativeClick(Dialog dialog);
}
