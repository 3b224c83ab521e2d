package com.belvarel.medical.tracker.mypressure.modal;

import java.util.Calendar;

/**
 * One blood pressure reading: its row ID, systolic, diastolic, pulse, the comment and the date. A
 * null comment is kept as an empty string.
 */
public class TrackerBean {

	private int trackerID;
	private int systolic;
	private int diastolic;
	private int pulse;
	private String comment;
	private Calendar date;

	public TrackerBean(int trackerID, int systolic, int diastolic, int pulse,
			String comment, Calendar date) {
		this.trackerID = trackerID;
		this.systolic = systolic;
		this.diastolic = diastolic;
		this.pulse = pulse;
		this.comment = comment == null ? "" : comment;
		this.date = date;
	}

	public int getTrackerID() {
		return trackerID;
	}

	public int getSystolic() {
		return systolic;
	}

	public int getDiastolic() {
		return diastolic;
	}

	public int getPulse() {
		return pulse;
	}

	public String getComment() {
		return comment;
	}

	public Calendar getDate() {
		return date;
	}
}
