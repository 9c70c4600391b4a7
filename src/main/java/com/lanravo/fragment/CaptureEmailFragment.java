/*
 * A prompt dialog whose text depends on UserType; it shows the input field and a Save button. Save
 * checks the trimmed input against Android's email pattern, and an invalid address gets an error
 * on the field and sends nothing. A valid one is sent with updateUser. On success the returned
 * user is stored, the dialog closes, and the target fragment, which has to implement
 * CaptureEmailListener, is told. On failure the dialog stays open and LanravoCallback shows the
 * error.
 */
package com.lanravo.fragment;

import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPrefs;

import retrofit.SkillzError;

/**
 * Asks for the user's email and saves it on the server; the target fragment hears onAccountSaved.
 */
public class CaptureEmailFragment extends PromptDialog {

    public enum UserType {
        DEPOSITOR, ACCOUNT
    }

    public interface CaptureEmailListener {
        void onAccountSaved();
    }

    /**
     * Set by newInstance and used only to pick the prompt text.
     */
    private UserType mUserType;

    public static CaptureEmailFragment newInstance(UserType aUserType) {
        CaptureEmailFragment fragment = new CaptureEmailFragment();
        fragment.mUserType = aUserType;
        return fragment;
    }

    @Override
    void setUp(Button aButton) {
        mPrompt.setText(mUserType == UserType.DEPOSITOR ? R.string.skz_email_depositor : R.string.skz_email_account);
        mInput.setVisibility(View.VISIBLE);
        aButton.setText(R.string.skz_save);
    }

    @Override
    public void onClick(View v) {
        // Trimming keeps surrounding spaces from failing the pattern or being saved.
        String email = mInput.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mInput.setError(getString(R.string.skz_email_invalid));
            return;
        }
        // Read at the click and captured, so the success callback tells the fragment that was the
        // target when the request was sent.
        final Fragment target = getTargetFragment();
        ApiClient.getInstance(getActivity()).user().updateUser(User.updateEmail(email), new LanravoCallback<User>(getActivity()) {
            @Override
            public void success(User user) {
                LanravoPrefs.instance(getActivity()).updateUser(user);
                dismiss();
                ((CaptureEmailListener) target).onAccountSaved();
            }

            @Override
            public void failure(SkillzError error) {
            }
        });
    }
}
