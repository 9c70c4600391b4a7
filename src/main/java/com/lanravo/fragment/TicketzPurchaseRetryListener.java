package com.lanravo.fragment;

import android.support.v4.app.DialogFragment;

import com.lanravo.fragment.dialog.GeneralAlertDialog;

/**
 * Retry handler: a positive click reruns makeTicketzPurchase from its first check, and a negative
 * click does nothing.
 */
class TicketzPurchaseRetryListener implements GeneralAlertDialog.NoticeDialogListener {
    final TicketzDetailsFragment$3 callback;

    TicketzPurchaseRetryListener(final TicketzDetailsFragment$3 callback){
        super();
        this.callback = callback;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment) {
        this.callback.this$0.makeTicketzPurchase();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment) {
    }
}
