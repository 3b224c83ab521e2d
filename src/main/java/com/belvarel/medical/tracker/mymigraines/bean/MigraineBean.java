/*
 * Holds one migraine row as readMigraines builds it from a cursor, with one field per column it
 * reads. The constructor sets every field and only getters follow, so a bean cannot change once
 * built. The date and the list-like values such as pain location stay as the stored text and are
 * not parsed here.
 */
package com.belvarel.medical.tracker.mymigraines.bean;

/**
 * One ADD_MIGRAINE row: its id, date ("yyyy-MM-dd HH:mm:ss"), map position, stress and pain levels
 * (0 mild, 1 moderate, 2 severe), pain location codes joined by "##", duration, symptoms and
 * triggers.
 */
public class MigraineBean {

	private int id;
	private String date;
	private double mapLat;
	private double mapLong;
	private int stressLevel;
	private int painlevel;
	private String painLocation;
	private String painDuration;
	private String painSymptoms;
	private String painTriggers;

	/**
	 * readMigraines passes the arguments in this order, taken from ID, DATE, MAP_LAT, MAP_LONG,
	 * STRESS_LEVEL, PAIN_LEVEL, PAIN_LOCATION, DURATION, SYMPTOMS and TRIGGERS.
	 */
	public MigraineBean(int id, String date, double mapLat, double mapLong, int stressLevel, int painlevel,
			String painLocation, String painDuration, String painSymptoms, String painTriggers) {
		this.id = id;
		this.date = date;
		this.mapLat = mapLat;
		this.mapLong = mapLong;
		this.stressLevel = stressLevel;
		this.painlevel = painlevel;
		this.painLocation = painLocation;
		this.painDuration = painDuration;
		this.painSymptoms = painSymptoms;
		this.painTriggers = painTriggers;
	}

	public int getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public double getMapLat() {
		return mapLat;
	}

	public double getMapLong() {
		return mapLong;
	}

	public int getStressLevel() {
		return stressLevel;
	}

	public int getPainlevel() {
		return painlevel;
	}

	public String getPainLocation() {
		return painLocation;
	}

	public String getPainDuration() {
		return painDuration;
	}

	public String getPainSymptoms() {
		return painSymptoms;
	}

	public String getPainTriggers() {
		return painTriggers;
	}
}
