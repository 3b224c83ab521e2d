package com.belvarel.medical.tracker.mypills.bean;

/**
 * Carries the same reminder fields as HistoryBean's first constructor, plus an image.
 */
public class ScheduleBean {
	private int trackerId;
	private int reminderId;
	private String pillName;
	private String patientName;
	private String time;
	private String kind;
	private String doses;
	private boolean isTaken;
	private byte[] image;
	
	/**
	 * trackerId comes before reminderId. Both are int, so swapped arguments still compile.
	 */
	public ScheduleBean(int trackerId, int reminderId, String pillName, String patientName,
			String time, String kind, String doses, boolean isTaken,byte[] image){
		this.trackerId = trackerId;
		this.reminderId = reminderId;
		this.pillName = pillName;
		this.patientName = patientName;
		this.time = time;
		this.kind = kind;
		this.doses = doses;
		this.isTaken = isTaken;
		// The array is kept by reference, not copied.
		this.image=image;
	}

	/**
	 * @return the image
	 */
	public byte[] getImage() {
		// The stored array itself is returned, so changes to it change the bean.
		return image;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(byte[] image) {
		this.image = image;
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
	 * @return the reminderId
	 */
	public int getReminderId() {
		return reminderId;
	}

	/**
	 * @param reminderId the reminderId to set
	 */
	public void setReminderId(int reminderId) {
		this.reminderId = reminderId;
	}

	/**
	 * @return the pillName
	 */
	public String getPillName() {
		return pillName;
	}

	/**
	 * @param pillName the pillName to set
	 */
	public void setPillName(String pillName) {
		this.pillName = pillName;
	}

	/**
	 * @return the patientName
	 */
	public String getPatientName() {
		return patientName;
	}

	/**
	 * @param patientName the patientName to set
	 */
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return the kind
	 */
	public String getKind() {
		return kind;
	}

	/**
	 * @param kind the kind to set
	 */
	public void setKind(String kind) {
		this.kind = kind;
	}

	/**
	 * @return the doses
	 */
	public String getDoses() {
		return doses;
	}

	/**
	 * @param doses the doses to set
	 */
	public void setDoses(String doses) {
		this.doses = doses;
	}

	/**
	 * @return the isTaken
	 */
	public boolean getIsTaken() {
		return isTaken;
	}

	/**
	 * @param isTaken the isTaken to set
	 */
	public void setIsTaken(boolean isTaken) {
		this.isTaken = isTaken;
	}

	

}
