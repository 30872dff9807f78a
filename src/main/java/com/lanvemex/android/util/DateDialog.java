/*
 * Offers two choices; a single date goes through one picker, a range through two chained pickers,
 * the second opening on the start day. Each pick arrives as midnight of the chosen day, and
 * endOfDay moves the single date or the range end to that day's last millisecond before the
 * subclass callback.
 */
package com.lanvemex.android.util;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Asks for one date or a date range (start, then end) and hands the choice to the subclass.
 * A chosen day reaches the subclass as its last millisecond, so a filter from the start of that
 * day takes the whole day.
 */
public abstract class DateDialog {
    static final String[] CHOICES = {"Select date", "Select range"};
    private final TextView anchor;
    private final Fragment fragment;

    public DateDialog(TextView anchor, Fragment fragment) {
        this.anchor = anchor;
        this.fragment = fragment;
    }

    public void show() {
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(anchor.getText())
                .setItems(CHOICES, (dialog, which) -> {
                    if (which == 0) {
                        pick(null, date -> fileterByDate(endOfDay(date)));
                    } else {
                        pick(null, start -> pick(start, end -> {
                            // before is strict, so equal days pass: choosing the 5th twice gives
                            // the range 5th 00:00:00.000 to 5th 23:59:59.999.
                            if (end.before(start)) onValidationError("End date must not be before the start date");
                            else fileterByRange(start, endOfDay(end));
                        }));
                    }
                }).show();
    }

    interface DateListener {
        void onDate(Date date);
    }

    private void pick(Date after, DateListener listener) {
        Calendar calendar = Calendar.getInstance();
        // With no earlier date, the picker opens on today.
        if (after != null) calendar.setTime(after);
        DatePickerDialog dialog = new DatePickerDialog(fragment.requireContext(), (DatePicker view, int year, int month, int day) -> {
            Calendar chosen = Calendar.getInstance();
            // clear drops the current time of day, so the chosen date is exactly midnight.
            chosen.clear();
            chosen.set(year, month, day);
            listener.onDate(chosen.getTime());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(after == null ? "From" : "To");
        dialog.show();
    }

    private static Date endOfDay(Date date) {
        // Adds 24 hours less one millisecond to the day's start; a start at 0 ms gives 86,399,999
        // ms.
        return new Date(DateUtils.atStartOfDay(date).getTime() + 24L * 60 * 60 * 1000 - 1);
    }

    public abstract void fileterByRange(Date startDate, Date endDate);

    public abstract void fileterByDate(Date date);

    public abstract void onValidationError(String message);
}
