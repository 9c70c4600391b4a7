package com.lanravo.fragment;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final CaptureAgeFragment clickListener;

    DateSetListener(final CaptureAgeFragment clickListener){
        super();
        this.clickListener = clickListener;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int aYear, int aMonth, int aDay) {
        // Passes month, day, year in that order, unlike the year-first callback. The month is
        // passed on as DatePicker gives it, zero-based.
        this.clickListener.onBirthDateSet(aMonth, aDay, aYear);
    }
}
