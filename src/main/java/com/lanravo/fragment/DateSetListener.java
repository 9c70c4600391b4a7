/*
 * Passes a date picked in a DatePickerDialog on to its CaptureAgeFragment.
 */
package com.lanravo.fragment;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final CaptureAgeFragment fragment;

    DateSetListener(final CaptureAgeFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int aYear, int aMonth, int aDay) {
        // Reorders the arguments to month, day, year; the month stays zero-based, as Android's
        // DatePicker delivers it.
        this.fragment.onBirthDateSet(aMonth, aDay, aYear);
    }
}
