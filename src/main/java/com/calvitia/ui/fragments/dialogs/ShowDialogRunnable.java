/*
 * Builds and shows, when run, the AlertDialog for CalvitiaDialog.simpleShow, which posts it
 * through runOnUiThread. The message and each button are added only when their text is non-null,
 * and clicks reach the DialogInterfaceListener only when it is set.
 */
package com.calvitia.ui.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.calvitia.ui.R;
import com.calvitia.ui.interfaces.DialogInterfaceListener;

final class ShowDialogRunnable implements Runnable {

    final Activity activity;
    final String message;
    final String positiveText;
    final String negativeText;
    final boolean cancelable;
    final DialogInterfaceListener listener;

    ShowDialogRunnable(Activity activity, String message, String positiveText, DialogInterfaceListener listener, String negativeText, boolean cancelable) {
        this.activity = activity;
        this.message = message;
        this.positiveText = positiveText;
        this.listener = listener;
        this.negativeText = negativeText;
        this.cancelable = cancelable;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (message != null) {
            builder.setMessage(message);
        }

        if (positiveText != null) {
            // The positive handler gets this runnable and reads its listener at click time.
            builder.setPositiveButton(positiveText, new ShowDialogPositiveListener(this));
        }

        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (listener != null) {
                        listener.OnNegativeClick(dialogInterface);
                    }
                    dialogInterface.dismiss();
                }
            });
        }

        // No cancel listener is set, so when cancelable a back press or outside touch closes the
        // dialog without telling the listener.
        builder.setCancelable(cancelable);

        Dialog dialog = builder.create();
        // The animation is set only when the dialog has a window, before it is shown.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            wlp.windowAnimations = R.style.dialog_animation;
        }

        dialog.show();
    }
}
