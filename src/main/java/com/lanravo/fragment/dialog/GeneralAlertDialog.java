/*
 * Builds an AlertDialog from a string resource plus an optional second line of text. It has a
 * positive button (OK, or retry for failed calls) and may add a cancel button; each button
 * forwards to a NoticeDialogListener when one is set. An error dialog made from a failed call can
 * take a listener registered beforehand, and that registration is used up by the next such dialog.
 */
package com.lanravo.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.lanravo.R;

import retrofit.RetrofitError;
import retrofit.SkillzError;

/**
 * An alert with OK/retry and cancel buttons that reports the click to its listener.
 */
public class GeneralAlertDialog extends DialogFragment {

    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Shared across the process. The error factory clears it on each call, so a registration
     * applies to one dialog only.
     */
    private static NoticeDialogListener sListener;

    private NoticeDialogListener mListener;
    private String mMessage;
    private int mMessageId;
    /**
     * Defaults to true, so the error factory, which never sets it, always gets a positive button.
     */
    private boolean mPositive = true;
    private boolean mNegative;
    private boolean mRetry;

    /**
     * Registers the listener for the next error dialog that is made without one.
     */
    public static void setListener(NoticeDialogListener aListener) {
        sListener = aListener;
    }

    /**
     * A failed call: the type's message and the error's. Without a listener the one registered with
     * setListener is taken; with either, the dialog offers a retry.
     */
    public static GeneralAlertDialog newInstance(RetrofitError aError, GeneralAlertDialogType aType, NoticeDialogListener aListener) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        dialog.mMessageId = aType.messageId;
        dialog.mMessage = new SkillzError(aError).getMessage();
        // A passed listener wins. With none passed but one registered, the registered one is used
        // and the dialog gets cancel and retry buttons. With neither, only OK is shown.
        dialog.mListener = aListener != null ? aListener : sListener;
        dialog.mNegative = dialog.mListener != null;
        dialog.mRetry = dialog.mNegative;
        // Cleared even when a listener was passed, so a registration never outlives the next error
        // dialog.
        sListener = null;
        return dialog;
    }

    public static GeneralAlertDialog newInstance(int aMessageId, boolean aPositive, boolean aNegative, NoticeDialogListener aListener) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        dialog.mMessageId = aMessageId;
        dialog.mPositive = aPositive;
        dialog.mNegative = aNegative;
        dialog.mListener = aListener;
        return dialog;
    }

    public void show(FragmentManager aManager) {
        show(aManager, "general_alert");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // For example, resource text A and error message B give A, a newline, then B. With no
        // error message only A is shown.
        String message = getString(mMessageId) + (mMessage == null ? "" : "\n" + mMessage);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message);
        if (mPositive) {
            builder.setPositiveButton(mRetry ? R.string.skz_retry : android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onDialogPositiveClick(GeneralAlertDialog.this);
                    }
                }
            });
        }
        if (mNegative) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onDialogNegativeClick(GeneralAlertDialog.this);
                    }
                }
            });
        }
        return builder.create();
    }
}
