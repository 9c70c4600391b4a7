/*
 * A PromptDialog whose text names the stored user's email and whose button fetches the user from
 * the server again. When that user's email is verified, it stores the new user, closes, and tells
 * the target fragment. Otherwise a toast says the email is not verified yet and the dialog stays
 * open.
 */
package com.lanravo.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPrefs;

import retrofit.SkillzError;

/**
 * Tells the user that a verification mail was sent; its button reloads the user and continues once
 * the email is verified.
 */
public class VerifyEmailDialog extends PromptDialog {

    public interface VerifyEmailListener {
        void onEmailVerified();
    }

    @Override
    void setUp(Button aButton) {
        mPrompt.setText(getString(R.string.skz_verify_sent, LanravoPrefs.instance(getActivity()).getUser().getEmail()));
        aButton.setText(R.string.skz_verify_done);
    }

    @Override
    public void onClick(View v) {
        // Read before the request is sent. The target must implement VerifyEmailListener, because
        // it is cast to it on success.
        final Fragment target = getTargetFragment();
        ApiClient.getInstance(getActivity()).user().getUser(new LanravoCallback<User>(getActivity()) {
            @Override
            public void success(User user) {
                if (!user.isEmailVerified()) {
                    Toast.makeText(getActivity(), R.string.skz_verify_not_yet, Toast.LENGTH_LONG).show();
                    return;
                }
                LanravoPrefs.instance(getActivity()).updateUser(user);
                dismiss();
                ((VerifyEmailListener) target).onEmailVerified();
            }

            @Override
            public void failure(SkillzError error) {
            }
        });
    }
}
