package com.calvitia.positioning.util.interfaces;

import android.app.Dialog;

/**
 * Button callbacks of the app's custom dialogs.
 */
public interface DialogListener {
    void OnPositiveClick(Dialog dialog);

    void OnNegativeClick(Dialog dialog);
}
