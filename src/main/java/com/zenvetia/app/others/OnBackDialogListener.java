/*
 * Listener with two no-argument callbacks, onClose and onContinue, for an implementer.
 */
package com.zenvetia.app.others;

public interface OnBackDialogListener {
    void onClose();
    void onContinue();
}
