package com.belvarel.app.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a time of day for a text field: the picker opens at the time the field shows (or now),
 * and the picked time is written into the field as e.g. "3:05 PM".
 */
public class TimePickerManager {

	private static final String FORMAT = "h:mm a";

	private final TextView mTextView;

	public TimePickerManager(TextView textView) {
		mTextView = textView;
	}

	public void show(Activity activity) {
		final Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(FORMAT, Locale.getDefault()).parse(mTextView.getText().toString()));
		} catch (ParseException e) {
			// no time shown yet: start at now
		}
		new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				mTextView.setText(new SimpleDateFormat(FORMAT, Locale.getDefault()).format(calendar.getTime()));
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
	}
}
