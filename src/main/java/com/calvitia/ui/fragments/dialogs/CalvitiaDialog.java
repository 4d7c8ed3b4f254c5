/*
 * Shows modal dialogs of several kinds: two-button questions, one-button notices, a notice with an
 * image, a buttonless notice returned to the caller, a notice that closes itself after a delay,
 * and a single-line text prompt. Each call builds a fresh AlertDialog, usually from an inflated
 * layout whose text and buttons are filled in, connects the clicks to the given listener and shows
 * it; no state is kept between calls. Every variant except showDialog sets
 * R.style.dialog_animation on the window attributes. notifyAutoDismiss, inputString and simpleShow
 * post their work through runOnUiThread, while the others build and show on the calling thread;
 * simpleShow hands its work to ShowDialogRunnable and ShowDialogPositiveListener.
 */
package com.calvitia.ui.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitia.ui.R;
import com.calvitia.ui.interfaces.DialogInterfaceListener;
import com.calvitia.ui.interfaces.DialogListener;
import com.calvitia.ui.interfaces.NotificationListener;
import com.calvitia.ui.interfaces.OnEditTextResponseListener;

public class CalvitiaDialog {

    /**
     * Two-button question using the builder's own buttons, which dismiss the dialog on click. The
     * listener must not be null, since each handler calls it without a check. A cancel by back
     * press or outside touch is reported as onNegativeClick, so the caller gets a negative answer
     * whichever way the user backs out.
     */
    public static void showDialog(Context context, String message, String positiveButtonText, String negativeButtonText, boolean cancelable, final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_general, null, false);
        final TextView messageView = (TextView) layout.findViewById(R.id.message);
        messageView.setText(message);

        builder.setView(layout)
                .setCancelable(cancelable);

        // The cast holds because the DialogInterface an AlertDialog passes to its handlers is the
        // dialog itself.
        builder.setPositiveButton(positiveButtonText, (dialog, which) -> listener.onPositiveClick((Dialog)dialog));
        builder.setNegativeButton(negativeButtonText, (dialog, which) -> listener.onNegativeClick((Dialog)dialog));
        builder.setOnCancelListener((dialog) -> listener.onNegativeClick((Dialog)dialog));

        // show() creates and displays the dialog in one step and its result is dropped, so the
        // caller gets no handle to close it.
        builder.show();
    }

    /**
     * Same two-button question built on the dialog_calvitia_general layout. Its buttons are plain
     * views, so a click does not close the dialog: the listener receives the dialog and must
     * dismiss it itself. The listener must not be null.
     */
    public static void show(Context context, String message, String positiveButtonText, String negativeButtonText, boolean cancelable, final DialogListener listener) {


        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater
                .inflate(R.layout.dialog_calvitia_general, null);


        builder.setView(layout);
        final Dialog dialog = builder.create();

        // The window is needed for the animation; with no window the method returns at once,
        // nothing is shown and the listener is never called.
        Window window = dialog.getWindow();
        if (window == null)
            return;

        WindowManager.LayoutParams wlp = window.getAttributes();
        // Sets the enter and exit animation style on the window's attributes before show, so it
        // applies when the dialog appears.
        wlp.windowAnimations = R.style.dialog_animation;

        dialog.setCancelable(cancelable);
        // Only a cancelable dialog can be closed by back press or outside touch, so only then is a
        // cancel routed to onNegativeClick.
        if(cancelable) {
            dialog.setOnCancelListener(p1 -> listener.onNegativeClick(dialog));
        }

        // btn_yes holds the negative button view and btn_no the positive one; the texts and
        // handlers below follow the view ids, not the variable names.
        Button btn_yes = (Button) layout
                .findViewById(R.id.btn_popup_negative);
        Button btn_no = (Button) layout
                .findViewById(R.id.btn_popup_positive);

        TextView tv_popup_text = (TextView) layout
                .findViewById(R.id.tv_popup_text);

        btn_yes.setText(negativeButtonText);
        btn_no.setText(positiveButtonText);


        // Neither handler dismisses; each passes the dialog to the listener, which decides when to
        // close it.
        btn_yes.setOnClickListener(p1 -> listener.onNegativeClick(dialog));
        btn_no.setOnClickListener(p1 -> listener.onPositiveClick(dialog));
        tv_popup_text.setText(message);

        dialog.show();
    }

    /**
     * Simple dialog with just one option to close it
     */
    public static void show(final Activity context, final String message, final String buttonText, final DialogListener listener) {



        // One-button notice made non-cancelable below, so the button is the only way for the user
        // to close it. Unlike the two-button variants the listener may be null, and the button
        // closes the dialog itself after the listener call.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater
                .inflate(R.layout.dialog_calvitia_general, null);
        builder.setView(layout);

        final Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            wlp.windowAnimations = R.style.dialog_animation;
        }
        dialog.setCancelable(false);

        Button btn_ok = (Button) layout
                .findViewById(R.id.btn_popup_positive);

        TextView tv_popup_text = (TextView) layout
                .findViewById(R.id.tv_popup_text);

        Button btn_no = (Button) layout
                .findViewById(R.id.btn_popup_negative);

        View view_middle = (View) layout
                .findViewById(R.id.view_popup_middle_action_separator);

        // The negative button and its separator are set GONE rather than INVISIBLE so they take no
        // room in the layout.
        btn_no.setVisibility(View.GONE);
        view_middle.setVisibility(View.GONE);

        btn_ok.setText(buttonText);

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                if(listener != null){
                    listener.onPositiveClick(dialog);
                }
                // Closes the dialog whether or not a listener was given.
                dialog.dismiss();
            }
        });


        tv_popup_text.setText(message);

        dialog.show();
    }

    /**
     * Simple dialog with just one option to close it
     */
    public static void notify(Context context, String message, String buttonText, boolean cancelable, final NotificationListener listener) {

        // One-button notice on the dialog_calvitia_notify layout. Both the button and, when
        // cancelable, a cancel report through onDismiss, but the button does not close the dialog
        // itself, so the listener must dismiss it; the listener must not be null.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater
                .inflate(R.layout.dialog_calvitia_notify, null);

        builder.setView(layout);
        final Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            wlp.windowAnimations = R.style.dialog_animation;
        }

        dialog.setCancelable(cancelable);

        if(cancelable)
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // On cancel the dialog is already closing, so onDismiss here only informs the
                    // listener.
                    listener.onDismiss(dialog);
                }
            });

        Button btn_ok = (Button) layout
                .findViewById(R.id.btn_confirm);

        TextView tv_popup_text = (TextView) layout
                .findViewById(R.id.tv_popup_text);


        btn_ok.setText(buttonText);

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                listener.onDismiss(dialog);
            }
        });

        tv_popup_text.setText(message);

        dialog.show();
    }


    /**
     * Notice with no button wired up that returns the shown dialog, so the caller closes it with
     * dismiss() unless cancelable lets the user cancel it, which then calls onDismiss.
     */
    public static Dialog autoNotify(Context context, String message, boolean cancelable, final NotificationListener listener) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater
                .inflate(R.layout.dialog_calvitia_auto_notify, null);

        builder.setView(layout);
        final Dialog dialog = builder.create();

        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.windowAnimations = R.style.dialog_animation;

        dialog.setCancelable(cancelable);

        if(cancelable)
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    listener.onDismiss(dialog);
                }
            });


        TextView tv_popup_text = (TextView) layout
                .findViewById(R.id.tv_popup_text);

        tv_popup_text.setText(message);

        dialog.show();
        return dialog;
    }

    /**
     * Same notice as notify, but built on the UI thread through runOnUiThread and also closed by
     * itself after autoDelay milliseconds. The listener is optional and is told only when the user
     * closes the dialog by button or cancel; the timed close calls no listener.
     */
    public static void notifyAutoDismiss(final Activity activity, final String message, final String buttonText, final boolean cancelable, final long autoDelay, final NotificationListener listener) {

        // runOnUiThread runs the action at once when called on the UI thread, so in that case an
        // exception while building the dialog is caught here and discarded, as is any failure to
        // post.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater
                            .inflate(R.layout.dialog_calvitia_notify, null);

                    builder.setView(layout);
                    final Dialog dialog = builder.create();

                    if (dialog.getWindow() != null) {
                        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
                        wlp.windowAnimations = R.style.dialog_animation;
                    }

                    dialog.setCancelable(cancelable);

                    if(cancelable)
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // The listener is optional here and is told before the dialog is
                                // dismissed.
                                if(listener != null){
                                    listener.onDismiss(dialog);
                                }
                                dialog.dismiss();
                            }
                        });

                    Button btn_ok = (Button) layout
                            .findViewById(R.id.btn_confirm);

                    TextView tv_popup_text = (TextView) layout
                            .findViewById(R.id.tv_popup_text);


                    btn_ok.setText(buttonText);

                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View p1) {

                            // Handler() binds to the looper of the click's thread, the UI thread,
                            // so the close runs as a later message there. The isShowing check
                            // keeps a message that runs after the timed close from notifying the
                            // listener or dismissing again.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if(dialog.isShowing()) {
                                        if(listener != null){
                                            listener.onDismiss(dialog);
                                        }

                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    });


                    tv_popup_text.setText(message);

                    dialog.show();

                    // Close the dialog by itself once the delay has passed
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Example: with autoDelay 3000 the dialog closes three seconds after it is
                    // shown, unless the user closed it first, in which case isShowing is false and
                    // the runnable does nothing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(dialog.isShowing())
                                dialog.dismiss();
                        }
                    }, autoDelay);
                }
            });
        }
        catch(Exception runtime) {}
    }



    /**
     * Dialog asking the user to type a single line of text.
     */
    public static void inputString(Activity activity, String message, String hint, String positiveButtonText, String negativeButtonText, boolean cancelable, OnEditTextResponseListener listener) {
        // The listener gets the typed text from the positive button, possibly an empty string, and
        // null from the negative button or a cancel, so null means the user declined rather than
        // entered nothing. Each button is added only when its text is non-null, and the listener
        // may be null.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    final EditText input = new EditText(activity);
                    // Single-line text with sentence capitalisation, so the keyboard starts each
                    // sentence with a capital letter.
                    input.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                    if(hint != null) {
                        input.setHint(hint);
                    }

                    if (message != null) {
                        builder.setMessage(message);
                    }

                    if (positiveButtonText != null) {
                        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (listener != null) {
                                    listener.onEditTextResponse(input.getText().toString());
                                }
                                dialogInterface.dismiss();
                            }
                        });
                    }

                    if (negativeButtonText != null) {
                        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (listener != null) {
                                    listener.onEditTextResponse(null);
                                }
                                dialogInterface.dismiss();
                            }
                        });
                    }

                    builder.setCancelable(cancelable);

                    // Only a cancelable dialog can be closed by back press or outside touch, and
                    // that close is reported as null, the same as the negative button.
                    if(cancelable) {
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                if (listener != null) {
                                    listener.onEditTextResponse(null);
                                }
                            }
                        });
                    }

                    builder.setView(input);

                    Dialog dialog = builder.create();
                    if (dialog.getWindow() != null) {
                        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
                        wlp.windowAnimations = R.style.dialog_animation;

                        // Asks for the soft keyboard to be shown when the dialog's window takes
                        // focus, so the user can type at once.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    dialog.show();
                }
            });
        }
        catch (Exception err) {}
    }


    /**
     * Builds the dialog on the UI thread through ShowDialogRunnable, whose constructor takes the
     * listener before the negative text, the reverse of this method's parameter order. Exceptions
     * while posting are discarded.
     */
    public static void simpleShow(Activity activity, String message, String positiveButtonText, String negativeButtonText, boolean cancelable, DialogInterfaceListener listener) {
        try {
            activity.runOnUiThread(new ShowDialogRunnable(activity, message, positiveButtonText, listener, negativeButtonText, cancelable));
        }
        catch (Exception err) { err.toString(); }
    }


    /**
     * Like notify, but also puts the given drawable into the layout's iv_dest_flag image view; a
     * null drawable leaves that view empty. The button calls onDismiss without closing the dialog,
     * so the listener must dismiss it and must not be null.
     */
    public static void notifyWithImage(Context context, Drawable image, String message, String buttonText, boolean cancelable, final NotificationListener listener) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater
                .inflate(R.layout.dialog_calvitia_notify, null);

        builder.setView(layout);
        final Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            wlp.windowAnimations = R.style.dialog_animation;
        }

        dialog.setCancelable(cancelable);

        if(cancelable)
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    listener.onDismiss(dialog);
                }
            });

        Button btn_ok = (Button) layout
                .findViewById(R.id.btn_confirm);

        TextView tv_popup_text = (TextView) layout
                .findViewById(R.id.tv_popup_text);

        ImageView image_view_flag = layout.findViewById(R.id.iv_dest_flag);

        btn_ok.setText(buttonText);

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                listener.onDismiss(dialog);
            }
        });



        image_view_flag.setImageDrawable(image);

        tv_popup_text.setText(message);

        dialog.show();
    }

}
