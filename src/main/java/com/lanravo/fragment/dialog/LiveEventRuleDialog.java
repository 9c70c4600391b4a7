/*
 * Shows an OK-only alert with the live event's name as its title and the event's rules as its
 * message.
 */
package com.lanravo.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanravo.model.Tournament;

/**
 * Shows the rules of a tournament's live event.
 */
public class LiveEventRuleDialog extends DialogFragment {
    private Tournament mTournament;

    public static LiveEventRuleDialog newInstance() {
        return new LiveEventRuleDialog();
    }

    /**
     * Must be called before the dialog is shown. onCreateDialog reads the live event from this
     * tournament, which must have one.
     */
    public void setTournament(Tournament aTournament) {
        mTournament = aTournament;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Tournament.LiveEvent liveEvent = mTournament.getLiveEvent();
        return new AlertDialog.Builder(getActivity())
                .setTitle(liveEvent.getName())
                .setMessage(liveEvent.getRules())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
