package com.belvarel.medical.tracker.mypills.bean;

/**
 * Its two constructors fill separate groups of fields. Each leaves the other group null, 0 or
 * false.
 */
public class HistoryBean {
	private int trackerId;
	private int reminderId;
	private String pillName;
	private String patientName;
	private String time;
	private String kind;
	private String doses;
	private int imageId;
	private boolean isTaken;
	private int id;
	private String medsName;
	private byte[] image;
	private String reminderDate;
	
	/**
	 * Sets the reminder fields. id, medsName, image and imageId keep their defaults.
	 */
	public HistoryBean(int trackerId, int reminderId, String pillName, String patientName,
			String time, String kind, String doses, boolean isTaken,String reminderDate){
		this.trackerId = trackerId;
		this.reminderId = reminderId;
		this.pillName = pillName;
		this.patientName = patientName;
		this.time = time;
		this.kind = kind;
		this.doses = doses;
		this.isTaken = isTaken;
		this.reminderDate = reminderDate;
	}

	/**
	 * Sets only id, medsName and image. The reminder fields stay null or 0, and isTaken stays
	 * false.
	 */
	public HistoryBean(int id, String medsName, byte[] image) {
		super();
		this.id = id;
		this.medsName = medsName;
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
	public boolean isTaken() {
		return isTaken;
	}

	/**
	 * @param isTaken the isTaken to set
	 */
	public void setIsTaken(boolean isTaken) {
		this.isTaken = isTaken;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the imageId
	 */
	public int getMedsResource() {
		// This reads imageId, which neither constructor sets, so it is 0 until setMedsResource is
		// called.
		return imageId;
	}

	/**
	 * @param medsResource the imageId to set
	 */
	public void setMedsResource(int medsResource) {
		this.imageId = medsResource;
	}

	/**
	 * @return the medsName
	 */
	public String getMedsName() {
		return medsName;
	}

	/**
	 * @param medsName the medsName to set
	 */
	public void setMedsName(String medsName) {
		this.medsName = medsName;
	}

	/**
	 * @return the image
	 */
	public byte[] getImage() {
		// The stored array itself is returned, so changes to it change the bean.
		return image;
	}

	/**
	 * @param blobImage the image to set
	 */
	public void setImage(byte[] blobImage) {
		this.image = blobImage;
	}

	/**
	 * @return the reminderDate
	 */
	public String getReminderDate() {
		return reminderDate;
	}

	/**
	 * @param reminderDate the reminderDate to set
	 */
	public void setReminderDate(String reminderDate) {
		this.reminderDate = reminderDate;
	}
	
	
}
