package com.calvitia.ui.interfaces;

import android.content.DialogInterface;

/**
 * Button callbacks of the AlertDialog-based dialogs (CalvitiaDialog.simpleShow).
 */
public interface DialogInterfaceListener {
    void OnPositiveClick(DialogInterface dialog);

    void OnNegativeClick(DialogInterface dialog);
}
