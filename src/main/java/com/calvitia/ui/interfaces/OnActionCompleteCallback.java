package com.calvitia.ui.interfaces;

/**
 * Tells whether an asynchronous action succeeded.
 */
public interface OnActionCompleteCallback {
    void onActionComplete(boolean success);
}
