package com.belvarel.medical.tracker.myweight.modal;

import com.belvarel.medical.utils.DateConversion;

import java.util.Calendar;

/**
 * One row of WEIGHT_TRACKER: the weight in pounds, the comment and the day it was logged.
 */
public class TrackerBean {

	private float weight;
	private String comment;
	private Calendar date;

	public TrackerBean(float weight, String comment, Calendar date) {
		this.weight = weight;
		this.comment = comment;
		this.date = date;
	}

	public float getWeight() {
		return weight;
	}

	public String getComment() {
		return comment;
	}

	public Calendar getDate() {
		return date;
	}

	/**
	 * The day in the yyyy-MM-dd form that the statistics parse back.
	 */
	public String getStrDate() {
		return DateConversion.convertCalendarToString(date);
	}
}
