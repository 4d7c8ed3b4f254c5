/*
 * Handles the positive button of the dialog built by ShowDialogRunnable, passing the click to that
 * runnable's listener when one is set, then dismissing the dialog.
 */
package com.calvitia.ui.fragments.dialogs;

import android.content.DialogInterface;

final class ShowDialogPositiveListener implements DialogInterface.OnClickListener {

    final ShowDialogRunnable runnable;

    ShowDialogPositiveListener(ShowDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        if (runnable.listener != null) {
            runnable.listener.OnPositiveClick(dialogInterface);
        }
        dialogInterface.dismiss();
    }
}
