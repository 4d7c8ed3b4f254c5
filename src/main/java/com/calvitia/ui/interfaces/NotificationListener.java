package com.calvitia.ui.interfaces;

import android.app.Dialog;

/**
 * Called when a one-button notification dialog of CalvitiaDialog is closed.
 */
public interface NotificationListener {
    void onDismiss(Dialog dialog);
}
