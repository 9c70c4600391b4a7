/*
 * A prompt dialog whose button opens a date picker at a preset starting date. DateSetListener
 * passes the picked date to onBirthDateSet, which refuses anyone under 18 with a toast and leaves
 * the dialog open. An adult's date is stored, the dialog closes, and the target fragment, which
 * has to implement AgeListener, is told.
 */
package com.lanravo.fragment;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lanravo.R;
import com.lanravo.util.LanravoPrefs;

import java.util.Calendar;
import java.util.Locale;

/**
 * Asks for the birth date; an adult's is stored and the target fragment hears ageIsOver18.
 */
public class CaptureAgeFragment extends PromptDialog {

    public interface AgeListener {
        void ageIsOver18();
    }

    public static CaptureAgeFragment newInstance() {
        return new CaptureAgeFragment();
    }

    @Override
    void setUp(Button aButton) {
        mPrompt.setText(R.string.skz_age_prompt);
        aButton.setText(R.string.skz_age_choose);
    }

    @Override
    public void onClick(View v) {
        new DatePickerDialog(getActivity(), new DateSetListener(this), 2000, 0, 1).show();
    }

    /**
     * The month is zero-based, as DatePicker gives it.
     */
    void onBirthDateSet(int aMonth, int aDay, int aYear) {
        Calendar adult = Calendar.getInstance();
        // Builds the moment the person turns 18, at midnight. Someone whose 18th birthday is
        // tomorrow gets a moment after now and is refused. On the birthday itself that midnight
        // has already passed, so they are accepted.
        adult.set(aYear + 18, aMonth, aDay, 0, 0, 0);
        if (adult.after(Calendar.getInstance())) {
            Toast.makeText(getActivity(), R.string.skz_age_under_18, Toast.LENGTH_LONG).show();
            return;
        }
        // The month is made one-based for the stored text: month 0, day 7 is written with
        // "-01-07".
        LanravoPrefs.instance(getActivity()).setBirthDate(String.format(Locale.US, "%04d-%02d-%02d", aYear, aMonth + 1, aDay));
        dismiss();
        ((AgeListener) getTargetFragment()).ageIsOver18();
    }
}
