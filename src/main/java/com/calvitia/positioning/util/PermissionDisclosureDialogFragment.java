package com.calvitia.positioning.util;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calvitia.positioning.R;

/**
 * Tells the user why the app uses location before the system permission request is made.
 * Accepting calls the listener, which then asks for the permissions; cancelling only closes the
 * dialog.
 */
public class PermissionDisclosureDialogFragment extends DialogFragment {
    public static final String TAG = "PermissionDisclosureDialogFragment";

    private Listener listener;

    public static PermissionDisclosureDialogFragment newInstance() {
        return new PermissionDisclosureDialogFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.permission_location_rationale_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onAccepted();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    public interface Listener {
        void onAccepted();
    }
}
