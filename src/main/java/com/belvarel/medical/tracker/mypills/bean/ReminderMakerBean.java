package com.belvarel.medical.tracker.mypills.bean;

import java.util.Calendar;

/**
 * Holds what is needed to schedule one reminder.
 */
public class ReminderMakerBean {
	private int trackerId;
	private int notificationId;
	private String message;
	private Calendar remindateDate;
	
	/**
	 * notificationId comes before trackerId here. Both are int, so swapped arguments still
	 * compile.
	 */
	public ReminderMakerBean(int notificationId, int trackerId, String message, Calendar schduleDate){
		this.notificationId = notificationId;
		this.trackerId = trackerId;
		this.message = message;
		// The Calendar is kept by reference, so later changes to it by the caller show up in the
		// bean.
		this.remindateDate = schduleDate;
	}

	/**
	 * @return the trackerId
	 */
	public int getTrackerId() {
		return trackerId;
	}

	/**
	 * @param trackerId the trackerId to set
	 */
	public void setTrackerId(int trackerId) {
		this.trackerId = trackerId;
	}

	/**
	 * @return the notificationId
	 */
	public int getNotificationId() {
		return notificationId;
	}

	/**
	 * @param notificationId the notificationId to set
	 */
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the remindateDate
	 */
	public Calendar getRemindateDate() {
		return remindateDate;
	}

	/**
	 * @param remindateDate the remindateDate to set
	 */
	public void setRemindateDate(Calendar remindateDate) {
		this.remindateDate = remindateDate;
	}
	
}
