package com.belvarel.app.ui;

import java.util.Calendar;

/**
 * Told the date picked through a DatePickerManager.
 */
public interface OnDateSetListener {
	void onDateSet(Calendar cal);
}
