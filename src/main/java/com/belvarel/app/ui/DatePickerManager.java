package com.belvarel.app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date for a text field. The date starts as the one the field already shows (so an edit
 * screen that filled the field keeps its stored date), or now; setCalendar replaces it. A picked
 * date is written back into the field, in the form the field used, before the listener is told.
 */
public class DatePickerManager {

	/** The forms the screens show dates in; the first that reads the field's text is its form. */
	private static final String[] FORMATS = {"EEEE, MMMM d, yyyy", "MMMM d, yyyy", "d-MMM-yyyy"};

	private final TextView mTextView;
	private Calendar mCalendar = Calendar.getInstance();
	private String mFormat = FORMATS[1];
	private OnDateSetListener mListener;

	public DatePickerManager(TextView textView) {
		mTextView = textView;
		Date shown = readText();
		if (shown != null) {
			mCalendar.setTime(shown);
		}
	}

	public void setCalendar(Calendar calendar) {
		mCalendar = calendar;
	}

	public Calendar getCalendar() {
		return mCalendar;
	}

	public DatePickerManager setOnDateSetListener(OnDateSetListener listener) {
		mListener = listener;
		return this;
	}

	public void show(Activity activity) {
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				mCalendar.set(year, month, day);
				String old = mTextView.getText().toString();
				readText();
				String text = new SimpleDateFormat(mFormat, Locale.getDefault()).format(mCalendar.getTime());
				boolean upperCase = !old.equals(old.toLowerCase()) && old.equals(old.toUpperCase());
				mTextView.setText(upperCase ? text.toUpperCase() : text);
				if (mListener != null) {
					mListener.onDateSet(mCalendar);
				}
			}
		}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** The date the field shows (its form kept in mFormat), or null when it shows none. */
	private Date readText() {
		String text = mTextView.getText().toString().trim();
		for (String format : FORMATS) {
			try {
				Date date = new SimpleDateFormat(format, Locale.getDefault()).parse(text);
				mFormat = format;
				return date;
			} catch (ParseException e) {
				// not in this form
			}
		}
		return null;
	}
}
