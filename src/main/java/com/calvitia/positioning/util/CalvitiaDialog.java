/*
 * Builds and shows styled alert dialogs through static helpers, each reporting button presses to a
 * listener that receives the dialog. The two show overloads and notify inflate app layouts and
 * wire that layout's own buttons. inputString and simpleShow use the builder's standard buttons
 * and switch to the UI thread first, so those two can be called from a background thread. Each
 * call creates a fresh dialog with the shared open/close animation style, and no state is kept
 * between calls.
 */
package com.calvitia.positioning.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvitia.positioning.R;
import com.calvitia.positioning.util.interfaces.DialogInterfaceListener;
import com.calvitia.positioning.util.interfaces.DialogListener;
import com.calvitia.positioning.util.interfaces.NotificationListener;
import com.calvitia.positioning.util.interfaces.OnEditTextResponseListener;

public class CalvitiaDialog {
    /**
     * The layout buttons do not close the dialog by themselves: both clicks, and a back press or
     * outside tap when cancelable, go to the listener along with the dialog, and this code never
     * dismisses it. The listener and negativeButtonText are used without null checks, so both must
     * be non-null, and an empty negativeButtonText gives a single-button dialog.
     */
    public static void show(Context context, String popupText, String positiveButtonText, String negativeButtonText, boolean cancelable, final DialogListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = factory.inflate(R.layout.dialog_calvitia_general, null);
        dialogBuilder.setView(dialogView);
        final Dialog dialog = dialogBuilder.create();
        // The animation style is written into the window attributes after create and before show,
        // so it applies when the dialog opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.setCancelable(cancelable);
        // Cancelling is reported as a negative click, so the listener cannot tell a back press
        // from the negative button.
        if (cancelable) {
            dialog.setOnCancelListener(dialogInterface -> listener.OnNegativeClick(dialog));
        }
        Button btnPositive = dialogView.findViewById(R.id.btn_popup_positive);
        TextView popupBodyText = dialogView.findViewById(R.id.tv_popup_text);
        btnPositive.setText(positiveButtonText);
        Button btnNegative = dialogView.findViewById(R.id.btn_popup_negative);
        // The separator is hidden together with the negative button, so the positive button stands
        // alone without a dangling divider.
        if (!negativeButtonText.isEmpty()) {
            btnNegative.setText(negativeButtonText);
            btnNegative.setOnClickListener(v -> listener.OnNegativeClick(dialog));
        } else {
            dialogView.findViewById(R.id.view_popup_middle_action_separator).setVisibility(View.GONE);
            btnNegative.setVisibility(View.GONE);
        }
        btnPositive.setOnClickListener(v -> listener.OnPositiveClick(dialog));
        popupBodyText.setText(popupText);
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Non-cancelable, single-button form, selected when an Activity and four arguments are passed.
     * Unlike the general form, it dismisses the dialog itself after calling the listener, and it
     * accepts a null listener. OnNegativeClick is never called because the negative button is
     * hidden.
     */
    public static void show(Activity context, String popupText, String positiveButtonText, final DialogListener dialogListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = factory.inflate(R.layout.dialog_calvitia_general, null);
        dialogBuilder.setView(dialogView);
        final Dialog dialog = dialogBuilder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.setCancelable(false);
        Button btnPositive = dialogView.findViewById(R.id.btn_popup_positive);
        TextView popupBodyText = dialogView.findViewById(R.id.tv_popup_text);
        Button btnNegative = dialogView.findViewById(R.id.btn_popup_negative);
        View space = dialogView.findViewById(R.id.view_popup_middle_action_separator);
        btnNegative.setVisibility(View.GONE);
        space.setVisibility(View.GONE);
        btnPositive.setText(positiveButtonText);

        btnPositive.setOnClickListener(view -> {
            if (dialogListener != null)
                dialogListener.OnPositiveClick(dialog);
            dialog.dismiss();
        });

        popupBodyText.setText(popupText);
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Uses the notify layout with one confirm button. The button and, if cancelable, a cancel both
     * call listener.onDismiss, while the dialog is never dismissed here, so the listener has to
     * close it. The listener must be non-null.
     */
    public static void notify(Context context, String popupText, String positiveButtonText, boolean cancelable, final NotificationListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = factory.inflate(R.layout.dialog_calvitia_notify, null);
        dialogBuilder.setView(dialogView);
        final Dialog dialog = dialogBuilder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.setCancelable(cancelable);
        if (cancelable)
            dialog.setOnCancelListener(dialogInterface -> listener.onDismiss(dialog));
        Button btnPositive = dialogView.findViewById(R.id.btn_confirm);

        TextView popupBodyText = dialogView.findViewById(R.id.tv_popup_text);
        btnPositive.setText(positiveButtonText);
        btnPositive.setOnClickListener(v1 -> listener.onDismiss(dialog));
        popupBodyText.setText(popupText);
        dialog.show();
    }

    /**
     * Asks for one line of text. The positive button passes the typed text, while the negative
     * button and a cancel pass null, so null means the user backed out and an empty string means
     * they confirmed with nothing typed. A null title, hint, yes or no simply leaves that part
     * out, and with yes null no text can ever be returned.
     */
    public static void inputString(Activity activity, String title, String message, String yes, String no, boolean cancelable, final OnEditTextResponseListener listener) {
        try {
            // runOnUiThread runs the block at once when the caller is already on the UI thread and
            // otherwise posts it. In the posted case, exceptions inside the block happen later,
            // outside the surrounding try.
            activity.runOnUiThread(() -> {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                final EditText input = new EditText(activity);
                // Combines the text class with sentence capitalization, so the keyboard starts
                // each sentence with a capital letter.
                input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
                if (message != null) input.setHint(message);
                // The title argument fills the message area; no separate dialog title is set.
                if (title != null) alert.setMessage(title);
                if (yes != null)
                    alert.setPositiveButton(yes, (dialog, which) -> {
                        if (listener != null) {
                            listener.onEditTextResponse(input.getText().toString());
                        }
                        dialog.dismiss();
                    });
                if (no != null) {
                    alert.setNegativeButton(no, (dialog, whichButton) -> {
                        if (listener != null) {
                            listener.onEditTextResponse(null);
                        }
                        dialog.dismiss();
                    });
                }

                alert.setCancelable(cancelable);
                if (cancelable) {
                    alert.setOnCancelListener(dialog -> {
                        if (listener != null) {
                            listener.onEditTextResponse(null);
                        }
                    });
                }

                alert.setView(input);
                final Dialog dialog = alert.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                // Asks for the soft keyboard to open together with the dialog, so typing can start
                // without first tapping the field.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialog.show();
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Plain yes/no prompt on the builder's own buttons; each button calls the listener if one is
     * present and then dismisses. No cancel listener is set, so on a cancelable dialog a back
     * press or outside tap closes it without any callback.
     */
    public static void simpleShow(Activity activity, String title, String yes, String no, boolean cancelable, final DialogInterfaceListener listener) {
        try {
            activity.runOnUiThread(() -> {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                if (title != null) alert.setMessage(title);
                if (yes != null)
                    alert.setPositiveButton(yes, (dialog, which) -> {
                        if (listener != null) {
                            listener.OnPositiveClick(dialog);
                        }
                        dialog.dismiss();
                    });
                if (no != null) {
                    alert.setNegativeButton(no, (dialog, whichButton) -> {
                        if (listener != null) {
                            listener.OnNegativeClick(dialog);
                        }
                        dialog.dismiss();
                    });
                }
                alert.setCancelable(cancelable);
                final Dialog dialog = alert.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                dialog.show();
            });
        } catch (Exception ignored) {
        }
    }
}
