package com.belvarel.medical.tracker.mycholesterol.bean;

import java.util.Calendar;

/**
 * One cholesterol reading: its row ID, total, LDL, HDL and triglyceride values in mg/dL, the
 * comment and the date. A null comment is kept as an empty string.
 */
public class TrackerBean {

	private int trackerID;
	private int totalValue;
	private int ldlValue;
	private int hdlValue;
	private int triValue;
	private String comment;
	private Calendar date;

	public TrackerBean(int trackerID, int totalValue, int ldlValue,
			int hdlValue, int triValue, String comment, Calendar date) {
		this.trackerID = trackerID;
		this.totalValue = totalValue;
		this.ldlValue = ldlValue;
		this.hdlValue = hdlValue;
		this.triValue = triValue;
		this.comment = comment == null ? "" : comment;
		this.date = date;
	}

	public int getTrackerID() {
		return trackerID;
	}

	public int getTotalValue() {
		return totalValue;
	}

	public int getLdlValue() {
		return ldlValue;
	}

	public int getHdlValue() {
		return hdlValue;
	}

	public int getTriValue() {
		return triValue;
	}

	public String getComment() {
		return comment;
	}

	public Calendar getDate() {
		return date;
	}
}
