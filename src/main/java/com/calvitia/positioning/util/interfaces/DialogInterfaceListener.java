package com.calvitia.positioning.util.interfaces;

import android.content.DialogInterface;

/**
 * Button callbacks of the simple system dialogs.
 */
public interface DialogInterfaceListener {
    void OnPositiveClick(DialogInterface dialog);

    void OnNegativeClick(DialogInterface dialog);
}
