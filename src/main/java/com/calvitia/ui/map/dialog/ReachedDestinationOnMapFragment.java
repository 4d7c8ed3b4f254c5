/*
 * Non-cancelable dialog announcing arrival at the route destination. It closes itself after a
 * delay set at creation, or sooner through either of two buttons, and each path calls
 * listener.onDismiss. The dismissed flag, set when the view is destroyed, stops the delayed task
 * and the buttons from acting afterwards. The message and delay sit in the arguments and saved
 * state, so they survive recreation, but the listener is a plain field and is null after
 * recreation, so later dismissals notify nobody.
 */
package com.calvitia.ui.map.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.CalvitiaNotifyDialogFragmentNewBinding;

public class ReachedDestinationOnMapFragment extends DialogFragment {
    public final static String TAG = ReachedDestinationOnMapFragment.class.getSimpleName();

    private final static String ARG_END_MESSAGE = "ARG_END_MESSAGE";
    private final static String ARG_DISMISS_DELAY_MS = "ARG_DISMISS_DELAY_MS";

    private CalvitiaNotifyDialogFragmentNewBinding binding;
    private Listener listener;
    private String endMessage;
    /**
     * Milliseconds before automatic dismissal; getLong returns 0 when the key is absent, so the
     * task is then posted to run as soon as possible.
     */
    long delayMs;
    /**
     * Guards the delayed task and the buttons; posted view tasks are not cancelled by destroying
     * the view, so this flag is what stops them.
     */
    private boolean dismissed;

    public static ReachedDestinationOnMapFragment newInstance(String endMessage,
                                                              long dismissDelayMs,
                                                              Listener listener) {
        ReachedDestinationOnMapFragment fragment = new ReachedDestinationOnMapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_END_MESSAGE, endMessage);
        args.putLong(ARG_DISMISS_DELAY_MS, dismissDelayMs);
        fragment.setArguments(args);
        // Not stored in the bundle, so it cannot be restored after recreation.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first because onSaveInstanceState writes the same keys; on first
        // creation it is null, so the arguments are used.
        savedInstanceState = savedInstanceState != null ? savedInstanceState : getArguments();
        if (savedInstanceState != null) {
            endMessage = savedInstanceState.getString(ARG_END_MESSAGE, "");
            delayMs = savedInstanceState.getLong(ARG_DISMISS_DELAY_MS);
            // Back press and outside touches do not close the dialog; only the buttons or the
            // timer do.
            setCancelable(false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_END_MESSAGE, endMessage);
        outState.putLong(ARG_DISMISS_DELAY_MS, delayMs);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.calvitia_notify_dialog_fragment_new, container, false);

        // DialogFragment creates its dialog before onCreateView, so the window exists here.
        // requestFeature must come before the dialog's content is set, and the transparent
        // background lets the layout draw its own shape.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Set before super so any pending delayed task sees it and does nothing.
        dismissed = true;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.endMsg.setText(endMessage);

        binding.btnClose.setOnClickListener(this::onCloseClicked);
        binding.cancelButton.setOnClickListener(this::onCancelClicked);
        // The task runs on the view's UI thread after delayMs.
        view.postDelayed(this::dismissAfterDelay, delayMs);

        // Reports this screen name to analytics each time the view is created.
        CalvitiaAnalyticsApi.getInstance().updateScreen("MAP:ROUTING_DESTINATION_REACHED");
    }

    private void onCloseClicked(View v) {
        if (!dismissed) {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    /**
     * Same behavior as the close button.
     */
    private void onCancelClicked(View v) {
        if (!dismissed) {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    private void dismissAfterDelay() {
        // The getView check also covers the task firing after the view has been released.
        if (getView() != null && !dismissed) {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        // Returns early when the fragment is detached.
        if (context == null) {
            return;
        }
        Activity activity = (Activity) getContext();
        Dialog dialog = getDialog();

        if (activity != null && dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            // Width loses 40 px and height becomes half the screen plus 30 px; for example,
            // 1080×1920 gives 1040×990.
            width -= 40;
            height /= 2;
            height += 30;
            Window window = dialog.getWindow();
            if (window != null) {
                dialog.getWindow().setLayout(width, height);
            }
        }
    }

    public interface Listener {
        void onDismiss();
    }
}
