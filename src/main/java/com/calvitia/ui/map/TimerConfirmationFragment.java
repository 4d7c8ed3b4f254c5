/*
 * Asks the user to confirm through a bottom sheet with a message, a negative button and a positive
 * TimerButton that counts down. newInstance passes the three texts through the arguments Bundle,
 * which onCreate reads back. setTimeout and setListener store their values only in fields. A tap
 * on either button or the countdown running out notifies the listener, if one is set, and then
 * dismisses the sheet. The countdown starts in onViewCreated, after onCreateView has wired the
 * button.
 */
package com.calvitia.ui.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.TimerConfirmationFragmentBinding;
import com.calvitia.ui.views.widgets.TimerButton;

public class TimerConfirmationFragment extends BottomSheetDialogFragment {

    public static final String TAG = "TimerConfirmationFragment";
    private static final String ARGS_MESSAGE = "message";
    private static final String ARGS_POSITIVE_BUTTON_TEXT = "positiveButtonText";
    private static final String ARGS_NEGATIVE_BUTTON_TEXT = "negativeButtonText";

    private TimerConfirmationFragmentBinding binding;
    private Listener listener;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Zero, the default, leaves the button's own timeout in place; only a positive value is passed
     * to the button.
     */
    private long timeout;

    public interface Listener {
        void onResponsePositive();

        void onResponseTimeoutPositive();

        void onResponseNegative();
    }

    /**
     * Texts go into the arguments Bundle so onCreate can read them back; null texts are stored as
     * given.
     */
    public static TimerConfirmationFragment newInstance(String message, String positiveButtonText, String negativeButtonText) {
        TimerConfirmationFragment fragment = new TimerConfirmationFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_MESSAGE, message);
        args.putString(ARGS_POSITIVE_BUTTON_TEXT, positiveButtonText);
        args.putString(ARGS_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read only in onCreateView, so it has no effect once the view exists.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the three texts stay null and the views are given null text.
        if (args != null) {
            this.message = args.getString(ARGS_MESSAGE);
            this.positiveButtonText = args.getString(ARGS_POSITIVE_BUTTON_TEXT);
            this.negativeButtonText = args.getString(ARGS_NEGATIVE_BUTTON_TEXT);
        }
    }

    /**
     * Optional: every callback below checks for null and still dismisses when no listener is set.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.timer_confirmation_fragment, container, false);
        binding.tvChangeFloorQuestion.setText(message);
        binding.btNegativeButton.setText(negativeButtonText);
        binding.btPositiveButton.setTitle(positiveButtonText);
        // 0 means no timeout was set, and the button keeps its own.
        if (timeout > 0) {
            binding.btPositiveButton.setTimeout(timeout);
        }
        // A tap and the end of the countdown both count as positive, but they reach the listener
        // through separate callbacks so the caller can tell them apart.
        binding.btPositiveButton.setListener(new TimerButton.Listener() {
            @Override
            public final void onClick() {
                if (listener != null) {
                    listener.onResponsePositive();
                }
                dismissAllowingStateLoss();
            }

            @Override
            public final void onTimeOut() {
                if (listener != null) {
                    listener.onResponseTimeoutPositive();
                }
                dismissAllowingStateLoss();
            }
        });
        binding.btNegativeButton.setOnClickListener(v ->
                onNegativeClicked(v));

        return binding.getRoot();
    }

    private void onNegativeClicked(View v) {
        if (this.listener != null) {
            this.listener.onResponseNegative();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Detaches the anonymous listener, which holds a reference to this fragment, before the
        // view goes away.
        binding.btPositiveButton.setListener(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The countdown starts only after onCreateView has set the timeout and listener.
        binding.btPositiveButton.start();
    }
}
