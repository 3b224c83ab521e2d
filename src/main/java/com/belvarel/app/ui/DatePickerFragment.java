package com.belvarel.app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker dialog fragment, opened at the given date (or today). Screens override onDateSet,
 * calling super, to use the picked date.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private final Calendar mCalendar;
	private DatePickerDialog.OnDateSetListener mListener;

	public DatePickerFragment() {
		this(Calendar.getInstance());
	}

	public DatePickerFragment(Calendar calendar) {
		mCalendar = calendar != null ? (Calendar) calendar.clone() : Calendar.getInstance();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new DatePickerDialog(getActivity(), this, mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		mCalendar.set(year, month, day);
		if (mListener != null) {
			mListener.onDateSet(view, year, month, day);
		}
	}

	/**
	 * The screens show anonymous subclasses, which the fragment manager refuses to add (it could
	 * not recreate them), so a plain picker is shown that hands the picked date on to this one.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		if (getClass() == DatePickerFragment.class) {
			super.show(manager, tag);
		} else {
			DatePickerFragment picker = new DatePickerFragment(mCalendar);
			picker.mListener = this;
			picker.show(manager, tag);
		}
	}
}
