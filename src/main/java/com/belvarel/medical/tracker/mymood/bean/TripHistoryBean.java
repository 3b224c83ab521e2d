package com.belvarel.medical.tracker.mymood.bean;

/**
 * Class for handling mood details when displaying Main screen list
 * 
 */

public class TripHistoryBean {

	/**
	 * One mood entry as shown in MainScreenAdapter. There, depression and anxiety use 0 high, 1
	 * moderate, 2 low. Energy uses 2 low, 1 moderate, anything else high.
	 */
	private int id;
	/**
	 * The adapter parses this as "yyyy-MM-dd HH:mm:ss".
	 */
	private String date;
	private double mapLat;
	private double mapLong;
	private int depressionLevel;
	private int anxietyLevel;
	private int energylevel;
	/**
	 * The adapter shows 3 as "Less than 4" and passes other values to
	 * MoodUtils.getSleepDurationText.
	 */
	private int sleepvalue;
	/**
	 * Minutes of exercise; 130 is shown as "130+".
	 */
	private int exercisevalue;
	private String comment;
	/**
	 * Symptoms and triggers are "##"-joined lists, with an empty string for none.
	 */
	private String painSymptoms;
	private String painTriggers;
	
	/**
	 * Constructor for initialize the values
	 */
	public TripHistoryBean(int id, String date, double mapLat,double mapLong,int depressionlevel, int anxietyLevel, int energylevel,
			int sleepvalue, int exercisevalue,String comment, String painSymptoms,
			String painTriggers) {
		
		// The argument order is id, date, latitude, longitude, then the levels. Pass "" rather
		// than null for symptoms and triggers, since the adapter calls equalsIgnoreCase on them.
		this.id = id;
		this.date = date;
		this.mapLat = mapLat;
		this.mapLong = mapLong;
		this.depressionLevel = depressionlevel;
		this.anxietyLevel = anxietyLevel;
		this.energylevel = energylevel;
		this.sleepvalue = sleepvalue;
		this.exercisevalue = exercisevalue;
		this.comment = comment;
		this.painSymptoms = painSymptoms;
		this.painTriggers = painTriggers;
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
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the mapLat
	 */
	public double getMapLat() {
		return mapLat;
	}

	/**
	 * @param mapLat the mapLat to set
	 */
	public void setMapLat(double mapLat) {
		this.mapLat = mapLat;
	}

	/**
	 * @return the mapLong
	 */
	public double getMapLong() {
		return mapLong;
	}

	/**
	 * @param mapLong the mapLong to set
	 */
	public void setMapLong(double mapLong) {
		this.mapLong = mapLong;
	}

	/**
	 * @return the depressionLevel
	 */
	public int getDepressionlevel() {
		return depressionLevel;
	}

	/**
	 * @param moodlevel the depressionLevel to set
	 */
	public void setDepressionlevel(int moodlevel) {
		// The parameter is named moodlevel but sets the depression level.
		this.depressionLevel = moodlevel;
	}
	
	
	/**
	 * @return the anxietyLevel
	 */
	public int getAnxietyLevel() {
		return anxietyLevel;
	}

	public void setAnxietyLevel(int anxietyLevel) {
		this.anxietyLevel = anxietyLevel;
	}

	/**
	 * @return the energylevel
	 */
	public int getEnergylevel() {
		return energylevel;
	}

	/**
	 * @param energylevel the energylevel to set
	 */
	public void setEnergylevel(int energylevel) {
		this.energylevel = energylevel;
	}

	/**
	 * @return the sleepvalue
	 */
	public int getSleepvalue() {
		return sleepvalue;
	}

	/**
	 * @param sleepvalue the sleepvalue to set
	 */
	public void setSleepvalue(int sleepvalue) {
		this.sleepvalue = sleepvalue;
	}

	/**
	 * @return the exercisevalue
	 */
	public int getExercisevalue() {
		return exercisevalue;
	}

	/**
	 * @param exercisevalue the exercisevalue to set
	 */
	public void setExercisevalue(int exercisevalue) {
		this.exercisevalue = exercisevalue;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the painSymptoms
	 */
	public String getPainSymptoms() {
		return painSymptoms;
	}

	/**
	 * @param painSymptoms the painSymptoms to set
	 */
	public void setPainSymptoms(String painSymptoms) {
		this.painSymptoms = painSymptoms;
	}

	/**
	 * @return the painTriggers
	 */
	public String getPainTriggers() {
		return painTriggers;
	}

	/**
	 * @param painTriggers the painTriggers to set
	 */
	public void setPainTriggers(String painTriggers) {
		this.painTriggers = painTriggers;
	}
}
