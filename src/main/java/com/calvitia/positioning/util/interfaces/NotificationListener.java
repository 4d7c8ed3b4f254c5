package com.calvitia.positioning.util.interfaces;

import android.app.Dialog;

/**
 * Called when a notification dialog is confirmed or cancelled.
 */
public interface NotificationListener {
    void onDismiss(Dialog dialog);
}
