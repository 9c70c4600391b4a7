/*
 * Dialog listener whose positive click runs TicketzDetailsFragment's whole claim flow again,
 * checks included, while a negative click does nothing.
 */
package com.lanravo.fragment;

import android.support.v4.app.DialogFragment;

import com.lanravo.fragment.dialog.GeneralAlertDialog;

class TicketzPurchaseRetryListener implements GeneralAlertDialog.NoticeDialogListener {
    /**
     * The listener holds the fragment strongly for as long as the dialog keeps this listener.
     */
    final TicketzDetailsFragment callback;

    TicketzPurchaseRetryListener(final TicketzDetailsFragment callback){
        super();
        this.callback = callback;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment) {
        this.callback.makeTicketzPurchase();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment) {
    }
}
