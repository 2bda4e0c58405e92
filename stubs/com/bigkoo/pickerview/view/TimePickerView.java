// Stand-in for com.bigkoo.pickerview.view.TimePickerView (Android-PickerView library): shows Android's
// DatePickerDialog at the start date (today when none) within the range, and hands the chosen day to
// the listener on submit.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar date;
    private final Calendar startDate;
    private final Calendar endDate;
    private final String cancelText;
    private final String submitText;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Calendar startDate,
                          Calendar endDate, String cancelText, String submitText) {
        this.context = context;
        this.listener = listener;
        this.date = date;
        this.startDate = startDate;
        this.endDate = endDate;
        this.cancelText = cancelText;
        this.submitText = submitText;
    }

    public void show() {
        Calendar start = date != null ? date : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, (picker, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(year, month, day);
            listener.onTimeSelect(chosen.getTime(), picker);
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // The real library falls back to its own default year range when no range is set. This
        // stub needs setRangDate to have been called, because a null start or end date fails here.
        dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, dialog);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, submitText, dialog);
        dialog.show();
    }
}
