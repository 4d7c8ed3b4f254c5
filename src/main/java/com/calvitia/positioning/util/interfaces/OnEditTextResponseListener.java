package com.calvitia.positioning.util.interfaces;

/**
 * Receives the text typed into an input dialog, or null when the dialog was declined.
 */
public interface OnEditTextResponseListener {
    void onEditTextResponse(String text);
}
