package com.calvitia.ui.interfaces;

/**
 * Answer of CalvitiaDialog.inputString: the text entered, or null when the dialog was cancelled.
 */
public interface OnEditTextResponseListener {
    void onEditTextResponse(String text);
}
